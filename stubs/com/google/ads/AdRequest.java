// Stand-in for the Google AdMob ads SDK (com.google.ads): only the members this app calls.
package com.google.ads;

/**
 * An ad request. Only its error codes are used here.
 */
public class AdRequest {
	public enum ErrorCode {
		INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
	}
}
