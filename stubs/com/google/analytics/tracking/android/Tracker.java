// Stand-in for the Google Analytics SDK v2 (com.google.analytics.tracking.android): only the
// members this app calls. Each hit is logged and kept until GAServiceManager dispatches it.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	static final String TAG = "GAV2";

	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void sendEvent(String category, String action, String label, Long value) {
		hit("event " + category + " / " + action + " / " + label + " / " + value);
	}

	public void sendView(String appScreen) {
		hit("view " + appScreen);
	}

	private void hit(String hit) {
		Log.i(TAG, trackingId + " " + hit);
		GAServiceManager.getInstance().queue(hit);
	}
}
