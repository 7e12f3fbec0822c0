/*
 * Turns app events into Segment track calls. Each public function builds a Properties map and
 * passes it to track. track sends the map through the Analytics client for the Application, then
 * writes the same name and map to SegmentDebugger's file. Comment events share one conversion from
 * CommentAnalyticsInfo.
 */
package com.garrilin.analytics.segment

import com.garrilin.application.AppController
import com.garrilin.models.community.CommentAnalyticsInfo
import com.segment.analytics.Analytics
import com.segment.analytics.Properties

object SegmentEvents {

    fun communityCommentEvent(name: String, info: CommentAnalyticsInfo) = track(name, info.toProperties())

    fun communitySubTopicViewed(info: CommentAnalyticsInfo) =
        track("Community Subtopic Viewed", info.toProperties())

    fun videoEvent(name: String, videoId: String?, secondsPlayed: Long? = null) =
        track(name, Properties().apply {
            putValue("video_id", videoId)
            // seconds_played is added only when given, so events sent without it carry video_id
            // alone.
            secondsPlayed?.let { putValue("seconds_played", it) }
        })

    /**
     * Null fields are dropped rather than sent. For example, an info holding only topicId t1 and
     * timeSpent 30 yields topic_id=t1 and time_spent=30.
     */
    private fun CommentAnalyticsInfo.toProperties() = Properties().apply {
        listOf(
            "topic_id" to topicId, "topic_name" to topicName,
            "subtopic_id" to subTopicId, "subtopic_name" to subTopicName,
            "comment_id" to commentId, "reply_id" to replyId,
            "type" to type, "time_spent" to timeSpent
        ).forEach { (key, value) -> if (value != null) putValue(key, value) }
    }

    private fun track(name: String, properties: Properties) {
        // The client reads its write key from the string resource analytics_write_key.
        Analytics.with(AppController.mInstance).track(name, properties)
        SegmentDebugger.logEvent(name, properties)
    }
}
