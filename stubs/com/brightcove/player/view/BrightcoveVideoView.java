// Stands in for the Brightcove player SDK, which is not served: just the members the app calls.
package com.brightcove.player.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.brightcove.player.model.Video;

/** The player view: holds the video added to it and plays once started with one. */
public class BrightcoveVideoView extends FrameLayout {
    private Video currentVideo;
    private boolean playing;

    public BrightcoveVideoView(Context context) {
        super(context);
    }

    public void add(Video video) {
        currentVideo = video;
    }

    public Video getCurrentVideo() {
        return currentVideo;
    }

    /** Plays the added video; with none added there is nothing to play. */
    public void start() {
        playing = currentVideo != null;
    }

    public boolean isPlaying() {
        return playing;
    }
}
