/*
 * Request body of postComment and postReply. The Gson converter serializes it with property names
 * as JSON keys. type, text, objectType and objectId are required, and the rest may be null.
 */
package com.garrilin.models.stories

data class PostComment(
    val type: String,
    val text: String,
    val objectType: String,
    val objectId: String,
    val profileId: String? = null,
    val profileName: String? = null,
    val profileImage: String? = null,
    val profileNameColor: String? = null,
    val topicId: String? = null,
    val topicName: String? = null,
    val subTopicId: String? = null,
    val subTopicName: String? = null
)
