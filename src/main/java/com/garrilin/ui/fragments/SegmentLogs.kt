/*
 * Copies the Segment debugger's log file line by line into a builder, ending each line with a
 * newline. A missing file gives an empty builder.
 */
package com.garrilin.ui.fragments

import androidx.fragment.app.Fragment
import com.garrilin.analytics.segment.SegmentDebugger

/** Reads the Segment event log into the text the logs screen shows. */
fun buildSegmentLogs(fragment: Fragment): StringBuilder {
    val file = SegmentDebugger.logFile(fragment.requireContext())
    val builder = StringBuilder()
    if (file.exists()) file.forEachLine { builder.appendLine(it) }
    return builder
}
