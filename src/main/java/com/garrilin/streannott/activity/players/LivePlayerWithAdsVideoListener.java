/*
 * Starts playback once a Brightcove catalog request delivers a video. The video goes to the
 * activity's plugin, then the activity's player starts, its timer begins and two events are sent
 * through the activity, all through the activity's own fields and methods.
 */
package com.garrilin.streannott.activity.players;

import android.util.Log;

import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.model.Video;

class LivePlayerWithAdsVideoListener extends VideoListener {
    final LivePlayerWithAdsActivity activity;

    LivePlayerWithAdsVideoListener(LivePlayerWithAdsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVideo(Video video){
        Log.d(LivePlayerWithAdsActivity.TAG, "onVideo: " + video.getId());
        activity.mPlugin.processVideo(video);
        activity.mBrightcovePlayer.start();
        activity.startTimerForBrightcovePlayer();
        activity.sendPlaybackResumePauseEventSegment("Video Playback Started");
        activity.sendVideoContentStartedEvent();
    }
}
