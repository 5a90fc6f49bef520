/*
 * Holds one photo search result: id, description, image links in four sizes and the author's name.
 */
package com.norviro.hubitat.api.models;

/**
 * Unsplash photo
 */
public class UnsplashPhoto {
    public String id;
    public String description;

    /**
     * These are non-static inner classes, so each instance is tied to an enclosing photo object.
     */
    public class UnsplashUrls {
        public String full;
        public String regular;
        public String small;
        public String thumb;
    }
    public UnsplashUrls urls;

    public class UnsplashUser {
        public String name;
    }
    public UnsplashUser user;
}
