/*
 * Appends one line per event to segment_logs.txt in the app's private files directory, and can
 * empty that file. SegmentEvents.track writes through logEvent right after each send.
 */
package com.garrilin.analytics.segment

import android.content.Context
import com.garrilin.application.AppController
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Keeps a readable log of every Segment event the app sends, one line each, in the app's files. */
object SegmentDebugger {

    fun logFile(context: Context): File = File(context.filesDir, "segment_logs.txt")

    @Synchronized
    fun logEvent(name: String, properties: Map<String, Any?>) {
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
        // Each line is the time, the event name, then the map's toString. appendText creates the
        // file on first use.
        logFile(AppController.mInstance).appendText("$time $name $properties\n")
    }

    @Synchronized
    fun clearSegmentLogs() {
        logFile(AppController.mInstance).writeText("")
    }
}
