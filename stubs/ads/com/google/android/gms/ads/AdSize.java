/*
 * Stand-in for the ad service's banner sizes (com.google.android.gms.ads.AdSize): only the two
 * sizes the app names. The stand-in AdView shows no ad, so a size carries nothing.
 */
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize();
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
