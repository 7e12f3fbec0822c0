/*
 * Finds the five views of fragment_segment_file_reader and keeps them in final fields: two
 * Buttons, a ScrollView and a TextView under a LinearLayout root. inflate and bind both end in the
 * private constructor. The root itself is both segmentRoot and the result of getRoot, with no
 * separate field.
 */
package com.garrilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.garrilin.R;

/** View binding for fragment_segment_file_reader, written as the ViewBinding compiler would. */
public final class FragmentSegmentFileReaderBinding implements ViewBinding {
    @NonNull public final LinearLayout segmentRoot;
    @NonNull public final Button segmentBtnClear;
    @NonNull public final Button segmentBtnScroll;
    @NonNull public final ScrollView segmentScroll;
    @NonNull public final TextView segmentText;

    private FragmentSegmentFileReaderBinding(@NonNull LinearLayout root) {
        segmentRoot = root;
        // @NonNull on these fields is not checked at run time. findViewById returns null for any
        // id the layout lacks.
        segmentBtnClear = root.findViewById(R.id.segment_btn_clear);
        segmentBtnScroll = root.findViewById(R.id.segment_btn_scroll);
        segmentScroll = root.findViewById(R.id.segment_scroll);
        segmentText = root.findViewById(R.id.segment_text);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return segmentRoot;
    }

    @NonNull
    public static FragmentSegmentFileReaderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_segment_file_reader, parent, false);
        // parent is marked @Nullable, but addView runs on it when attachToParent is true, so a
        // caller passing true must also pass a parent.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static FragmentSegmentFileReaderBinding bind(@NonNull View rootView) {
        // Throws ClassCastException if the layout's root is not a LinearLayout.
        return new FragmentSegmentFileReaderBinding((LinearLayout) rootView);
    }
}
