/*
 * Stand-in for the ad service's ad listener: the ad service is not rebuilt here, so no ad event
 * ever reaches it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}
}
