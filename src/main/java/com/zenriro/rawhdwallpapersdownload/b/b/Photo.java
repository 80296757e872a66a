/*
 * Plain data holder for one photo, with public fields filled from the service's JSON and getters
 * that return them unchanged. The whole object graph implements Serializable so that a Photo can
 * travel as an Intent extra, which DetailActivity reads back with getSerializableExtra.
 */
package com.zenriro.rawhdwallpapersdownload.b.b;

import java.io.Serializable;

/**
 * A photo as the photo service's JSON describes it: its id, its urls in each size and its author.
 */
public class Photo implements Serializable {
    public String id;
    public Urls urls;
    public User user;

    public String getId() {
        return id;
    }

    public Urls getUrls() {
        return urls;
    }

    public User getUser() {
        return user;
    }

    /**
     * Every nested type must stay Serializable too, or serializing the enclosing Photo throws
     * NotSerializableException.
     */
    public static class Urls implements Serializable {
        public String raw;
        public String full;
        public String regular;
        public String small;
        public String thumb;

        public String getRawUrl() {
            return raw;
        }

        public String getFullUrl() {
            return full;
        }

        public String getRegularUrl() {
            return regular;
        }

        public String getSmallUrl() {
            return small;
        }

        public String getThumbUrl() {
            return thumb;
        }
    }

    /**
     * links.html is the author's page, which the credit text on the detail screen opens.
     */
    public static class User implements Serializable {
        public String name;
        public Links links;

        public String getName() {
            return name;
        }

        public Links getLinks() {
            return links;
        }
    }

    public static class Links implements Serializable {
        public String html;

        public String getHtml() {
            return html;
        }
    }
}
