/*
 * Stand-in for the ad service's AdListener (ad services are not rebuilt here).
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    /** An ad was loaded. */
    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
