/*
 * Checks the TV code tab of MainActivity for a signed-in profile. The send button takes the saved
 * reseller's button colour. The first keystroke pastes a six-digit clipboard code across the six
 * fields, and emptying a field moves focus back one. A send logs the TV in for that profile in
 * BackendStandIn, and a second send of the same code is reported as invalid. A guest, marked by
 * loggedWithSkip, is asked to register instead.
 */
package com.garrilin.ui.fragments

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.widget.Button
import android.widget.EditText
import com.garrilin.R
import com.garrilin.application.AppController
import com.garrilin.dialogTitle
import com.garrilin.launchMain
import com.garrilin.models.reseller.BasicReseller
import com.garrilin.standin.BackendStandIn
import com.garrilin.standin.SignInStandIn
import com.garrilin.startHost
import com.garrilin.utils.PreferencesManager
import com.garrilin.waitUntil
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TvCodeLoginFragmentTest {

    @After
    fun stopBackend() = BackendStandIn.stop()

    @Test
    fun pastedCodeLogsTheTvInOnceAndGuestsAreAskedToRegister() {
        val app = startHost()
        SignInStandIn.signIn("p1")
        // "#FF0000" is why the expected tint below is Color.RED.
        PreferencesManager.saveBasicReseller(BasicReseller(buttonColor = "#FF0000"))
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText("code", "482913"))
        val activity = launchMain(null)
        activity.findViewById<BottomNavigationView>(R.id.main_bottom_navigation).selectedItemId = R.id.nav_action_tv_code
        // The tab's fragment attaches after the navigation change, so the digit fields may not
        // exist until a later looper pass.
        waitUntil { activity.findViewById<EditText>(R.id.tv_code_digit_1) != null }
        val digits = listOf(
            R.id.tv_code_digit_1, R.id.tv_code_digit_2, R.id.tv_code_digit_3,
            R.id.tv_code_digit_4, R.id.tv_code_digit_5, R.id.tv_code_digit_6
        ).map { activity.findViewById<EditText>(it) }
        val send = activity.findViewById<Button>(R.id.tv_code_send_btn)
        assertEquals(Color.RED, send.backgroundTintList!!.defaultColor)

        // The first keystroke reads the clipboard once and fills all six fields.
        digits[0].setText("4")
        // Typing only "4" yields all six digits, 4-8-2-9-1-3, taken from the clipboard rather than
        // typed.
        assertEquals("482913", digits.joinToString("") { it.text })
        digits[5].setText("")
        // Emptying the sixth field sends focus back to the fifth.
        assertTrue(digits[4].isFocused)
        // Puts the last digit back, so the full code 482913 is sent.
        digits[5].setText("3")

        send.performClick()
        waitUntil { dialogTitle(activity) == AppController.stringsMap["successfully_logged_in_on_your_tv"] }
        // usedTvCodes maps each used code to the profile that used it.
        assertEquals("p1", BackendStandIn.usedTvCodes["482913"])

        // The same code sent again is refused, so a code works once.
        send.performClick()
        waitUntil { dialogTitle(activity) == AppController.stringsMap["invalid_code"] }

        // Turns the session into a guest one with the code still entered; the prompt asks the
        // guest to register.
        PreferencesManager.loggedWithSkip = true
        send.performClick()
        waitUntil { dialogTitle(activity) == AppController.stringsMap["need_to_register_to_login_with_code"] }
    }
}
