/*
 * Data shapes for comments and their paging. A reply is itself a Comment, so replies nest in the
 * same type. CommentsAdapter changes likes, liked, repliesCount and replies in place.
 * CommentReplies pairs a Page of replies with its parent comment's id.
 */
package com.garrilin.models.comments

/** A comment, or a reply when commentId names its parent comment. */
data class Comment(
    val id: String,
    val text: String? = null,
    val profileId: String? = null,
    val profileName: String? = null,
    val profileImage: String? = null,
    val profileNameColor: String? = null,
    val createdOn: Long = 0,
    var likes: Int = 0,
    var liked: Boolean = false,
    var repliesCount: Int = 0,
    var replies: MutableList<Comment>? = null,
    val commentId: String? = null
)

/** A posted reply: the parent comment's id, the new reply's id and the reply itself. */
data class CommentReply(val commentId: String, val replyId: String, val reply: Comment)

/** One page of a paged result. */
data class Page<T>(val content: MutableList<T>, val pageable: Pageable, val last: Boolean = true)

/**
 * Holds only the page's number and size; whether more pages follow is recorded in Page.last.
 */
data class Pageable(val pageNumber: Int, val pageSize: Int)

/** A page of replies to the comment commentId. */
data class CommentReplies(val commentId: String, val replies: Page<Comment>)
