/*
 * Stand-in for the ad service's request (com.google.android.gms.ads.AdRequest): only
 * Builder().build(), which the app calls. The request is never sent anywhere.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
