/*
 * Runs every comment call through request, which launches on the IO dispatcher in viewModelScope,
 * so calls end when the view model is cleared. answer turns exceptions into null. body keeps the
 * body only of a 2xx answer. ok reduces a call to true or false. Results reach LiveData through
 * postValue because they are set off the main thread. Several posts to one LiveData before the
 * main thread runs deliver only the last value.
 */
package com.garrilin.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garrilin.analytics.segment.SegmentEvents
import com.garrilin.api.ApiAuthInterface
import com.garrilin.api.RetrofitManager
import com.garrilin.models.comments.Comment
import com.garrilin.models.comments.CommentReplies
import com.garrilin.models.comments.CommentReply
import com.garrilin.models.comments.DeletedObject
import com.garrilin.models.comments.Page
import com.garrilin.models.community.CommentAnalyticsInfo
import com.garrilin.models.stories.PostComment
import com.garrilin.utils.UserUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response

/** Community comments and replies of a subtopic. Each result is posted; null means the request failed. */
class CommentsViewModel : ViewModel() {

    val comments = MutableLiveData<Page<Comment>?>()
    val commentAdded = MutableLiveData<Comment?>()
    val commentDeleted = MutableLiveData<DeletedObject?>()
    val commentReplies = MutableLiveData<CommentReplies?>()
    val replyAdded = MutableLiveData<CommentReply?>()
    val replyDeleted = MutableLiveData<DeletedObject?>()

    /** The linked comment (or reply) found in a result, with the reply id asked for. */
    val comment = MutableLiveData<Pair<Comment?, String?>>()

    /** Makes a backend call on the IO dispatcher as the current profile; null when there is no answer. */
    private fun request(block: suspend ApiAuthInterface.(profileId: String?) -> Unit) {
        // The profile id is read on the caller's thread before launching, so a later profile
        // switch does not change who this request is made as.
        val profileId = UserUtil.getUserProfileId()
        viewModelScope.launch(Dispatchers.IO) { RetrofitManager.getInstance().apiAuthInterface.block(profileId) }
    }

    private suspend fun <T> answer(call: suspend () -> Response<T>): Response<T>? =
        try { call() } catch (e: Exception) { null }

    private suspend fun <T> body(call: suspend () -> Response<T>): T? = answer(call)?.takeIf { it.isSuccessful }?.body()

    private suspend fun ok(call: suspend () -> Response<Unit>) = answer(call)?.isSuccessful == true

    /** A page of the subtopic's comments; with a commentId the server puts that comment first on page 0. */
    fun getComments(subTopicId: String, page: Int, size: Int, sort: String, commentId: String?) = request { profileId ->
        val result = body { getComments(subTopicId, page, size, sort, commentId, profileId) }
        comments.postValue(result)
        // The linked comment is looked up only on page 0, and only when commentId is given. If it
        // is missing from that page, the pair's first value is null. A null second value marks a
        // comment rather than a reply.
        if (commentId != null && page == 0) comment.postValue(Pair(result?.content?.firstOrNull { it.id == commentId }, null))
    }

    fun sendComment(post: PostComment) = request { commentAdded.postValue(body { postComment(post) }) }

    fun sendCommentReply(commentId: String, post: PostComment) =
        request { replyAdded.postValue(body { postReply(commentId, post) }) }

    /**
     * Deletes the comment [id] with its replies (the server removes them), or, when [replyId] is set,
     * the reply [id] of the comment [replyId].
     */
    fun deleteComment(id: String, replyId: String?, replies: MutableList<Comment>?) = request { profileId ->
        if (replyId == null)
            // For a reply, deleteReply gets the parent comment id (replyId) before the reply id
            // (id), and the DeletedObject keeps both. A failed call in either branch posts null.
            commentDeleted.postValue(if (ok { deleteComment(id, profileId) }) DeletedObject(id) else null)
        else
            replyDeleted.postValue(if (ok { deleteReply(replyId, id, profileId) }) DeletedObject(id, replyId) else null)
    }

    /** Reply page [page] (5 a page, oldest first); [replyId] is the reply the screen was opened for. */
    fun getReplies(commentId: String, page: Int, replyId: String? = null) = request { profileId ->
        val result = body { getReplies(commentId, page, 5, profileId) }
        // The page is wrapped with commentId so the observer knows which comment's replies
        // arrived. A failure posts null with no comment id.
        commentReplies.postValue(result?.let { CommentReplies(commentId, it) })
        if (replyId != null) comment.postValue(Pair(result?.content?.firstOrNull { it.id == replyId }, replyId))
    }

    /** Likes a comment or reply as the current profile; a like that went through is sent to Segment. */
    fun likeObject(objectId: String, objectType: String, source: String, info: CommentAnalyticsInfo) = request { profileId ->
        if (ok { likeObject(objectId, objectType, profileId) })
            // The Segment event is sent on the main thread. A like the server refused sends
            // nothing.
            withContext(Dispatchers.Main) { SegmentEvents.communityCommentEvent("Community Comment Liked", info) }
    }

    /**
     * The result is dropped: nothing is posted, whether the call succeeds or fails.
     */
    fun deleteLike(objectId: String) = request { profileId -> ok { deleteLike(objectId, profileId) } }
}
