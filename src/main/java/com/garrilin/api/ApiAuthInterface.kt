/*
 * Declares the backend endpoints as Retrofit suspend methods, and RetrofitManager has Retrofit
 * create the implementation. Each method returns Response, so any HTTP status comes back as a
 * value and the caller checks isSuccessful. A failed connection is thrown as IOException instead.
 * Comment pages and reply pages share the Page<Comment> shape, while posting a reply yields a
 * CommentReply.
 */
package com.garrilin.api

import com.garrilin.models.comments.Comment
import com.garrilin.models.comments.CommentReply
import com.garrilin.models.comments.Page
import com.garrilin.models.report.ReportRequest
import com.garrilin.models.stories.PostComment
import java.io.IOException
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The app's backend calls. profileId is the requesting account profile. */
interface ApiAuthInterface {

    /** HTTP 200 when another profile already has the nickname, 404 when it is free. */
    @GET("resellers/{resellerId}/nicknames/{nickname}")
    suspend fun lookupNickname(
        @Path("resellerId") resellerId: String,
        @Path("nickname") nickname: String,
        @Query("accountProfileId") accountProfileId: String?
    ): Response<Unit>

    /**
     * Succeeds when another profile already has the nickname; fails with HttpException (404 when it
     * is free) or with the IOException when no answer came. A body here rather than a Retrofit
     * method, since Retrofit hands a suspending Result back in a form Kotlin reads inconsistently.
     */
    suspend fun validateNickname(resellerId: String, nickname: String, accountProfileId: String?): Result<Unit> =
        try {
            // lookupNickname returns normally for every HTTP status, so only the status decides
            // the result. For example, 200 gives Result.success, meaning the nickname is taken.
            // 404 gives a failure holding HttpException with code 404.
            val response = lookupNickname(resellerId, nickname, accountProfileId)
            if (response.isSuccessful) Result.success(Unit) else Result.failure(HttpException(response))
        } catch (e: IOException) {
            // Only IOException becomes a failure here; any other exception still propagates to the
            // caller.
            Result.failure(e)
        }

    /** Logs the TV showing the code in as the profile; a code works once. */
    @POST("tv-codes/{code}/login")
    suspend fun loginDevice(@Path("code") code: String, @Query("profileId") profileId: String?): Response<Unit>

    /** A page of a subtopic's comments; the linked commentId, if any, comes first. */
    @GET("subtopics/{subTopicId}/comments")
    suspend fun getComments(
        @Path("subTopicId") subTopicId: String,
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("sort") sort: String,
        @Query("commentId") commentId: String?,
        @Query("profileId") profileId: String?
    ): Response<Page<Comment>>

    /**
     * The created comment comes back in the body and is parsed as a Comment by the Gson converter.
     */
    @POST("comments")
    suspend fun postComment(@Body comment: PostComment): Response<Comment>

    @DELETE("comments/{commentId}")
    suspend fun deleteComment(@Path("commentId") commentId: String, @Query("profileId") profileId: String?): Response<Unit>

    /** A page of a comment's replies, oldest first. */
    @GET("comments/{commentId}/replies")
    suspend fun getReplies(
        @Path("commentId") commentId: String,
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("profileId") profileId: String?
    ): Response<Page<Comment>>

    /**
     * The answer is a CommentReply, whose commentId is what CommentsAdapter.addCommentReply uses
     * to find the row.
     */
    @POST("comments/{commentId}/replies")
    suspend fun postReply(@Path("commentId") commentId: String, @Body reply: PostComment): Response<CommentReply>

    @DELETE("comments/{commentId}/replies/{replyId}")
    suspend fun deleteReply(
        @Path("commentId") commentId: String,
        @Path("replyId") replyId: String,
        @Query("profileId") profileId: String?
    ): Response<Unit>

    @POST("likes")
    suspend fun likeObject(
        @Query("objectId") objectId: String,
        @Query("objectType") objectType: String,
        @Query("profileId") profileId: String?
    ): Response<Unit>

    /**
     * Unlike likeObject, this call takes no objectType: objectId and profileId alone name the
     * like.
     */
    @DELETE("likes")
    suspend fun deleteLike(@Query("objectId") objectId: String, @Query("profileId") profileId: String?): Response<Unit>

    @POST("reports")
    suspend fun reportObject(@Body report: ReportRequest): Response<Unit>
}
