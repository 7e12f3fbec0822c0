/*
 * Starts LivePlayerWithAdsActivity with a video id extra and checks that its Brightcove player
 * holds and plays that video. It also checks that SegmentDebugger's log file records the playback
 * and content start events for that id. After ten seconds of simulated main-looper time, the log
 * must also hold a content-playing event reporting ten seconds played.
 */
package com.garrilin.streannott.activity.players

import android.content.Intent
import android.os.Looper
import com.garrilin.analytics.segment.SegmentDebugger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LivePlayerWithAdsActivityTest {

    @Test
    fun playsTheVideoItIsStartedWithAndReportsPlayback() {
        val app = RuntimeEnvironment.getApplication()
        // Grants INTERNET on the shadow application before the activity is built, so the
        // permission is in place when setup() runs.
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET)
        val intent = Intent(app, LivePlayerWithAdsActivity::class.java)
            .putExtra(LivePlayerWithAdsActivity.EXTRA_VIDEO_ID, "live-42")
        val activity = Robolectric.buildActivity(LivePlayerWithAdsActivity::class.java, intent).setup().get()
        // Runs every task already posted to the main looper, so the player start and its analytics
        // calls finish before the asserts read them.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("live-42", activity.mBrightcovePlayer.currentVideo.id)
        assertTrue(activity.mBrightcovePlayer.isPlaying)
        val log = SegmentDebugger.logFile(app)
        assertTrue(log.readLines().any { "Video Playback Started" in it && "video_id=live-42" in it })
        assertTrue(log.readLines().any { "Video Content Started" in it && "video_id=live-42" in it })

        // Advances the paused main-looper clock by ten seconds and runs the delayed tasks due by
        // then; the seconds_played=10 line depends on exactly this interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertTrue(log.readLines().any { "Video Content Playing" in it && "seconds_played=10" in it })
    }
}
