// Stands in for the Brightcove player SDK, which is not served: just the members the app calls.
package com.brightcove.player.model;

/** A catalogue video, known by its id. */
public class Video {
    private final String id;

    public Video(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
