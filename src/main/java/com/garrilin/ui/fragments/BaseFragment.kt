/*
 * Base for the app's fragments. It fills texts once the view exists and tints backgrounds with the
 * app colour. It reads Serializable arguments on every API level and puts actions behind
 * registration. Guests, marked by the skip-login or auto-login flags in PreferencesManager, get a
 * dialog in place of the action. Every dialog goes through the activity's fragment manager under
 * one tag.
 */
package com.garrilin.ui.fragments

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.garrilin.R
import com.garrilin.application.AppController
import com.garrilin.ui.dialogs.CustomDialog
import com.garrilin.utils.PreferencesManager
import java.io.Serializable

abstract class BaseFragment : Fragment() {

    /** Puts the app's texts on the screen; called once the view exists. */
    abstract fun populateTexts()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after super, so the views exist. A subclass that overrides onViewCreated and
        // calls super gets its texts before its own setup.
        populateTexts()
    }

    fun setBackground(view: View, context: Context) {
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.app_background))
    }

    @JvmName("setViewBackground")
    fun View.setBackground(context: Context) = setBackground(this, context)

    /**
     * On API 33 and up the typed lookup is used. Below that the untyped value is cast: a missing
     * key gives null, and a value of another type throws ClassCastException.
     */
    fun <T : Serializable> Bundle.serializable(key: String, clazz: Class<T>): T? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) getSerializable(key, clazz)
        else @Suppress("DEPRECATION") clazz.cast(getSerializable(key))

    /** Skip-login and auto-login users are guests: they are asked to register instead. */
    fun requireRegisteredUser(message: String?, action: () -> Unit) {
        if (PreferencesManager.loggedWithSkip || PreferencesManager.isAutoLoginUser())
            showRegisterDialog(message)
        else action()
    }

    fun setRestrictedClickListener(view: View, message: String?, action: () -> Unit) {
        view.setOnClickListener { requireRegisteredUser(message, action) }
    }

    fun showRegisterDialog(message: String?) {
        // The message goes in as the first argument, so it becomes the dialog's title, and the
        // dialog has no body text.
        showCustomDialog(message, positive = AppController.getStringsMap()["ok"])
    }

    fun showCustomDialog(
        title: String?,
        message: String? = null,
        icon: Int? = null,
        positive: String? = null,
        negative: String? = null,
        positiveClickListener: (() -> Unit)? = null
    ) {
        CustomDialog.newInstance(title, message, icon, positive, negative).also {
            it.positiveClickListener = positiveClickListener
        }.show(requireActivity().supportFragmentManager, "custom_dialog_tag")
    }
}
