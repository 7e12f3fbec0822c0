/*
 * Looks up every view of fragment_community_comments once and keeps them in final public fields,
 * so callers skip repeated findViewById calls. inflate builds the layout and hands its root to
 * bind, which also wraps a root inflated elsewhere; both end in the private constructor. Each
 * field is its view id in camel case, so community_comments_progress_bar becomes
 * communityCommentsProgressBar.
 */
package com.garrilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.garrilin.R;

/** View binding of layout/fragment_community_comments.xml, written as the generated ones are. */
public final class FragmentCommunityCommentsBinding implements ViewBinding {

    /**
     * getRoot returns this view, which is the same view as communityCommentsRoot.
     */
    private final LinearLayout rootView;

    public final LinearLayout communityCommentsRoot;
    public final ProgressBar communityCommentsProgressBar;
    public final RecyclerView communityCommentsRv;
    public final TextView communityCommentsEmpty;
    public final TextView communityCommentsTv;
    public final LinearLayout communityCommentsInputLl;
    public final RecyclerView communityCommentsReactionsRv;
    public final LinearLayout communityCommentsInputWrapper;
    public final EditText communityCommentsInputText;
    public final TextView communityCommentsInputPost;
    public final ImageView communityCommentsBackBtn;
    public final LinearLayout communityCommentsSort;
    public final TextView communityCommentsSortTv;
    public final ImageView communityCommentsProfileIv;
    public final LinearLayout communityCommentsReplyingWrapper;
    public final TextView communityCommentsReplyingTv;
    public final ImageView communityCommentsReplyingCloseBtn;
    public final LinearLayout communityCommentActionsWrapper;
    public final TextView communityCommentSelectedTv;
    public final ImageView communityCommentDeleteIv;
    public final ImageView communityCommentReportIv;

    private FragmentCommunityCommentsBinding(LinearLayout rootView) {
        this.rootView = rootView;
        communityCommentsRoot = rootView;
        // findViewById searches the whole tree under the root, so these views may sit at any
        // depth. An id absent from the layout leaves its field null.
        communityCommentsProgressBar = rootView.findViewById(R.id.community_comments_progress_bar);
        communityCommentsRv = rootView.findViewById(R.id.community_comments_rv);
        communityCommentsEmpty = rootView.findViewById(R.id.community_comments_empty);
        communityCommentsTv = rootView.findViewById(R.id.community_comments_tv);
        communityCommentsInputLl = rootView.findViewById(R.id.community_comments_input_ll);
        // This is a second RecyclerView besides communityCommentsRv, and each one takes its own
        // adapter.
        communityCommentsReactionsRv = rootView.findViewById(R.id.community_comments_reactions_rv);
        communityCommentsInputWrapper = rootView.findViewById(R.id.community_comments_input_wrapper);
        communityCommentsInputText = rootView.findViewById(R.id.community_comments_input_text);
        communityCommentsInputPost = rootView.findViewById(R.id.community_comments_input_post);
        communityCommentsBackBtn = rootView.findViewById(R.id.community_comments_back_btn);
        communityCommentsSort = rootView.findViewById(R.id.community_comments_sort);
        communityCommentsSortTv = rootView.findViewById(R.id.community_comments_sort_tv);
        communityCommentsProfileIv = rootView.findViewById(R.id.community_comments_profile_iv);
        communityCommentsReplyingWrapper = rootView.findViewById(R.id.community_comments_replying_wrapper);
        communityCommentsReplyingTv = rootView.findViewById(R.id.community_comments_replying_tv);
        communityCommentsReplyingCloseBtn = rootView.findViewById(R.id.community_comments_replying_close_btn);
        // These ids start with community_comment_ in the singular, and the fields follow them, so
        // community_comment_delete_iv becomes communityCommentDeleteIv.
        communityCommentActionsWrapper = rootView.findViewById(R.id.community_comment_actions_wrapper);
        communityCommentSelectedTv = rootView.findViewById(R.id.community_comment_selected_tv);
        communityCommentDeleteIv = rootView.findViewById(R.id.community_comment_delete_iv);
        communityCommentReportIv = rootView.findViewById(R.id.community_comment_report_iv);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentCommunityCommentsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with the real parent but without attaching lets the root take the parent's
        // layout params. The root is then added by hand only when asked, so parent must be
        // non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_community_comments, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static FragmentCommunityCommentsBinding bind(View rootView) {
        // The cast needs the layout's root to be a LinearLayout; any other root type throws
        // ClassCastException here.
        return new FragmentCommunityCommentsBinding((LinearLayout) rootView);
    }
}
