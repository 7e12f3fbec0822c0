/*
 * Drives MainActivity through the shared test helpers to check the Segment log tab. Events logged
 * while using the community comments screen must show up in the tab's text once the log file is
 * read. The main progress bar stays visible while the read runs and is gone afterwards. Clearing
 * must empty both the text view and the file. A second test leaves the tab before the read ends
 * and checks that the progress bar still ends up hidden.
 */
package com.garrilin.ui.fragments

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garrilin.R
import com.garrilin.analytics.segment.SegmentDebugger
import com.garrilin.launchMain
import com.garrilin.models.community.CommentsInfo
import com.garrilin.standin.BackendStandIn
import com.garrilin.standin.SignInStandIn
import com.garrilin.startHost
import com.garrilin.waitUntil
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SegmentFileReaderFragmentTest {

    /**
     * Runs after each test, so a BackendStandIn started by one test does not carry over into the
     * next.
     */
    @After
    fun stopBackend() = BackendStandIn.stop()

    @Test
    fun showsTheCommunityScreensEventsAndClearsThem() {
        startHost()
        SignInStandIn.signIn("p1")
        val activity = launchMain(CommentsInfo("t1", "Football", "st1", "Match day", "Football", "Match day", false))
        // Waits for the comment list to fill before typing, so the post goes to a loaded subtopic.
        waitUntil { (activity.findViewById<RecyclerView>(R.id.community_comments_rv).adapter?.itemCount ?: 0) == 10 }
        activity.findViewById<EditText>(R.id.community_comments_input_text).setText("Logged")
        activity.findViewById<View>(R.id.community_comments_input_post).performClick()
        // The log file is written asynchronously, so the test waits until it exists and holds the
        // sent event before opening the log tab.
        waitUntil { SegmentDebugger.logFile(activity).let { it.exists() && it.readText().contains("Community Comment Sent") } }

        activity.findViewById<BottomNavigationView>(R.id.main_bottom_navigation).selectedItemId = R.id.nav_action_segment_logs
        // Commits the tab's fragment now, so the next check sees the state right after the tab
        // opens, while the read is still in progress.
        activity.supportFragmentManager.executePendingTransactions()
        val progress = activity.findViewById<View>(R.id.main_progress_bar)
        assertEquals(View.VISIBLE, progress.visibility)
        val text = activity.findViewById<TextView>(R.id.segment_text)
        waitUntil { text.text.contains("Community Subtopic Viewed") }
        // The sent-comment line must carry subtopic_id=st1, followed later by type=comment, after
        // the event name.
        assertTrue(text.text.contains(Regex("Community Comment Sent .*subtopic_id=st1.*type=comment")))
        assertEquals(View.GONE, progress.visibility)

        activity.findViewById<View>(R.id.segment_btn_clear).performClick()
        // Clearing is checked without waiting, so both the text and the file are already empty
        // when the click returns.
        assertEquals("", text.text.toString())
        assertEquals("", SegmentDebugger.logFile(activity).readText())
    }

    @Test
    fun leavingBeforeTheLogIsReadHidesTheProgressBar() {
        startHost()
        val activity = launchMain(CommentsInfo())
        val navigation = activity.findViewById<BottomNavigationView>(R.id.main_bottom_navigation)
        navigation.selectedItemId = R.id.nav_action_segment_logs
        activity.supportFragmentManager.executePendingTransactions()
        // Switches tabs straight after opening the log tab, before the read can deliver its
        // result.
        navigation.selectedItemId = R.id.nav_action_tv_code
        activity.supportFragmentManager.executePendingTransactions()
        // The bar is hidden some time after the switch, not synchronously, so the test polls for
        // GONE.
        waitUntil { activity.findViewById<View>(R.id.main_progress_bar).visibility == View.GONE }
    }
}
