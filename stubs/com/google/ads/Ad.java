// Stand-in for the Google AdMob ads SDK (com.google.ads): only the members this app calls.
package com.google.ads;

/**
 * An ad that can be told to stop loading.
 */
public interface Ad {
	void stopLoading();
}
