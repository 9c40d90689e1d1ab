// Stand-in for the Google AdMob ads SDK (com.google.ads): only the members this app calls.
package com.google.ads;

/**
 * Told of an ad's life: received, failed, shown full screen, dismissed, left the app.
 */
public interface AdListener {
	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode);

	void onPresentScreen(Ad ad);

	void onDismissScreen(Ad ad);

	void onLeaveApplication(Ad ad);
}
