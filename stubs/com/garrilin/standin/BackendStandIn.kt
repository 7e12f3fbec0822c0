// Stands in for the app's backend API, which is not reachable here: an in-process HTTP server
// (JDK com.sun.net.httpserver + Gson) serving the paths of com.garrilin.api.ApiAuthInterface.
// Its state (profiles, topics, comments, replies, likes, reports, TV codes) lives in memory,
// seeded from stubs/backend-seed.json on each start; every answer is computed from that state.
package com.garrilin.standin

import com.garrilin.models.comments.Comment
import com.garrilin.models.comments.CommentReply
import com.garrilin.models.comments.Page
import com.garrilin.models.comments.Pageable
import com.garrilin.models.report.ReportRequest
import com.garrilin.models.stories.PostComment
import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.util.UUID

object BackendStandIn {

    data class Profile(val id: String, val name: String?, val nickname: String?, val image: String?, val admin: Boolean)
    data class SubTopic(val id: String, val name: String, val adminOnly: Boolean)
    data class Topic(val id: String, val name: String, val subTopics: List<SubTopic>)

    /** A stored comment, or a reply when parentId names its comment. */
    data class StoredComment(
        val id: String,
        val subTopicId: String,
        val parentId: String?,
        val profileId: String?,
        val text: String,
        val createdOn: Long,
        val profileName: String? = null,
        val profileImage: String? = null,
        val profileNameColor: String? = null
    )

    private class Seed(
        val profiles: List<Profile>, val topics: List<Topic>, val comments: List<StoredComment>,
        val likes: Map<String, List<String>>, val tvCodes: List<String>
    )

    var profiles: List<Profile> = emptyList(); private set
    var topics: List<Topic> = emptyList(); private set
    val comments = mutableListOf<StoredComment>()
    /** Object id -> ids of the profiles that like it. */
    val likes = mutableMapOf<String, MutableSet<String>>()
    val reports = mutableListOf<ReportRequest>()
    val pendingTvCodes = mutableSetOf<String>()
    /** Used TV code -> the profile that logged in with it. */
    val usedTvCodes = mutableMapOf<String, String?>()

    private val gson = Gson()
    private var server: HttpServer? = null

    /** Starts on the port of the app's base URL, e.g. the api_base_url string resource. */
    fun start(baseUrl: String) = start(URI(baseUrl).port)

    /** (Re)starts the server on [port] with fresh state from the seed file. */
    @Synchronized
    fun start(port: Int) {
        stop()
        val seed = File("stubs/backend-seed.json").reader().use { gson.fromJson(it, Seed::class.java) }
        profiles = seed.profiles
        topics = seed.topics
        comments.clear()
        seed.comments.mapTo(comments) { c -> profile(c.profileId).let { c.copy(profileName = it?.name, profileImage = it?.image) } }
        likes.clear()
        seed.likes.forEach { (id, profileIds) -> likes[id] = profileIds.toMutableSet() }
        reports.clear()
        pendingTvCodes.clear()
        pendingTvCodes += seed.tvCodes
        usedTvCodes.clear()
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { exchange -> exchange.use { handle(it) } }
            start()
        }
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    fun subTopic(id: String?) = topics.flatMap { it.subTopics }.find { it.id == id }

    private fun profile(id: String?) = profiles.find { it.id == id }

    private fun handle(ex: HttpExchange) {
        val route = "${ex.requestMethod} ${ex.requestURI.path.trim('/')}".split(' ', '/')
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val me = query["profileId"]

        /** The path's values at the pattern's '*' segments, or null when the route does not match. */
        fun match(pattern: String): List<String>? {
            val parts = pattern.split(' ', '/')
            if (parts.size != route.size || parts.indices.any { parts[it] != "*" && parts[it] != route[it] }) return null
            return parts.indices.filter { parts[it] == "*" }.map { route[it] }
        }

        fun <T> body(type: Class<T>): T = ex.requestBody.reader().use { gson.fromJson(it, type) }

        val (status, answer) = try {
            match("GET resellers/*/nicknames/*")?.let { nickname(it[1], query["accountProfileId"]) }
                ?: match("POST tv-codes/*/login")?.let { tvLogin(it[0], me) }
                ?: match("GET subtopics/*/comments")?.let { commentsPage(it[0], query, me) }
                ?: match("POST comments")?.let { postComment(body(PostComment::class.java), null) }
                ?: match("DELETE comments/*")?.let { delete(it[0], null, me) }
                ?: match("GET comments/*/replies")?.let { repliesPage(it[0], query, me) }
                ?: match("POST comments/*/replies")?.let { postComment(body(PostComment::class.java), it[0]) }
                ?: match("DELETE comments/*/replies/*")?.let { delete(it[1], it[0], me) }
                ?: match("POST likes")?.let { like(query["objectId"], query["objectType"], me) }
                ?: match("DELETE likes")?.let { unlike(query["objectId"], me) }
                ?: match("POST reports")?.let { report(body(ReportRequest::class.java)) }
                ?: (404 to null)
        } catch (e: Exception) {
            500 to e.toString()
        }
        val bytes = answer?.let { gson.toJson(it).toByteArray() } ?: ByteArray(0)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
    }

    /** 200 when another profile has the nickname (any case), 404 when it is free. */
    private fun nickname(nickname: String, askingProfileId: String?) =
        (if (profiles.any { it.nickname.equals(nickname, true) && it.id != askingProfileId }) 200 else 404) to null

    /** A pending code logs in once; a used code is gone (410), any other is unknown (404). */
    private fun tvLogin(code: String, profileId: String?): Pair<Int, Any?> = when {
        pendingTvCodes.remove(code) -> { usedTvCodes[code] = profileId; 200 to null }
        code in usedTvCodes -> 410 to null
        else -> 404 to null
    }

    private fun StoredComment.toComment(viewer: String?) = Comment(
        id, text, profileId, profileName, profileImage, profileNameColor, createdOn,
        likes = likes[id]?.size ?: 0,
        liked = viewer != null && likes[id]?.contains(viewer) == true,
        repliesCount = comments.count { it.parentId == id },
        commentId = parentId
    )

    private fun page(list: List<StoredComment>, query: Map<String, String>, defaultSize: Int, viewer: String?): Page<Comment> {
        val page = query["page"]?.toIntOrNull() ?: 0
        val size = query["size"]?.toIntOrNull() ?: defaultSize
        val content = list.drop(page * size).take(size).map { it.toComment(viewer) }
        return Page(content.toMutableList(), Pageable(page, size), last = (page + 1) * size >= list.size)
    }

    /** Newest first ("createdOn:desc") or most liked first ("like:desc"); the linked commentId leads. */
    private fun commentsPage(subTopicId: String, query: Map<String, String>, viewer: String?): Pair<Int, Any?> {
        if (subTopic(subTopicId) == null) return 404 to null
        val own = comments.filter { it.subTopicId == subTopicId && it.parentId == null }
        val sorted = when (query["sort"]) {
            "createdOn:desc" -> own.sortedByDescending { it.createdOn }
            "like:desc" -> own.sortedWith(compareByDescending<StoredComment> { likes[it.id]?.size ?: 0 }.thenByDescending { it.createdOn })
            else -> return 400 to null
        }
        val linked = sorted.filter { it.id == query["commentId"] }
        return 200 to page(linked + (sorted - linked.toSet()), query, 10, viewer)
    }

    /** Oldest first. */
    private fun repliesPage(commentId: String, query: Map<String, String>, viewer: String?): Pair<Int, Any?> {
        if (comments.none { it.id == commentId && it.parentId == null }) return 404 to null
        return 200 to page(comments.filter { it.parentId == commentId }.sortedBy { it.createdOn }, query, 5, viewer)
    }

    /** A comment on the subtopic post.objectId, or a reply to the comment parentId; admin-only subtopics take admins only. */
    private fun postComment(post: PostComment, parentId: String?): Pair<Int, Any?> {
        val parent = parentId?.let { id -> comments.find { it.id == id && it.parentId == null } ?: return 404 to null }
        val subTopic = subTopic(parent?.subTopicId ?: post.objectId) ?: return 404 to null
        if (post.text.isBlank() || post.profileId == null) return 400 to null
        if (subTopic.adminOnly && profile(post.profileId)?.admin != true) return 403 to null
        val stored = StoredComment(
            UUID.randomUUID().toString(), subTopic.id, parentId, post.profileId, post.text,
            maxOf(System.currentTimeMillis(), (comments.maxOfOrNull { it.createdOn } ?: 0) + 1),
            post.profileName, post.profileImage, post.profileNameColor
        )
        comments += stored
        val comment = stored.toComment(post.profileId)
        return 201 to if (parentId == null) comment else CommentReply(parentId, stored.id, comment)
    }

    /** The owner deletes a comment with its replies, or one reply of the comment parentId. */
    private fun delete(id: String, parentId: String?, profileId: String?): Pair<Int, Any?> {
        val target = comments.find { it.id == id && it.parentId == parentId } ?: return 404 to null
        if (target.profileId != profileId) return 403 to null
        val gone = comments.filter { it.id == id || it.parentId == target.id }
        comments -= gone.toSet()
        gone.forEach { likes.remove(it.id) }
        return 204 to null
    }

    private fun like(objectId: String?, objectType: String?, profileId: String?): Pair<Int, Any?> {
        if (comments.none { it.id == objectId }) return 404 to null
        if (objectType != "COMMENT" || profileId == null) return 400 to null
        likes.getOrPut(objectId!!) { mutableSetOf() } += profileId
        return 200 to null
    }

    private fun unlike(objectId: String?, profileId: String?): Pair<Int, Any?> {
        if (comments.none { it.id == objectId }) return 404 to null
        likes[objectId]?.remove(profileId)
        return 204 to null
    }

    private fun report(report: ReportRequest): Pair<Int, Any?> {
        if (comments.none { it.id == report.objectId }) return 404 to null
        if (report.reason.isBlank()) return 400 to null
        reports += report
        return 201 to null
    }
}
