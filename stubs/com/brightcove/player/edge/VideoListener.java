// Stands in for the Brightcove player SDK, which is not served: just the members the app calls.
package com.brightcove.player.edge;

import com.brightcove.player.model.Video;

/** Receives the video a catalogue lookup found. */
public abstract class VideoListener {

    public abstract void onVideo(Video video);
}
