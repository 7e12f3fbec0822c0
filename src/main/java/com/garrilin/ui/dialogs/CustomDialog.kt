/*
 * Builds an AlertDialog from texts that newInstance puts into the fragment's arguments, so they
 * survive the fragment being recreated. The positive callback is only a property of this instance,
 * so a dialog recreated by the system has none and its positive button just closes it.
 */
package com.garrilin.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.garrilin.application.AppController

/** The app's message dialog: a title, an optional message and icon, and one or two buttons. */
class CustomDialog : DialogFragment() {

    var positiveClickListener: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(args.getString("title"))
            .setMessage(args.getString("message"))
            .setPositiveButton(args.getString("positive") ?: AppController.getStringsMap()["ok"]) { _, _ ->
                positiveClickListener?.invoke()
            }
        // newInstance stores 0 for a null icon, so 0 here means the dialog has no icon.
        if (args.getInt("icon") != 0) builder.setIcon(args.getInt("icon"))
        // The negative button gets no listener: pressing it only dismisses the dialog.
        args.getString("negative")?.let { builder.setNegativeButton(it, null) }
        return builder.create()
    }

    companion object {
        fun newInstance(title: String?, message: String?, icon: Int?, positive: String?, negative: String?) =
            CustomDialog().apply {
                arguments = Bundle().apply {
                    putString("title", title)
                    putString("message", message)
                    putInt("icon", icon ?: 0)
                    putString("positive", positive)
                    putString("negative", negative)
                }
            }
    }
}
