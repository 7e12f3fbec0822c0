/*
 * Tints views with the reseller's buttonColor, parsed by Color.parseColor. With no reseller or no
 * colour it uses the app's default colour. Button backgrounds and indeterminate progress bars
 * share this one lookup.
 */
package com.garrilin.utils

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.garrilin.R
import com.garrilin.models.reseller.BasicReseller

private fun resellerColor(view: View, reseller: BasicReseller?): ColorStateList =
    ColorStateList.valueOf(
        reseller?.buttonColor?.let { Color.parseColor(it) }
            ?: ContextCompat.getColor(view.context, R.color.default_reseller_color)
    )

/** Tints a button or other view with the reseller's colour, or the app's default. */
fun applyDefaultResellerColor(view: View, reseller: BasicReseller?) {
    view.backgroundTintList = resellerColor(view, reseller)
}

fun ProgressBar.applyDefaultResellerColor(reseller: BasicReseller?) {
    indeterminateTintList = resellerColor(this, reseller)
}
