/*
 * Shared steps for the Robolectric tests. startHost grants INTERNET and starts BackendStandIn;
 * call it before launchMain so the activity's first requests reach the backend. launchMain then
 * builds a fully set-up MainActivity, and waitUntil pumps the main looper while answers arrive.
 * dialogTitle reads back the shown CustomDialog's title.
 */
package com.garrilin

import android.Manifest
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.garrilin.models.community.CommentsInfo
import com.garrilin.standin.BackendStandIn
import com.garrilin.ui.activities.MainActivity
import com.garrilin.ui.dialogs.CustomDialog
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Grants INTERNET as an install would and starts the backend stand-in at the app's base URL. */
fun startHost(): Application {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.INTERNET)
    BackendStandIn.start(app.getString(R.string.api_base_url))
    return app
}

fun launchMain(info: CommentsInfo?): MainActivity {
    val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
    if (info != null) intent.putExtra("comments_info", info)
    // setup() moves the activity through create, start and resume until it is visible. The
    // community tab is already selected when this returns.
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
}

/** Runs the main looper until [condition] holds, while the backend answers on other threads. */
fun waitUntil(condition: () -> Boolean) {
    // 200 rounds with a 25 ms sleep each allow about five seconds, plus looper work, before the
    // AssertionError.
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(25)
    }
    throw AssertionError("condition not met in time")
}

fun dialogTitle(activity: FragmentActivity): String? =
    (activity.supportFragmentManager.findFragmentByTag("custom_dialog_tag") as CustomDialog?)
        ?.requireArguments()?.getString("title")
