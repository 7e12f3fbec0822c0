/*
 * Exercises the community comments screen from end to end against BackendStandIn. open() signs a
 * profile in, finds the subtopic among BackendStandIn's topics and launches MainActivity with a
 * CommentsInfo for it. Tests then act through views and wait on one of three things: the adapter's
 * data, what BackendStandIn stored (comments, likes, reports), or the shown dialog's title. row()
 * and reachEndOfList() force a full layout so rows exist and the list counts as scrolled to its
 * end. Each test stops BackendStandIn afterwards.
 */
package com.garrilin.ui.fragments.community

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.WindowManagerGlobal
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.garrilin.R
import com.garrilin.adapter.comments.CommentsAdapter
import com.garrilin.application.AppController
import com.garrilin.dialogTitle
import com.garrilin.launchMain
import com.garrilin.models.community.CommentsInfo
import com.garrilin.standin.BackendStandIn
import com.garrilin.standin.SignInStandIn
import com.garrilin.startHost
import com.garrilin.utils.PreferencesManager
import com.garrilin.ui.activities.MainActivity
import com.garrilin.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommunityCommentsFragmentTest {

    /**
     * A getter, so each use reads AppController's map at that moment rather than once when the
     * test class is constructed.
     */
    private val strings get() = AppController.getStringsMap()

    @After
    fun stopBackend() = BackendStandIn.stop()

    /**
     * Starts the host and signs profileId in before launching, so the screen loads as that
     * profile.
     */
    private fun open(profileId: String, subTopicId: String): FragmentActivity {
        startHost()
        SignInStandIn.signIn(profileId)
        // Takes the first topic that owns the subtopic; first() throws if none does, and the !!
        // below also fails fast, so a wrong id stops the test at once.
        val topic = BackendStandIn.topics.first { t -> t.subTopics.any { it.id == subTopicId } }
        val sub = BackendStandIn.subTopic(subTopicId)!!
        // Passes the topic and subtopic names twice, plus the subtopic's adminOnly flag, which
        // decides whether a non-admin can post.
        return launchMain(CommentsInfo(topic.id, topic.name, sub.id, sub.name, topic.name, sub.name, sub.adminOnly))
    }

    private fun Activity.list() = findViewById<RecyclerView>(R.id.community_comments_rv)

    /**
     * Null until the adapter is set, which is why the waits test it with ?. and a null-safe
     * comparison.
     */
    private fun Activity.comments() = (list().adapter as CommentsAdapter?)?.data

    /** Lays the whole list out, so every row exists and the list can scroll no further. */
    private fun Activity.row(pos: Int): View {
        list().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY))
        list().layout(0, 0, 1080, 40000)
        // Only laid-out rows have a view holder; the !! turns a row that is missing after layout
        // into a test failure.
        return list().findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    private fun Activity.post(text: String) {
        findViewById<EditText>(R.id.community_comments_input_text).setText(text)
        click(R.id.community_comments_input_post)
    }

    private fun Activity.reachEndOfList() {
        row(0)
        // Calls RecyclerView's private dispatchOnScrollStateChanged with SCROLL_STATE_IDLE, so the
        // scroll listeners fire as if a scroll had settled. Because row(0) laid out every row, the
        // list reads as being at its end.
        RecyclerView::class.java.getDeclaredMethod("dispatchOnScrollStateChanged", Int::class.java)
            .apply { isAccessible = true }.invoke(list(), RecyclerView.SCROLL_STATE_IDLE)
    }

    @Test
    fun showsPagesPostsCommentsAndRepliesAndLoadsReplies() {
        val activity = open("p1", "st1")
        waitUntil { activity.comments()?.size == 10 }
        // The topic name "Football" is shown upper-cased, joined to the subtopic by " > ".
        assertEquals("FOOTBALL > Match day", activity.findViewById<TextView>(R.id.community_comments_tv).text.toString())

        activity.reachEndOfList()
        // Reaching the end loads the next page, which here adds two comments (10 to 12).
        waitUntil { activity.comments()?.size == 12 }

        activity.post("Great game")
        // A new post goes to index 0, ahead of the loaded ones.
        waitUntil { activity.comments()!![0].text == "Great game" }
        assertTrue(BackendStandIn.comments.any { it.text == "Great game" && it.profileId == "p1" })

        // Reply mode tags the author of the row replied to.
        activity.row(1).findViewById<View>(R.id.comment_reply_tv).performClick()
        // The label is the replying_to string plus a space and the author's name.
        assertEquals("${strings["replying_to"]} Bruno", activity.findViewById<TextView>(R.id.community_comments_replying_tv).text.toString())
        activity.post("hi")
        // Row 1 is now the former first comment, c12, because the new post took index 0; the reply
        // is stored under it, prefixed "@Bruno ".
        waitUntil { activity.comments()!![1].replies?.any { it.text == "@Bruno hi" } == true }
        assertTrue(BackendStandIn.comments.any { it.parentId == "c12" && it.text == "@Bruno hi" })
        // Posting the reply ends reply mode, so the "replying to" bar is hidden again.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.community_comments_replying_wrapper).visibility)

        // Replies come page by page: five, then the rest.
        activity.row(1).findViewById<View>(R.id.comment_view_replies_tv).performClick()
        waitUntil { activity.comments()!![1].replies?.size == 5 }
        activity.row(1).findViewById<View>(R.id.comment_view_replies_tv).performClick()
        // The second tap fetches the remaining two replies: 5 plus 2 gives 7.
        waitUntil { activity.comments()!![1].replies?.size == 7 }

        activity.findViewById<RecyclerView>(R.id.community_comments_reactions_rv).let {
            // measure(0, 0) passes unspecified specs; the layout then creates the first reaction
            // view so it can be clicked.
            it.measure(0, 0); it.layout(0, 0, 1080, 100)
            it.getChildAt(0).performClick()
        }
        // Tapping a reaction puts its text into the input field.
        assertEquals("\u2764\ufe0f", activity.findViewById<EditText>(R.id.community_comments_input_text).text.toString())
    }

    @Test
    fun likesDeletesOwnCommentAndSortsByMostEngaged() {
        val activity = open("p1", "st1")
        waitUntil { activity.comments()?.size == 10 }
        // Kept before liking, so its id is still known after the list refreshes.
        val brunos = activity.comments()!![0]
        activity.row(0).findViewById<View>(R.id.comment_like_tv).performClick()
        // likes maps a comment id to the profiles that liked it.
        waitUntil { BackendStandIn.likes[brunos.id]?.contains("p1") == true }
        activity.row(0).findViewById<View>(R.id.comment_like_tv).performClick()
        // A second tap unlikes; "!= true" accepts either a removed entry or an entry without p1.
        waitUntil { BackendStandIn.likes[brunos.id]?.contains("p1") != true }

        // A long press on an own comment offers delete, behind a confirmation.
        val ownPos = activity.comments()!!.indexOfFirst { it.profileId == "p1" }
        val own = activity.comments()!![ownPos]
        activity.row(ownPos).performLongClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.community_comment_delete_iv).visibility)
        // An own comment shows delete and hides report; row 0 in reportsAnotherUsersComment shows
        // the opposite.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.community_comment_report_iv).visibility)
        activity.click(R.id.community_comment_delete_iv)
        waitUntil { dialogTitle(activity) == strings["delete_comment_are_you_sure"] }
        val dialog = activity.supportFragmentManager.findFragmentByTag("custom_dialog_tag") as DialogFragment
        (dialog.requireDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { activity.comments()!!.none { it.id == own.id } }
        assertTrue(BackendStandIn.comments.none { it.id == own.id })

        activity.click(R.id.community_comments_sort)
        // Picks the second sort entry by position; with this data it lists c3, then c7, first.
        sortMenu().performItemClick(null, 1, 0)
        waitUntil { activity.comments()?.firstOrNull()?.id == "c3" }
        assertEquals(listOf("c3", "c7"), activity.comments()!!.take(2).map { it.id })
    }

    /** The sort popup's list, in the newest window. */
    private fun sortMenu() = findList(WindowManagerGlobal.getInstance().windowViews.last())

    /**
     * Searches depth-first for a ListView. A child that is neither a ListView nor a ViewGroup
     * throws ClassCastException, which runCatching turns into null so that child is skipped.
     * firstNotNullOf throws if no child yields a list.
     */
    private fun findList(view: View): ListView =
        if (view is ListView) view else (0 until (view as android.view.ViewGroup).childCount)
            .firstNotNullOf { runCatching { findList(view.getChildAt(it)) }.getOrNull() }

    @Test
    fun keepsItsSubtopicWhenRecreated() {
        val first = open("p1", "st1")
        // Builds a second MainActivity from the first one's intent, then destroys and rebuilds it,
        // so the subtopic has to survive recreation.
        val controller = Robolectric.buildActivity(MainActivity::class.java, first.intent).setup().recreate()
        val activity = controller.get()
        waitUntil { activity.comments()?.size == 10 }
        assertEquals("FOOTBALL > Match day", activity.findViewById<TextView>(R.id.community_comments_tv).text.toString())
        activity.post("Back")
        waitUntil { activity.comments()!![0].text == "Back" }
        // 10 loaded plus 1 posted gives 11, so recreation neither lost nor duplicated rows.
        assertEquals(11, activity.comments()!!.size)
    }

    @Test
    fun reportsAnotherUsersComment() {
        val activity = open("p1", "st1")
        waitUntil { activity.comments()?.size == 10 }
        // Row 0 belongs to another user, c12, as the report checked below shows.
        activity.row(0).performLongClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.community_comment_report_iv).visibility)
        activity.click(R.id.community_comment_report_iv)
        waitUntil { activity.supportFragmentManager.findFragmentByTag("ReportBottomSheetFragmentTAG") != null }
        val sheet = (activity.supportFragmentManager.findFragmentByTag("ReportBottomSheetFragmentTAG") as DialogFragment).requireDialog()
        // Sent before any reason is typed; only the later send with "spam" is recorded, as the
        // single-entry list below proves.
        sheet.findViewById<Button>(R.id.report_send_btn).performClick()
        sheet.findViewById<EditText>(R.id.report_reason_et).setText("spam")
        sheet.findViewById<Button>(R.id.report_send_btn).performClick()
        waitUntil { BackendStandIn.reports.isNotEmpty() }
        assertEquals(listOf("c12" to "spam"), BackendStandIn.reports.map { it.objectId to it.reason })
        assertEquals("community_comment", BackendStandIn.reports[0].objectType)
    }

    @Test
    fun guestsAreAskedToRegisterAndEmptyTextPostsNothing() {
        val activity = open("p1", "st1")
        waitUntil { activity.comments()?.size == 10 }
        val stored = BackendStandIn.comments.size
        // An empty text is posted while still signed in; the count taken just above must not
        // change.
        activity.post("")
        // From here on the session counts as a guest, so post, like and report each show a
        // register prompt instead.
        PreferencesManager.loggedWithSkip = true
        activity.post("Hello")
        waitUntil { dialogTitle(activity) == strings["login_to_comment"] }
        activity.row(0).findViewById<View>(R.id.comment_like_tv).performClick()
        waitUntil { dialogTitle(activity) == strings["you_need_to_register_to_rate"] }
        activity.row(0).performLongClick()
        activity.click(R.id.community_comment_report_iv)
        waitUntil { dialogTitle(activity) == strings["login_to_report"] }
        assertEquals(stored, BackendStandIn.comments.size)
        // The comparison with true also passes when the comment has no likes entry at all.
        assertFalse(BackendStandIn.likes[activity.comments()!![0].id]?.contains("p1") == true)
    }

    @Test
    fun adminOnlyTopicsHideInputFromNonAdmins() {
        val member = open("p1", "st3")
        waitUntil { member.comments()?.size == 1 }
        // For a non-admin in the admin-only subtopic st3, the input, the reactions row and the
        // reply link are all hidden.
        assertEquals(View.GONE, member.findViewById<View>(R.id.community_comments_input_ll).visibility)
        assertEquals(View.GONE, member.findViewById<View>(R.id.community_comments_reactions_rv).visibility)
        assertEquals(View.GONE, member.row(0).findViewById<View>(R.id.comment_reply_tv).visibility)
        // Stopped before the second open, which starts the host again for the admin profile p3.
        BackendStandIn.stop()

        val admin = open("p3", "st3")
        waitUntil { admin.comments()?.size == 1 }
        assertEquals(View.VISIBLE, admin.findViewById<View>(R.id.community_comments_input_ll).visibility)
        admin.post("Maintenance tonight")
        // The admin's post is added beside the one existing comment: 1 becomes 2.
        waitUntil { admin.comments()?.size == 2 }
    }

    @Test
    fun repliesPagingMapRestartsOnSortAndKeepsItForPostedComments() {
        val activity = open("p1", "st1")
        waitUntil { activity.comments()?.size == 10 }
        // Loading the first page puts one entry per loaded comment into the stored replies paging
        // map.
        assertEquals(10, PreferencesManager.getTopicCommentsRepliesPagingMap().size)
        activity.row(0).findViewById<View>(R.id.comment_view_replies_tv).performClick()
        // One tap on "view replies" records one fetched page for c12.
        assertEquals(1, PreferencesManager.getTopicCommentsRepliesPagingMap()["c12"])

        activity.post("New")
        waitUntil { activity.comments()!![0].text == "New" }
        val map = PreferencesManager.getTopicCommentsRepliesPagingMap()
        // A newly posted comment enters the map at 0 while c12 keeps 1.
        assertEquals(0, map[activity.comments()!![0].id])
        assertEquals(1, map["c12"])

        activity.click(R.id.community_comments_sort)
        sortMenu().performItemClick(null, 0, 0)
        waitUntil { activity.comments()?.size == 10 }
        // Choosing a sort reloads the list and resets every entry, so c12 is back to 0.
        assertEquals(0, PreferencesManager.getTopicCommentsRepliesPagingMap()["c12"])
    }

    @Test
    fun emptySubtopicAndFailedRequestsShowTheirStates() {
        // st2 has no comments, so the empty view shows the no_comments text.
        val activity = open("p1", "st2")
        waitUntil { activity.findViewById<View>(R.id.community_comments_empty).visibility == View.VISIBLE }
        assertEquals(strings["no_comments"], activity.findViewById<TextView>(R.id.community_comments_empty).text.toString())
        // With BackendStandIn stopped the post fails, and the failure dialog carries a bitmap
        // icon.
        BackendStandIn.stop()
        activity.post("Anyone?")
        waitUntil { dialogTitle(activity) == strings["post_comment_failed"] }
        val dialog = (activity.supportFragmentManager.findFragmentByTag("custom_dialog_tag") as DialogFragment).requireDialog()
        assertTrue(dialog.findViewById<ImageView>(android.R.id.icon).drawable is BitmapDrawable)
        activity.click(R.id.community_comments_back_btn)
        // The back button finishes the activity, and the failed text was never stored.
        assertTrue(activity.isFinishing)
        assertFalse(BackendStandIn.comments.any { it.text == "Anyone?" })
    }
}
