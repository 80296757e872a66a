/*
 * Single Otto Bus for the whole process, created once at class load; activities post to it and
 * their fragments subscribe.
 */
package com.zenriro.rawhdwallpapersdownload.controller;

import com.squareup.otto.Bus;

/**
 * The one event bus that hands photos from the detail activities to their fragments.
 */
public final class BusProvider {
    private static final Bus BUS = new Bus();

    private BusProvider() {
    }

    public static Bus getBus() {
        return BUS;
    }
}
