/*
 * Shows each comment as an item_comment row, and inflates that comment's loaded replies as further
 * item_comment rows inside the row's comment_replies_ll, rebuilding them on every bind. Comment
 * rows and reply rows both go through bindRow, which turns taps and long presses into interactor
 * and longClickInteractor calls. The selection state is shared: selectedPos marks a comment,
 * selectedReplyId marks a reply, and select keeps at most one of them set. The public add and
 * remove methods change data, or a comment's replies, in place. Each then notifies only the
 * affected row, so any other change to data needs its own matching notify call.
 */
package com.garrilin.adapter.comments

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.garrilin.R
import com.garrilin.application.AppController
import com.garrilin.models.comments.Comment
import com.garrilin.models.comments.CommentReply
import com.garrilin.models.comments.DeletedObject
import com.garrilin.utils.PreferencesManager

/**
 * Comments, each row with its loaded replies under it. Rows raise [interactor] (id, action, name,
 * parentId) and, on a long press, [longClickInteractor] (comment, "comment_actions", parentId).
 * For a reply row the id is the reply's and parentId its comment's; a comment row has no parentId,
 * except for "send_reply", whose parentId is always the comment replied to. [source] names the
 * screen the list is on; rows look the same for every source. [highlightedItem] is the
 * (comment id, reply id) pair whose reply is highlighted once shown.
 */
class CommentsAdapter(
    val data: MutableList<Comment>,
    private val glide: RequestManager,
    private val context: Context,
    @Suppress("UNUSED_PARAMETER") source: String,
    private val showReplyOption: Boolean,
    highlightedItem: Pair<String, String>?,
    private val interactor: (String, String, String?, String?) -> Unit,
    private val longClickInteractor: (Comment, String, String?) -> Unit
) : RecyclerView.Adapter<CommentsAdapter.ViewHolder>() {

    /** Position of the long-pressed comment, -1 when none is. */
    var selectedPos = -1
    /**
     * Id of the long-pressed reply. select sets it together with selectedPos = -1, so a reply and
     * a comment are never both selected through select.
     */
    private var selectedReplyId: String? = null
    /**
     * Only the reply id of highlightedItem is kept. Matching uses the reply id alone, so the reply
     * is highlighted under whichever comment holds it. addCommentReplies can replace this value.
     */
    private var highlightedReplyId: String? = highlightedItem?.second

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false))

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val comment = data[position]
        val row = holder.itemView
        // A comment row is tinted only while its position equals selectedPos. For example,
        // selectedPos 2 tints row 2 and leaves every other row transparent.
        bindRow(row, comment, null, if (position == selectedPos) SELECTED else Color.TRANSPARENT)
        val repliesLl = row.findViewById<LinearLayout>(R.id.comment_replies_ll)
        // The holder's row may be recycled from another comment, so its old reply views are
        // removed before the new ones are added. Without this step, replies would pile up across
        // binds.
        repliesLl.removeAllViews()
        comment.replies?.forEach { reply ->
            val replyRow = LayoutInflater.from(context).inflate(R.layout.item_comment, repliesLl, false)
            // The cases are checked in order, so a reply that is both selected and highlighted
            // shows SELECTED. reply.id is non-null, so a null selectedReplyId or
            // highlightedReplyId matches nothing.
            val background = when (reply.id) {
                selectedReplyId -> SELECTED
                highlightedReplyId -> HIGHLIGHTED
                else -> Color.TRANSPARENT
            }
            bindRow(replyRow, reply, comment.id, background)
            repliesLl.addView(replyRow)
        }
        // Shown while the comment has more replies than are loaded.
        row.findViewById<TextView>(R.id.comment_view_replies_tv).apply {
            text = AppController.getStringsMap()["view_replies"]
            // For example, repliesCount 5 with 2 replies loaded shows the link. Once all 5 are
            // loaded, it hides. With replies null and repliesCount 0 the test is 0 > 0, so it also
            // hides.
            visibility = if (comment.repliesCount > (comment.replies?.size ?: 0)) View.VISIBLE else View.GONE
            setOnClickListener { interactor(comment.id, "get_replies", null, null) }
        }
    }

    /** Fills a comment row (parentId null) or a reply row of the comment parentId. */
    private fun bindRow(row: View, comment: Comment, parentId: String?, background: Int) {
        row.setBackgroundColor(background)
        row.findViewById<TextView>(R.id.comment_name_tv).text = comment.profileName
        row.findViewById<TextView>(R.id.comment_text_tv).text = comment.text
        // A null or empty profileImage falls back to the bundled account icon. Loading into the
        // same view replaces the previous request, so a reused row does not keep the last author's
        // picture.
        glide.load(if (comment.profileImage.isNullOrEmpty()) R.drawable.ic_baseline_account_circle_24 else comment.profileImage)
            .into(row.findViewById(R.id.comment_profile_iv))
        val likeTv = row.findViewById<TextView>(R.id.comment_like_tv)
        showLike(likeTv, comment)
        // Guests may not like; otherwise the count and state change at once, before the request.
        likeTv.setOnClickListener {
            // The like change is made on the Comment object held in data, or in its parent's
            // replies. The new count and state therefore survive later binds of the row.
            when {
                PreferencesManager.loggedWithSkip || PreferencesManager.isAutoLoginUser() ->
                    interactor(comment.id, "no_access_to_like", null, parentId)
                comment.liked -> {
                    comment.liked = false
                    comment.likes--
                    interactor(comment.id, "delete_like", null, parentId)
                }
                else -> {
                    comment.liked = true
                    comment.likes++
                    interactor(comment.id, "add_like", null, parentId)
                }
            }
            showLike(likeTv, comment)
        }
        row.findViewById<TextView>(R.id.comment_reply_tv).apply {
            text = AppController.getStringsMap()["reply"]
            visibility = if (showReplyOption) View.VISIBLE else View.GONE
            // Replying to a reply answers its comment, tagging the reply's author.
            setOnClickListener { interactor(comment.id, "send_reply", comment.profileName, parentId ?: comment.id) }
        }
        row.setOnClickListener { interactor(comment.id, "item_click", null, parentId) }
        row.setOnLongClickListener {
            // For a reply, the position is its parent comment's and the reply's id is passed. For
            // a comment, parentId is null, so its own position is used and no reply id is passed.
            // Returning true consumes the long press, so the row's click does not also fire.
            select(indexOf(parentId ?: comment.id), if (parentId == null) null else comment.id)
            longClickInteractor(comment, "comment_actions", parentId)
            true
        }
    }

    private fun showLike(likeTv: TextView, comment: Comment) {
        // The text is the filled or outline heart, then the count. For example, a liked comment
        // with 4 likes shows the filled heart followed by 4.
        likeTv.text = "${if (comment.liked) "\u2665" else "\u2661"} ${comment.likes}"
    }

    /** Marks the comment at pos, or its reply replyId, as the one selection. */
    private fun select(pos: Int, replyId: String?) {
        // For example, say comment 1 is selected when reply r2 of the comment at 3 is
        // long-pressed. Then oldPos is 1 and selectedPos becomes -1. selectedReplyId becomes r2,
        // and rows 1 and 3 are redrawn.
        val oldPos = selectedPos
        // This redraws the comment that holds the previously selected reply, which may be neither
        // oldPos nor pos.
        deselectReply()
        selectedPos = if (replyId == null) pos else -1
        selectedReplyId = replyId
        if (oldPos >= 0) notifyItemChanged(oldPos)
        notifyItemChanged(pos)
    }

    fun deselectReply() {
        // Finds the comment whose replies hold the selected reply, so only that row is redrawn.
        // With no reply selected, nothing matches and no row is notified.
        val pos = data.indexOfFirst { c -> c.replies?.any { it.id == selectedReplyId } == true }
        selectedReplyId = null
        if (pos >= 0) notifyItemChanged(pos)
    }

    private fun indexOf(commentId: String?) = data.indexOfFirst { it.id == commentId }

    /** Appends a page of comments. */
    fun addNewComments(comments: List<Comment>) {
        // start is read before addAll. For example, 20 rows plus a page of 10 notifies 10 rows
        // inserted from position 20.
        val start = data.size
        data.addAll(comments)
        notifyItemRangeInserted(start, comments.size)
    }

    /** Puts a posted comment at the top. */
    fun addNewComment(comment: Comment) {
        data.add(0, comment)
        // Every row moves down one, so the selected comment keeps its mark: selectedPos 3 becomes
        // 4.
        if (selectedPos >= 0) selectedPos++
        notifyItemInserted(0)
    }

    fun removeComment(id: String) {
        val pos = indexOf(id)
        // An id not found in data changes nothing.
        if (pos < 0) return
        data.removeAt(pos)
        notifyItemRemoved(pos)
    }

    /** Replaces the comment's replies with a first page; replyId, if given, is highlighted. */
    fun addCommentReplies(replies: List<Comment>, commentId: String, replyId: String? = null) {
        val pos = indexOf(commentId)
        if (pos < 0) return
        // toMutableList copies the page, so later appends to this comment do not touch the
        // caller's list.
        data[pos].replies = replies.toMutableList()
        // Without a replyId, the earlier highlight stays.
        if (replyId != null) highlightedReplyId = replyId
        notifyItemChanged(pos)
    }

    /** Appends a later page of replies, skipping replies already shown. */
    fun addNewRepliesToAdapter(replies: List<Comment>, commentId: String) {
        val pos = indexOf(commentId)
        if (pos < 0) return
        // When the comment has no list, an empty one is created and stored on it, so the filter
        // below always has a list to check against.
        val shown = data[pos].replies ?: mutableListOf<Comment>().also { data[pos].replies = it }
        // Replies whose ids are already shown are skipped. For example, shown [a, b] and a page
        // [b, c] adds only c.
        shown.addAll(replies.filter { r -> shown.none { it.id == r.id } })
        notifyItemChanged(pos)
    }

    /** Adds a posted reply at the end of its comment's replies. */
    fun addCommentReply(reply: CommentReply) {
        val pos = indexOf(reply.commentId)
        if (pos < 0) return
        val comment = data[pos]
        (comment.replies ?: mutableListOf<Comment>().also { comment.replies = it }).add(reply.reply)
        // The count rises with the list, so the view-replies test stays balanced. For example,
        // count 5 with 2 loaded becomes count 6 with 3 loaded, and the link stays.
        comment.repliesCount++
        notifyItemChanged(pos)
    }

    /** Removes the reply deleted.id from its comment deleted.commentId. */
    fun removeCommentReply(deleted: DeletedObject) {
        // A DeletedObject without a commentId finds no row, since every comment id is non-null.
        val pos = indexOf(deleted.commentId)
        if (pos < 0) return
        val comment = data[pos]
        // The count drops only when a reply was actually removed, so a repeated delete does not
        // lower it twice.
        if (comment.replies?.removeAll { it.id == deleted.id } == true) comment.repliesCount--
        notifyItemChanged(pos)
    }

    private companion object {
        /**
         * These are ARGB row tints, both with alpha 0x33, about 20% opaque. SELECTED marks
         * long-pressed rows, and HIGHLIGHTED marks the highlightedReplyId reply.
         */
        const val SELECTED = 0x33FFFFFF
        const val HIGHLIGHTED = 0x3300897B
    }
}
