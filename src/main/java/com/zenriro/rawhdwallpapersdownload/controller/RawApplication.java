/*
 * Process-wide holder for one image Uri, reached through a static set in onCreate and kept only in
 * memory.
 */
package com.zenriro.rawhdwallpapersdownload.controller;

import android.app.Application;
import android.net.Uri;

/**
 * Holds the Uri of the image the live wallpaper shows. ChangeWallpaperJobRecevier sets it and
 * WallpaperService reads it.
 */
public class RawApplication extends Application {
    private static RawApplication instance;
    private Uri uri;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until the framework has run this. The Uri starts as null and is
        // lost when the process ends.
        instance = this;
    }

    public static RawApplication getInstance() {
        return instance;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
