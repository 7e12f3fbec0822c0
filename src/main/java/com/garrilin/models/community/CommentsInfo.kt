/*
 * Every field is nullable with a null default, so any subset can be given by name. The class is
 * Serializable, so an instance can be put into an Intent or Bundle whole.
 */
package com.garrilin.models.community

import java.io.Serializable

data class CommentsInfo(
    val topicId: String? = null,
    val topicName: String? = null,
    val subTopicId: String? = null,
    val subTopicName: String? = null,
    val topicNameForAnalytics: String? = null,
    val subTopicNameForAnalytics: String? = null,
    val isAdminOnly: Boolean? = null,
    val commentId: String? = null,
    val replyId: String? = null
) : Serializable
