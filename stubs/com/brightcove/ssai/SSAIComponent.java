// Stands in for the Brightcove player SDK (its server-side ad insertion plugin), which is not
// served: just the members the app calls.
package com.brightcove.ssai;

import com.brightcove.player.model.Video;
import com.brightcove.player.view.BrightcoveVideoView;

/** The ads plugin: takes a catalogue video and hands it, ads included, to its player view. */
public class SSAIComponent {
    private final BrightcoveVideoView videoView;

    public SSAIComponent(BrightcoveVideoView videoView) {
        this.videoView = videoView;
    }

    public void processVideo(Video video) {
        // Passed on at once; the plugin first fetches ads.
        videoView.add(video);
    }
}
