/*
 * Shows and manages the comment thread of one community subtopic, described by a CommentsInfo
 * passed in the arguments: it loads comments ten per page, posts comments and replies, deletes and
 * reports them, handles likes and changes the sort order. Requests go out through
 * CommentsViewModel, and the LiveData observers set in setViewModelObservers turn each result into
 * adapter updates or error dialogs. The adapter reports taps and long presses back through
 * adaptersInteractor and adaptersLongClickInteractor. A per-comment replies page counter lives in
 * PreferencesManager, and startTime times each viewing span for the subtopic-viewed analytics
 * event.
 */
package com.garrilin.ui.fragments.community

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.garrilin.R
import com.garrilin.adapter.comments.CommentsAdapter
import com.garrilin.adapter.stories.EmojisAdapter
import com.garrilin.analytics.segment.SegmentEvents
import com.garrilin.application.AppController
import com.garrilin.databinding.FragmentCommunityCommentsBinding
import com.garrilin.models.comments.Comment
import com.garrilin.models.community.CommentAnalyticsInfo
import com.garrilin.models.community.CommentsInfo
import com.garrilin.models.stories.PostComment
import com.garrilin.models.user.User
import com.garrilin.repositories.ResellerRepository
import com.garrilin.ui.dialogs.CustomDialog
import com.garrilin.ui.fragments.BaseFragment
import com.garrilin.ui.fragments.stories.actions.report.ReportBottomSheetFragment
import com.garrilin.ui.layout.HorizontalSpaceItemDecoration
import com.garrilin.utils.KeyboardUtil
import com.garrilin.utils.Logger
import com.garrilin.utils.PreferencesManager
import com.garrilin.utils.UserUtil
import com.garrilin.utils.applyDefaultResellerColor
import com.garrilin.viewmodels.CommentsViewModel
import com.garrilin.viewmodels.MainViewModel

/**
 * The adapter is made lazily by the first non-empty comments result or the first posted comment.
 * Sorting or deleting the last comment sets it back to null, so the next result builds a new one
 * through setAdapter.
 */
class CommunityCommentsFragment : BaseFragment() {

    private val TAG: String = CommunityCommentsFragment::class.java.simpleName

    /**
     * Scoped to this fragment, so its last comments page outlives a view recreation; mainViewModel
     * is scoped to the activity and carries navigation events.
     */
    private lateinit var commentsViewModel: CommentsViewModel
    private lateinit var mainViewModel: MainViewModel
    /**
     * A null value means no list is shown yet; observers check it to choose between building the
     * list and appending to it.
     */
    private var commentsAdapter: CommentsAdapter? = null

    /**
     * Next comments page for scroll loading; page 0 is always requested separately, so this starts
     * at 1 and is set back to 1 on every sort change.
     */
    private var pageCount: Int = 1
    /**
     * Sort key sent with every comments request; only "createdOn:desc" and "like:desc" are ever
     * assigned.
     */
    private var sort: String = "createdOn:desc"
    /**
     * Id of the comment being replied to; empty means the input posts a new top-level comment
     * instead of a reply.
     */
    private var commentId: String = ""
    /**
     * Name shown in the "replying to" bar and put as an @-tag in front of the reply text; cleared
     * together with commentId.
     */
    private var profileName: String = ""
    private var user: User? = null

    /**
     * Start of the current viewing span in milliseconds; 0 means no span is running, and
     * sendSubTopicViewedEvent then sends nothing.
     */
    private var startTime: Long = 0

    private var info: CommentsInfo? = null

    /**
     * Set when a page request on an existing list returns no comments, which stops the scroll
     * listener from asking for more pages.
     */
    private var loadedAllComments = false

    private var _binding: FragmentCommunityCommentsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws, as
     * _binding is null.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated fragment reads info back from its saved state, as its arguments are cleared.
        (savedInstanceState ?: arguments)?.let {
            info = it.serializable("comments_info", CommentsInfo::class.java)
        }
        // After clearing, the arguments no longer hold "comments_info". onSaveInstanceState keeps
        // info for a recreation.
        arguments?.clear()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores info even when it is null, so a recreation reads back exactly what this instance
        // held.
        outState.putSerializable("comments_info", info)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCommunityCommentsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The progress bar stays visible until the first comments result hides it through
        // setAdapter or the empty state.
        binding.communityCommentsProgressBar.applyDefaultResellerColor(ResellerRepository.getCachedBasicReseller())

        commentsViewModel = ViewModelProvider(this)[CommentsViewModel::class.java]
        mainViewModel = ViewModelProvider(requireActivity())[MainViewModel::class.java]
        // Observers are attached before the first request, so its result is caught by the comments
        // observer.
        setViewModelObservers()

        // After a recreation the kept model shows its page again, so page 0 is not asked twice.
        if (info?.subTopicId.isNullOrEmpty().not() && commentsViewModel.comments.value == null) {
            commentsViewModel.getComments(
                info!!.subTopicId!!,
                page = 0,
                size = 10,
                sort = sort,
                commentId = info?.commentId
            )
        }

        binding.communityCommentsRoot.setBackground(requireContext())

        // Must be read before setInputOption, which tests the admin flag on this user.
        user = PreferencesManager.getUser()

        setInputOption()

        setClicksListeners()

        setProfileIcon()

        setEmojiReactions()

        setScrollListener()

        setScreenTitle()
    }

    private fun setScreenTitle() {
        // Both names are needed; for a topic "news" and subtopic "Updates" the title reads "NEWS >
        // Updates", otherwise the generic comments string is used.
        if (info?.subTopicName.isNullOrEmpty().not() && info?.topicName.isNullOrEmpty().not()) {
            binding.communityCommentsTv.text =
                "${info!!.topicName!!.uppercase()} > ${info!!.subTopicName}"
        } else
            binding.communityCommentsTv.text = AppController.getStringsMap()["comments"]
    }

    private fun setInputOption() {
        // Input and emoji row are hidden only when the thread is admin-only and the user is known
        // not to be an admin; with no stored user the comparison with false fails and input stays
        // visible.
        if (info?.isAdminOnly == true && user?.insideCommunityAdmin == false) {
            binding.communityCommentsInputLl.visibility = View.GONE
            binding.communityCommentsReactionsRv.visibility = View.GONE
        }
    }

    private fun setViewModelObservers() {
        // Handles both first and later pages: with no adapter the result builds the list or shows
        // the empty state, with an adapter it is appended.
        commentsViewModel.comments.observe(viewLifecycleOwner) { comments ->
            if (commentsAdapter != null) {
                // An empty or null page on an existing list is read as the end of the thread.
                if (comments?.content.isNullOrEmpty().not()) {
                    // New comment ids get reply page 0 in the stored map, so "get_replies" can
                    // later load their replies.
                    updatePagingMap(comments!!.content)
                    // Item count before appending, used to move the list to the newly added rows.
                    val curr = commentsAdapter!!.itemCount
                    commentsAdapter?.addNewComments(comments.content)
                    binding.communityCommentsRv.scrollToPosition(curr + 1)
                } else {
                    loadedAllComments = true
                }
            } else {
                if (comments?.content.isNullOrEmpty().not()) {
                    // The first page replaces the whole stored paging map, dropping counters left
                    // over from an earlier thread or sort.
                    setupPagingMap(comments!!.content)
                    setAdapter(comments.content)
                } else {
                    binding.communityCommentsProgressBar.visibility = View.GONE
                    binding.communityCommentsEmpty.visibility = View.VISIBLE
                    binding.communityCommentsRv.visibility = View.GONE
                }
            }
        }

        // A null value means posting failed and shows an error dialog; a comment is tracked, given
        // a reply page counter and put at the top of the list.
        commentsViewModel.commentAdded.observe(viewLifecycleOwner) { comment ->
            if (comment != null) {
                SegmentEvents.communityCommentEvent(
                    "Community Comment Sent",
                    CommentAnalyticsInfo(
                        topicId = info?.topicId,
                        topicName = info?.topicNameForAnalytics,
                        subTopicId = info?.subTopicId,
                        subTopicName = info?.subTopicNameForAnalytics,
                        commentId = comment.id,
                        replyId = "",
                        type = "comment",
                    )
                )

                updatePagingMap(mutableListOf(comment))
                if (commentsAdapter != null) {
                    commentsAdapter?.addNewComment(comment)
                    binding.communityCommentsRv.scrollToPosition(0)
                } else setAdapter(mutableListOf(comment))

            } else
                showCustomDialog(
                    AppController.getStringsMap()["post_comment_failed"],
                    AppController.getStringsMap()["something_went_wrong"],
                    R.drawable.error_dialog_icon
                )
        }

        commentsViewModel.commentDeleted.observe(viewLifecycleOwner) { data ->
            if (commentsAdapter == null || data == null) {
                showCustomDialog(
                    AppController.getStringsMap()["delete_comment_failed"],
                    AppController.getStringsMap()["something_went_wrong"],
                    R.drawable.error_dialog_icon
                )
            } else {
                commentsAdapter?.removeComment(data.id)
                // Removing the last comment drops the adapter and shows the empty state, so the
                // next posted comment builds a fresh list.
                if (commentsAdapter?.data?.size == 0) {
                    commentsAdapter = null
                    binding.communityCommentsEmpty.visibility = View.VISIBLE
                    binding.communityCommentsRv.visibility = View.GONE
                }
            }
        }

        // Replies arrive for one comment at a time; results with no list to put them in are
        // ignored.
        commentsViewModel.commentReplies.observe(viewLifecycleOwner) { data ->
            if (data == null || commentsAdapter == null) return@observe

            // Later pages are appended under the comment, while page 0 sets the comment's first
            // replies.
            if (data.replies.pageable.pageNumber > 0) {
                commentsAdapter!!.addNewRepliesToAdapter(data.replies.content, data.commentId)
            } else {
                // The reply id is passed only for the comment named in info and only when info
                // also names a reply; every other case uses the two-argument call.
                if (info?.commentId.isNullOrEmpty() || data.commentId != info?.commentId || info?.replyId.isNullOrEmpty()) {
                    commentsAdapter!!.addCommentReplies(data.replies.content, data.commentId)
                } else commentsAdapter!!.addCommentReplies(
                    data.replies.content,
                    data.commentId,
                    info!!.replyId!!
                )
            }
        }

        // A reply result with no list is treated like a failure and shows the error dialog.
        commentsViewModel.replyAdded.observe(viewLifecycleOwner) { reply ->
            if (reply != null && commentsAdapter != null) {
                SegmentEvents.communityCommentEvent(
                    "Community Comment Sent",
                    CommentAnalyticsInfo(
                        topicId = info?.topicId,
                        topicName = info?.topicNameForAnalytics,
                        subTopicId = info?.subTopicId,
                        subTopicName = info?.subTopicNameForAnalytics,
                        commentId = reply.replyId,
                        replyId = reply.commentId,
                        type = "reply",
                    )
                )

                commentsAdapter!!.addCommentReply(reply)
            } else
                showCustomDialog(
                    AppController.getStringsMap()["post_reply_failed"],
                    AppController.getStringsMap()["something_went_wrong"],
                    R.drawable.error_dialog_icon
                )
        }

        commentsViewModel.replyDeleted.observe(viewLifecycleOwner) { data ->
            if (commentsAdapter == null || data == null) {
                showCustomDialog(
                    AppController.getStringsMap()["delete_comment_reply_failed"],
                    AppController.getStringsMap()["something_went_wrong"],
                    R.drawable.error_dialog_icon
                )
            } else commentsAdapter?.removeCommentReply(data)
        }

        // Only logs the selected comment and reply pair; nothing in the view depends on it.
        commentsViewModel.comment.observe(viewLifecycleOwner) {
            Logger.log(TAG, "selected comment received: ${it.first}")
            Logger.log(TAG, "selected reply received: ${it.second}")
        }

        // Opening the community tab starts a viewing span, and any other tab ends it with the
        // viewed event.
        mainViewModel.navigationTab.observe(viewLifecycleOwner) {
            if (it == R.id.nav_action_community.toString()) {
                Logger.log(TAG, "screen opened from bottom navigation $it")
                startTime = System.currentTimeMillis()
            } else {
                Logger.log(TAG, "on different item click in bottom navigation $it")
                sendSubTopicViewedEvent()
            }
        }

        // True means the user left for settings or search, which ends the span; false means they
        // came back and a new span starts.
        mainViewModel.onCommunityScreenSwitch.observe(viewLifecycleOwner) {
            if (it) {
                Logger.log(TAG, "screen switched from community to settings or search $it")
                sendSubTopicViewedEvent()
            } else {
                Logger.log(TAG, "screen switched back from settings or search to community $it")
                startTime = System.currentTimeMillis()
            }
        }
    }

    /**
     * Every comment on the first page starts at replies page 0; the map overwrites what
     * PreferencesManager held before.
     */
    private fun setupPagingMap(comments: List<Comment>) {
        val map = mutableMapOf<String, Int>()
        comments.forEach {
            map[it.id] = 0
        }

        PreferencesManager.saveTopicCommentsRepliesPagingMap(map)
    }

    /**
     * Merges into the stored map, so ids already present have their counter reset to 0 and other
     * entries stay.
     */
    private fun updatePagingMap(comments: List<Comment>) {
        val map = PreferencesManager.getTopicCommentsRepliesPagingMap()
        comments.forEach {
            map[it.id] = 0
        }

        PreferencesManager.saveTopicCommentsRepliesPagingMap(map)
    }

    /**
     * Hides the empty view and progress bar and shows the list, so it is the single path from a
     * loading or empty state to a visible thread.
     */
    private fun setAdapter(comments: List<Comment>) {
        commentsAdapter = CommentsAdapter(
            comments as MutableList<Comment>,
            Glide.with(this),
            requireContext(),
            source = "community",
            showReplyOption = showReplyOption(),
            highlightedItem = showHighlightedReply(),
            { id, action, name, parentId -> adaptersInteractor(id, action, name, parentId) },
            { comment, action, id -> adaptersLongClickInteractor(comment, action, id) }
        )
        binding.communityCommentsEmpty.visibility = View.GONE
        binding.communityCommentsRv.visibility = View.VISIBLE
        binding.communityCommentsProgressBar.visibility = View.GONE
        binding.communityCommentsRv.adapter = commentsAdapter
        binding.communityCommentsRv.layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
    }

    private fun showReplyOption(): Boolean {
        // Uses the same condition as setInputOption, so replies are hidden exactly when the input
        // bar is hidden.
        return if (info?.isAdminOnly == true && user?.insideCommunityAdmin == false) false else true
    }

    private fun showHighlightedReply(): Pair<String, String>? {
        Logger.log(TAG, "showHighlightedReply: ${info?.commentId} - ${info?.replyId}")
        // Both ids must be present; a comment id without a reply id gives null and nothing is
        // highlighted.
        return if (info?.commentId.isNullOrEmpty().not() && info?.replyId.isNullOrEmpty().not()) {
            Pair(info!!.commentId!!, info!!.replyId!!)
        } else null
    }

    private fun adaptersInteractor(
        commId: String,
        action: String,
        name: String?,
        replyId: String?
    ) {
        // Action strings come from the adapter callback; an unknown string does nothing.
        when (action) {
            "get_replies" -> {
                val pagingMap = PreferencesManager.getTopicCommentsRepliesPagingMap()
                // A comment with no entry in the map gets no request, so replies load only for
                // comments seen through the paging helpers.
                val page = pagingMap[commId]
                if (page != null) {
                    if (commId == info?.commentId) {
                        // For the comment named in info the reply id is passed along as well.
                        commentsViewModel.getReplies(commId, page, info?.replyId)
                    } else {
                        commentsViewModel.getReplies(commId, page)
                    }
                    // Counter advances when the request is sent, not when its result arrives; for
                    // example taps ask for page 0, then 1, then 2.
                    pagingMap[commId] = page + 1
                    PreferencesManager.saveTopicCommentsRepliesPagingMap(pagingMap)
                }
            }
            "add_like" -> {
                // Type is "reply" whenever a reply id came with the like, otherwise "comment".
                commentsViewModel.likeObject(
                    commId,
                    "COMMENT",
                    "community",
                    CommentAnalyticsInfo(
                        topicId = info?.topicId,
                        topicName = info?.topicNameForAnalytics,
                        subTopicId = info?.subTopicId,
                        subTopicName = info?.subTopicNameForAnalytics,
                        commentId = commId,
                        replyId = replyId,
                        type = if (replyId == null) "comment" else "reply",
                    )
                )
            }
            "delete_like" -> commentsViewModel.deleteLike(commId)
            "no_access_to_like" -> showRegisterDialog(AppController.getStringsMap()["you_need_to_register_to_rate"])
            "send_reply" -> {
                // the parent comment id is the one being replied to
                if (replyId != null) sendCommentReply(replyId, name)
            }
            "item_click" -> {
                // A plain tap closes the long-press action bar and clears any selection it left.
                binding.communityCommentActionsWrapper.visibility = View.GONE
                commentsAdapter?.let {
                    // A top-level comment is deselected by resetting selectedPos to -1 and
                    // redrawing its old row; a reply has its own deselect call.
                    if (replyId == null) {
                        val oldPos = it.selectedPos
                        it.selectedPos = -1
                        it.notifyItemChanged(oldPos)
                    } else {
                        it.deselectReply()
                    }
                }
            }
        }
    }

    private fun sendCommentReply(commId: String, name: String?) {
        // Without a name no reply mode is entered, so the next post stays a top-level comment.
        if (name.isNullOrEmpty()) return

        binding.communityCommentsReplyingTv.text =
            "${AppController.getStringsMap()["replying_to"]} $name"
        binding.communityCommentsReplyingWrapper.visibility = View.VISIBLE
        // The input switches to the half-rounded background so it joins the "replying to" bar
        // above it; the close button and sendComment switch it back.
        binding.communityCommentsInputWrapper.setBackgroundResource(R.drawable.half_rounded_text_input)
        binding.communityCommentsInputText.requestFocus()

        // These two fields put sendComment into reply mode until a reply is sent or the bar is
        // closed.
        commentId = commId
        profileName = name
        setCloseButtonClick()
    }

    private fun setCloseButtonClick() {
        // The listener is set again on each reply start; it undoes every change sendCommentReply
        // made to the view and state.
        binding.communityCommentsReplyingCloseBtn.setOnClickListener {
            binding.communityCommentsReplyingWrapper.visibility = View.GONE
            binding.communityCommentsInputWrapper.setBackgroundResource(R.drawable.rounded_text_input)
            commentId = ""
            profileName = ""
        }
    }

    private fun adaptersLongClickInteractor(comment: Comment, action: String, replyId: String?) {
        // Other long-press actions are ignored.
        if (action == "comment_actions") {
            // Exactly one of delete and report shows: delete for the user's own comment, report
            // for anyone else's.
            if (comment.profileId == UserUtil.getUserProfileId())
                binding.communityCommentDeleteIv.visibility = View.VISIBLE
            else
                binding.communityCommentDeleteIv.visibility = View.GONE

            if (comment.profileId != UserUtil.getUserProfileId()) {
                binding.communityCommentReportIv.visibility = View.VISIBLE
            } else binding.communityCommentReportIv.visibility = View.GONE

            // Listeners are rebound on each long press, so they act on the comment last pressed.
            binding.communityCommentDeleteIv.setOnClickListener {
                handleDeleteCommentClick(comment, replyId)
                binding.communityCommentActionsWrapper.visibility = View.GONE
                commentsAdapter?.let {
                    if (replyId == null) {
                        val oldPos = it.selectedPos
                        it.selectedPos = -1
                        it.notifyItemChanged(oldPos)
                    } else {
                        it.deselectReply()
                    }
                }
            }

            binding.communityCommentReportIv.setOnClickListener {
                // Users who skipped login or were logged in automatically get the register prompt
                // instead of the report sheet.
                if (PreferencesManager.loggedWithSkip || PreferencesManager.isAutoLoginUser())
                    showRegisterDialog(AppController.getStringsMap()["login_to_report"])
                else {
                    handleReportCommentClick(comment.id, replyId)
                }
                binding.communityCommentActionsWrapper.visibility = View.GONE
                commentsAdapter?.let {
                    if (replyId == null) {
                        val oldPos = it.selectedPos
                        it.selectedPos = -1
                        it.notifyItemChanged(oldPos)
                    } else {
                        it.deselectReply()
                    }
                }
            }

            // The action bar is shown only after both buttons are set up for this comment.
            binding.communityCommentActionsWrapper.visibility = View.VISIBLE
        }
    }

    private fun handleReportCommentClick(commId: String, replyId: String?) {
        // Type is "reply" when a reply id is present, otherwise "comment".
        val analyticsInfo = CommentAnalyticsInfo(
            topicId = info?.topicId,
            topicName = info?.topicNameForAnalytics,
            subTopicId = info?.subTopicId,
            subTopicName = info?.subTopicNameForAnalytics,
            commentId = commId,
            replyId = replyId,
            type = if (replyId == null) "comment" else "reply",
        )
        ReportBottomSheetFragment.newInstance(
            commId,
            "community_comment",
            null,
            analyticsInfo
        ).show(requireActivity().supportFragmentManager, "ReportBottomSheetFragmentTAG")
    }

    private fun handleDeleteCommentClick(comment: Comment, replyId: String?) {
        // Only the positive button has a listener; the delete request waits for the user to
        // confirm.
        showCustomDialog(
            AppController.getStringsMap()["delete_comment_are_you_sure"],
            positive = AppController.getStringsMap()["yes"],
            negative = AppController.getStringsMap()["no"],
            positiveClickListener = { deleteCommentYesClick(comment, replyId) }
        )
    }

    private fun deleteCommentYesClick(comment: Comment, replyId: String?) {
        (requireActivity().supportFragmentManager.findFragmentByTag("custom_dialog_tag") as CustomDialog?)?.dismiss()
        // The comment's replies go with the request together with the reply id.
        commentsViewModel.deleteComment(comment.id, replyId, comment.replies)
    }

    private fun setClicksListeners() {

        binding.communityCommentsInputPost.setOnClickListener {
            KeyboardUtil.hideKeyboard(requireActivity())
            // Keyboard is hidden before the registration check, so it closes even when the user is
            // not allowed to post.
            requireRegisteredUser(AppController.getStringsMap()["login_to_comment"]) {
                sendComment()
            }
        }

        binding.communityCommentsBackBtn.setOnClickListener { requireActivity().onBackPressedDispatcher.onBackPressed() }

        binding.communityCommentsSort.setOnClickListener { openPopupMenu() }
    }

    private fun sendComment() {
        val textToPost = binding.communityCommentsInputText.text.toString()
        // Nothing is sent and the text stays in the input when it is empty or info has no subtopic
        // id.
        if (textToPost.isNotEmpty() && info?.subTopicId.isNullOrEmpty().not()) {
            // The mode is chosen by commentId, which only sendCommentReply sets.
            if (commentId.isEmpty()) {
                val comment = PostComment(
                    "TEXT",
                    textToPost,
                    "TOPIC",
                    info!!.subTopicId!!,
                    profileId = UserUtil.getUserProfileId(),
                    profileName = UserUtil.getUserName(),
                    profileImage = UserUtil.getUserImage(),
                    profileNameColor = getDisplayNameColor(),
                )
                commentsViewModel.sendComment(comment)
                // Input is cleared right after the request, before the commentAdded result says
                // whether it worked.
                binding.communityCommentsInputText.text.clear()
            } else {
                // The name is put in front of the text as a tag; with profileName "name" and text
                // "hello" the reply body is "@name hello".
                val profileNameTag = "@$profileName "
                val editedText = profileNameTag + textToPost
                val reply = PostComment(
                    "TEXT",
                    editedText,
                    "TOPIC",
                    info!!.subTopicId!!,
                    profileId = UserUtil.getUserProfileId(),
                    profileName = UserUtil.getUserName(),
                    profileImage = UserUtil.getUserImage(),
                    profileNameColor = getDisplayNameColor(),
                    topicId = info!!.topicId,
                    topicName = info!!.topicName,
                    subTopicId = info!!.subTopicId,
                    subTopicName = info!!.subTopicName
                )
                // Reply mode is left right after sending, so the next post is a top-level comment
                // again.
                commentsViewModel.sendCommentReply(commentId, reply)
                binding.communityCommentsInputText.text.clear()
                profileName = ""
                commentId = ""
                binding.communityCommentsReplyingWrapper.visibility = View.GONE
                binding.communityCommentsInputWrapper.setBackgroundResource(R.drawable.rounded_text_input)
            }
        }
    }

    private fun getDisplayNameColor(): String? {
        // An empty colour string is sent as null, the same as a missing one.
        return if (user?.insideCommunityDisplayNameColor.isNullOrEmpty())
            null
        else user?.insideCommunityDisplayNameColor
    }

    private fun setScrollListener() {
        binding.communityCommentsRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Runs when the scroll state changes while the list cannot scroll further down; it
                // asks for pageCount and then moves the counter on, so after page 0 the first
                // request is page 1.
                if (recyclerView.canScrollVertically(1).not()) {
                    // Stops once loadedAllComments is set or when info has no subtopic id.
                    if (info?.subTopicId.isNullOrEmpty().not() && loadedAllComments.not()) {
                        Logger.log(TAG, "onScrollStateChanged")
                        commentsViewModel.getComments(
                            info!!.subTopicId!!,
                            pageCount,
                            10,
                            sort,
                            info?.commentId
                        )
                        pageCount++
                    }
                }
            }
        })
    }

    private fun setEmojiReactions() {
        // Ten fixed emoji strings shown as quick reactions in a horizontal row.
        val emojiList = listOf(
            "\u2764\ufe0f",
            "\ud83d\ude4c",
            "\ud83d\udd25",
            "\ud83d\udc4f",
            "\ud83d\ude22",
            "\ud83d\ude0d",
            "\ud83d\ude2f",
            "\ud83d\ude02",
            "\ud83d\ude04",
            "\ud83d\udc4d"
        )
        // Picking an emoji appends it to the input text and focuses the field; nothing is sent
        // until the user posts.
        val adapter = EmojisAdapter(emojiList) {
            binding.communityCommentsInputText.append(it)
            binding.communityCommentsInputText.requestFocus()
        }
        // The spacing decoration is added on each call, so this setup runs once per view.
        val itemDecoration = HorizontalSpaceItemDecoration(
            resources.getDimensionPixelSize(R.dimen.margin_padding_size_xlarge)
        )
        binding.communityCommentsReactionsRv.addItemDecoration(itemDecoration)
        binding.communityCommentsReactionsRv.adapter = adapter
        binding.communityCommentsReactionsRv.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    /**
     * Picks the avatar in order: last logged-in account profile image, first account profile image
     * of the user, the user's own image, then the default icon.
     */
    private fun setProfileIcon() {
        val accountSaved = PreferencesManager.getLastLoggedInAccountProfile()
        // This local user shadows the field and is read again from PreferencesManager.
        val user = PreferencesManager.getUser()
        if (accountSaved?.image.isNullOrEmpty().not()) {
            accountSaved?.let {
                Glide.with(this)
                    .load(it.image)
                    .into(binding.communityCommentsProfileIv)
            }
        } else if (user?.accountProfiles.isNullOrEmpty().not() && user?.accountProfiles!![0].image.isNullOrEmpty()
                .not()
        ) {
            // The first account profile is also saved as the last logged-in one, so later calls
            // take the first branch.
            PreferencesManager.putLastLoggedInAccountProfile(user.accountProfiles[0])
            Glide.with(this)
                .load(user.accountProfiles[0].image)
                .into(binding.communityCommentsProfileIv)
        } else if (user?.image.isNullOrEmpty().not()) {
            Glide.with(this)
                .load(user?.image)
                .into(binding.communityCommentsProfileIv)
        } else Glide.with(this).load(R.drawable.ic_baseline_account_circle_24)
            .into(binding.communityCommentsProfileIv)
    }

    private fun sendSubTopicViewedEvent() {
        // A zero startTime means the span was already reported or never started, so pause and tab
        // switches do not send twice.
        if (startTime != 0L) {
            // Whole seconds by integer division; a start at 10,000 ms and an end at 75,500 ms
            // gives 65.
            val timeSpent: Long = (System.currentTimeMillis() - startTime) / 1000
            Logger.log(TAG, "User spent $timeSpent seconds viewing this subtopic")
            SegmentEvents.communitySubTopicViewed(
                CommentAnalyticsInfo(
                    info?.topicId,
                    info?.topicNameForAnalytics,
                    info?.subTopicId,
                    info?.subTopicNameForAnalytics,
                    timeSpent = timeSpent
                )
            )
            // Resetting to 0 ends the span until onResume or a navigation event starts a new one.
            startTime = 0
        }
    }

    private fun openPopupMenu() {
        val menuBuilder = MenuBuilder(requireContext())
        menuBuilder.add(
            Menu.NONE,
            R.id.most_recent,
            Menu.NONE,
            AppController.getStringsMap()["most_recent"]
        )
        menuBuilder.add(
            Menu.NONE,
            R.id.most_engaged,
            Menu.NONE,
            AppController.getStringsMap()["most_engaged"]
        )
        // The popup is anchored to the sort button, and the callback below turns a choice into a
        // new first-page request.
        val menuPopupHelper = MenuPopupHelper(requireContext(), menuBuilder, binding.communityCommentsSort)
        menuBuilder.setCallback(object : MenuBuilder.Callback {
            override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
                // Returning true marks the two known items as handled; any other id returns false.
                return when (item.itemId) {
                    R.id.most_recent -> {
                        sortByMostRecent()
                        true
                    }
                    R.id.most_engaged -> {
                        sortByMostEngaged()
                        true
                    }
                    else -> false
                }
            }

            override fun onMenuModeChange(menu: MenuBuilder) {}
        })
        menuPopupHelper.show()
    }

    /**
     * Sorting restarts the thread: paging and end flag reset, the list is dropped, and page 0 is
     * asked with the new key.
     */
    private fun sortByMostEngaged() {
        sort = "like:desc"
        pageCount = 1
        loadedAllComments = false
        binding.communityCommentsProgressBar.visibility = View.VISIBLE
        // With no adapter the coming page 0 result goes through setupPagingMap and setAdapter, so
        // a fresh list and paging map are built.
        commentsAdapter = null
        binding.communityCommentsRv.adapter = null
        if (info?.subTopicId.isNullOrEmpty().not()) {
            commentsViewModel.getComments(
                info!!.subTopicId!!,
                page = 0,
                size = 10,
                sort = sort,
                commentId = info?.commentId
            )
        }
    }

    /**
     * Same reset as sortByMostEngaged but with the newest-first key, which is also the starting
     * sort.
     */
    private fun sortByMostRecent() {
        sort = "createdOn:desc"
        pageCount = 1
        loadedAllComments = false
        binding.communityCommentsProgressBar.visibility = View.VISIBLE
        commentsAdapter = null
        binding.communityCommentsRv.adapter = null
        if (info?.subTopicId.isNullOrEmpty().not()) {
            commentsViewModel.getComments(
                info!!.subTopicId!!,
                page = 0,
                size = 10,
                sort = sort,
                commentId = info?.commentId
            )
        }
    }

    /**
     * Fills the visible labels from the app's strings map instead of layout resources.
     */
    override fun populateTexts() {
        binding.communityCommentsEmpty.text =
            AppController.getStringsMap()["no_comments"]
        binding.communityCommentsInputText.hint =
            AppController.getStringsMap()["add_comment"]
        binding.communityCommentsInputPost.text = AppController.getStringsMap()["post"]
        binding.communityCommentSelectedTv.text =
            AppController.getStringsMap()["comment_selected"]
        binding.communityCommentsSortTv.text =
            AppController.getStringsMap()["sort_by"]
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here keeps views from outliving the view lifecycle; any later
        // binding access throws.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Each resume starts a new viewing span; onPause ends it with the subtopic-viewed event.
        startTime = System.currentTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        sendSubTopicViewedEvent()
    }

    companion object {
        @JvmStatic
        fun newInstance(info: CommentsInfo) = CommunityCommentsFragment().apply {
            arguments = Bundle().apply {
                putSerializable("comments_info", info)
            }
        }
    }
}
