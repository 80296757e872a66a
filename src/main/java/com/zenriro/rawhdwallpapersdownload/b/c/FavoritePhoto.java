/*
 * Realm-managed record of one favourite. It is built unmanaged through the setters, copied into
 * Realm inside a write transaction, and later found by favoriteId. Realm reads and writes managed
 * instances through generated accessors, so the fields stay private and are reached only through
 * the getters and setters.
 */
package com.zenriro.rawhdwallpapersdownload.b.c;

import io.realm.RealmObject;

/**
 * A favourite photo as DetailFragment.saveFavorite stores it in Realm.
 */
public class FavoritePhoto extends RealmObject {
    /**
     * FavoriteRepository queries this field by the literal name "favoriteId", so renaming it
     * breaks every lookup without a compile error.
     */
    private String favoriteId;
    private String photoId;
    private String title;
    private String description;
    private String authorName;
    private String fullUrl;
    private String thumbUrl;
    private String createdAt;

    public String getFavoriteId() {
        return favoriteId;
    }

    public void setFavoriteId(String favoriteId) {
        this.favoriteId = favoriteId;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getFullUrl() {
        return fullUrl;
    }

    public void setFullUrl(String fullUrl) {
        this.fullUrl = fullUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
