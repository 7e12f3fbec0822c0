/*
 * Builds a BrightcoveVideoView as the whole screen and attaches the SSAI plugin to it. It then
 * looks the video up by the intent's video_id and hands the result to
 * LivePlayerWithAdsVideoListener. That listener is in the same package, so it can reach the
 * package-private player fields and the three methods that start the timer and send Segment
 * events. The timer runs on the main looper and stops in onStop.
 */
package com.garrilin.streannott.activity.players;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.brightcove.player.edge.Catalog;
import com.brightcove.player.view.BrightcoveVideoView;
import com.brightcove.ssai.SSAIComponent;
import com.garrilin.analytics.segment.SegmentEvents;

/**
 * Plays the live video whose id the intent carries, through the ads plugin, and reports its
 * playback to Segment.
 */
public class LivePlayerWithAdsActivity extends AppCompatActivity {
    static final String TAG = "LivePlayerWithAds";
    public static final String EXTRA_VIDEO_ID = "video_id";
    private static final long TIMER_PERIOD_MS = 10_000;

    BrightcoveVideoView mBrightcovePlayer;
    SSAIComponent mPlugin;
    private String videoId;
    private long secondsPlayed;
    private final Handler timerHandler = new Handler(Looper.getMainLooper());

    /** Every 10 s, while the player plays, reports the seconds played so far. */
    private final Runnable playingTimer = new Runnable() {
        @Override
        public void run() {
            if (mBrightcovePlayer.isPlaying()) {
                // Each playing tick adds a full 10 seconds (10_000 / 1000), however much of the
                // period actually played. For example, three playing ticks report 10, then 20,
                // then 30.
                secondsPlayed += TIMER_PERIOD_MS / 1000;
                SegmentEvents.INSTANCE.videoEvent("Video Content Playing", videoId, secondsPlayed);
            }
            // The runnable is rescheduled even while paused, so the check repeats until onStop
            // removes it.
            timerHandler.postDelayed(this, TIMER_PERIOD_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBrightcovePlayer = new BrightcoveVideoView(this);
        setContentView(mBrightcovePlayer);
        mPlugin = new SSAIComponent(mBrightcovePlayer);
        videoId = getIntent().getStringExtra(EXTRA_VIDEO_ID);
        new Catalog().findVideoByID(videoId, new LivePlayerWithAdsVideoListener(this));
    }

    @Override
    protected void onStop() {
        // Stops the loop, which would otherwise keep rescheduling itself while the activity is not
        // visible.
        timerHandler.removeCallbacks(playingTimer);
        super.onStop();
    }

    void startTimerForBrightcovePlayer() {
        // Removing first keeps at most one pending run, so a second start does not double the tick
        // rate. secondsPlayed carries on from its last value.
        timerHandler.removeCallbacks(playingTimer);
        timerHandler.postDelayed(playingTimer, TIMER_PERIOD_MS);
    }

    void sendPlaybackResumePauseEventSegment(String name) {
        SegmentEvents.INSTANCE.videoEvent(name, videoId, null);
    }

    void sendVideoContentStartedEvent() {
        SegmentEvents.INSTANCE.videoEvent("Video Content Started", videoId, null);
    }
}
