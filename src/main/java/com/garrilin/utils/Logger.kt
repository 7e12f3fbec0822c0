/*
 * Writes debug-level Logcat messages; Java can call it as Logger.log.
 */
package com.garrilin.utils

import android.util.Log

object Logger {
    @JvmStatic
    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
