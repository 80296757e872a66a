/*
 * Lazily created singleton around one Realm instance, opened when it is constructed, that answers
 * favourite lookups by favoriteId.
 */
package com.zenriro.rawhdwallpapersdownload.controller;

import android.support.v4.app.Fragment;

import com.zenriro.rawhdwallpapersdownload.b.c.FavoritePhoto;

import io.realm.Realm;

/**
 * The favourite photos, kept in the default Realm and looked up by their favoriteId.
 */
public class FavoriteRepository {
    private static FavoriteRepository instance;
    /**
     * This is opened on whichever thread first calls getInstance. Realm instances are bound to
     * their thread, so every later use must happen on that same thread.
     */
    private final Realm realm = Realm.getDefaultInstance();

    public static synchronized FavoriteRepository getInstance() {
        if (instance == null)
            instance = new FavoriteRepository();
        return instance;
    }

    /**
     * Ignores the fragment and returns the shared instance.
     */
    public static FavoriteRepository getInstance(Fragment fragment) {
        return getInstance();
    }

    public Realm getRealm() {
        return realm;
    }

    public boolean hasPhoto(String id) {
        return getPhoto(id) != null;
    }

    /**
     * findFirst returns null when no favourite has this id, and hasPhoto tests for exactly that.
     */
    public FavoritePhoto getPhoto(String id) {
        return realm.where(FavoritePhoto.class).equalTo("favoriteId", id).findFirst();
    }
}
