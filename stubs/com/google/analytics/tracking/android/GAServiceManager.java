// Stand-in for the Google Analytics SDK v2 (com.google.analytics.tracking.android): only the
// members this app calls. Dispatching logs the queued hits and clears them; nothing is sent.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GAServiceManager {

	private static final GAServiceManager instance = new GAServiceManager();

	private final List<String> pending = new ArrayList<String>();

	public static GAServiceManager getInstance() {
		return instance;
	}

	/**
	 * Logs the period in seconds; this stand-in dispatches only when dispatch() is called.
	 */
	public void setDispatchPeriod(int dispatchPeriodInSeconds) {
		Log.i(Tracker.TAG, "dispatch period " + dispatchPeriodInSeconds + " s");
	}

	public synchronized void dispatch() {
		for (String hit : pending)
			Log.i(Tracker.TAG, "dispatched " + hit);
		pending.clear();
	}

	synchronized void queue(String hit) {
		pending.add(hit);
	}
}
