// Stands in for the Brightcove player SDK, which is not served: just the members the app calls.
package com.brightcove.player.edge;

import android.os.Handler;
import android.os.Looper;

import com.brightcove.player.model.Video;

/** Looks videos up by id; the answer comes later on the main looper, as a network lookup would. */
public class Catalog {

    public void findVideoByID(String videoId, VideoListener listener) {
        // Every id succeeds; Brightcove's lookup can call onError.
        new Handler(Looper.getMainLooper()).post(() -> listener.onVideo(new Video(videoId)));
    }
}
