/*
 * A Robolectric test that starts the backend, signs in as "p1" and opens MainActivity on the first
 * subtopic of BackendStandIn's first topic. It waits until the comments list has items. It then
 * lays the window out at a fixed size and prints the visible texts, hints and bottom navigation
 * titles as an indented tree, so the run output shows what the screen holds.
 */
package com.garrilin

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garrilin.models.community.CommentsInfo
import com.garrilin.standin.BackendStandIn
import com.garrilin.standin.SignInStandIn
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's start in its host (`mvn -B test -Pstart`): launches MainActivity and prints the screen. */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        startHost()
        SignInStandIn.signIn("p1")
        val topic = BackendStandIn.topics.first()
        val subTopic = topic.subTopics.first()
        // This goes into the launch intent as "comments_info", where MainActivity's community tab
        // reads it.
        val info = CommentsInfo(
            topicId = topic.id, topicName = topic.name, subTopicId = subTopic.id, subTopicName = subTopic.name,
            topicNameForAnalytics = topic.name, subTopicNameForAnalytics = subTopic.name,
            isAdminOnly = subTopic.adminOnly
        )
        val activity = launchMain(info)
        // The backend answers on other threads, so this pumps the main looper until the adapter
        // has rows, or fails with an AssertionError.
        waitUntil { (activity.findViewById<RecyclerView>(R.id.community_comments_rv).adapter?.itemCount ?: 0) > 0 }
        activity.window.decorView.let {
            // The exact 1080×4000 size lays the window out without a real display. The tall height
            // lets the list lay out more rows than a phone screen would.
            it.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            it.layout(0, 0, 1080, 4000)
        }
        println("== ${activity.javaClass.simpleName} ==")
        printView(activity.findViewById(android.R.id.content), "")
        val menu = activity.findViewById<BottomNavigationView>(R.id.main_bottom_navigation).menu
        println("Bottom navigation: " + (0 until menu.size()).joinToString(" | ") {
            menu.getItem(it).title.toString() + if (menu.getItem(it).isChecked) " (selected)" else ""
        })
        BackendStandIn.stop()
    }

    private fun printView(view: View, indent: String) {
        // Invisible or gone views are skipped together with their children. A TextView prints its
        // text, or its hint in brackets when the text is blank.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && !view.text.isNullOrBlank()) println("$indent${view.text}")
        if (view is TextView && view.text.isNullOrBlank() && !view.hint.isNullOrBlank()) println("$indent[${view.hint}]")
        if (view is ViewGroup) for (i in 0 until view.childCount) printView(view.getChildAt(i), "$indent  ")
    }
}
