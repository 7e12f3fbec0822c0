/*
 * Binds fragment_tv_code_login: two TextViews at the top, six EditTexts named tvCodeDigit1 to
 * tvCodeDigit6, a Button and a bottom TextView. The views are found once, in the private
 * constructor that both inflate and bind reach. They are then held in final fields.
 */
package com.garrilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.garrilin.R;

/** View binding for fragment_tv_code_login, written as the ViewBinding compiler would. */
public final class FragmentTvCodeLoginBinding implements ViewBinding {
    @NonNull public final LinearLayout tvCodeRoot;
    @NonNull public final TextView tvCodeSettingsNavBar;
    @NonNull public final TextView tvCodeEnterTv;
    /**
     * These are six separate EditTexts, one per id from tv_code_digit_1 to tv_code_digit_6. The
     * binding only finds them; it reads no text and moves no focus between them.
     */
    @NonNull public final EditText tvCodeDigit1;
    @NonNull public final EditText tvCodeDigit2;
    @NonNull public final EditText tvCodeDigit3;
    @NonNull public final EditText tvCodeDigit4;
    @NonNull public final EditText tvCodeDigit5;
    @NonNull public final EditText tvCodeDigit6;
    @NonNull public final Button tvCodeSendBtn;
    @NonNull public final TextView tvCodeBottomTv;

    private FragmentTvCodeLoginBinding(@NonNull LinearLayout root) {
        tvCodeRoot = root;
        tvCodeSettingsNavBar = root.findViewById(R.id.tv_code_settings_nav_bar);
        tvCodeEnterTv = root.findViewById(R.id.tv_code_enter_tv);
        tvCodeDigit1 = root.findViewById(R.id.tv_code_digit_1);
        tvCodeDigit2 = root.findViewById(R.id.tv_code_digit_2);
        tvCodeDigit3 = root.findViewById(R.id.tv_code_digit_3);
        tvCodeDigit4 = root.findViewById(R.id.tv_code_digit_4);
        tvCodeDigit5 = root.findViewById(R.id.tv_code_digit_5);
        tvCodeDigit6 = root.findViewById(R.id.tv_code_digit_6);
        tvCodeSendBtn = root.findViewById(R.id.tv_code_send_btn);
        tvCodeBottomTv = root.findViewById(R.id.tv_code_bottom_tv);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return tvCodeRoot;
    }

    @NonNull
    public static FragmentTvCodeLoginBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_tv_code_login, parent, false);
        // The layout is inflated against the parent without attaching, so it gets the parent's
        // layout params. It is added only when attachToParent is true, which then needs a non-null
        // parent.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static FragmentTvCodeLoginBinding bind(@NonNull View rootView) {
        // Throws ClassCastException if the layout's root is not a LinearLayout.
        return new FragmentTvCodeLoginBinding((LinearLayout) rootView);
    }
}
