/*
 * All fields are optional. SegmentEvents turns the non-null ones into event properties. The class
 * is Serializable, so it can be put into an Intent or Bundle as is.
 */
package com.garrilin.models.community

import java.io.Serializable

data class CommentAnalyticsInfo(
    val topicId: String? = null,
    val topicName: String? = null,
    val subTopicId: String? = null,
    val subTopicName: String? = null,
    val commentId: String? = null,
    val replyId: String? = null,
    val type: String? = null,
    val timeSpent: Long? = null
) : Serializable
