/*
 * Stand-in for the ad service's AdRequest (ad services are not rebuilt here): an empty request.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        /** Would mark a test device; no ad is ever served here. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
