/*
 * A bottom sheet that takes a free-text reason and sends a report. The report is built from the
 * fragment's arguments and the current profile id. newInstance stores the object id, type,
 * optional parent id and analytics info. sendReport reads them back when Send is pressed. The call
 * runs on the IO dispatcher within the fragment's lifecycleScope, so it is cancelled if the
 * fragment is destroyed. On success the sheet optionally logs the event, shows a toast and
 * dismisses itself. On failure it shows an error toast and stays open, so the user can send again.
 */
package com.garrilin.ui.fragments.stories.actions.report

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.garrilin.R
import com.garrilin.analytics.segment.SegmentEvents
import com.garrilin.api.RetrofitManager
import com.garrilin.application.AppController
import com.garrilin.models.community.CommentAnalyticsInfo
import com.garrilin.models.report.ReportRequest
import com.garrilin.utils.UserUtil
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Asks for a reason and reports the object (e.g. a community comment) to the backend. */
class ReportBottomSheetFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_report_bottom_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val strings = AppController.getStringsMap()
        val reasonEt = view.findViewById<EditText>(R.id.report_reason_et)
        view.findViewById<TextView>(R.id.report_title_tv).text = strings["report"]
        reasonEt.hint = strings["report_reason_hint"]
        view.findViewById<Button>(R.id.report_send_btn).apply {
            text = strings["send"]
            setOnClickListener {
                val reason = reasonEt.text.toString()
                // An empty reason does nothing: no request and no message. Text of only spaces is
                // not empty and is sent.
                if (reason.isNotEmpty()) sendReport(reason)
            }
        }
    }

    private fun sendReport(reason: String) {
        val args = requireArguments()
        // object_id and object_type must be present. newInstance always stores them from non-null
        // parameters, and !! throws if they are missing.
        val request = ReportRequest(
            args.getString("object_id")!!,
            args.getString("object_type")!!,
            reason,
            UserUtil.getUserProfileId(),
            args.getString("parent_id")
        )
        @Suppress("DEPRECATION")
        val analyticsInfo = args.getSerializable("analytics_info") as CommentAnalyticsInfo?
        lifecycleScope.launch {
            // No answer counts as a failure.
            val sent = withContext(Dispatchers.IO) {
                // isSuccessful is false for any status outside 200–299, so a refused report ends
                // in the same error toast as a thrown exception.
                runCatching {
                    RetrofitManager.getInstance().apiAuthInterface.reportObject(request).isSuccessful
                }.getOrDefault(false)
            }
            if (sent) {
                // With null analytics info the report still counts as sent; only the Segment event
                // is skipped.
                analyticsInfo?.let { SegmentEvents.communityCommentEvent("Community Comment Reported", it) }
                Toast.makeText(requireContext(), AppController.getStringsMap()["report_sent"], Toast.LENGTH_SHORT).show()
                dismiss()
            } else Toast.makeText(requireContext(), AppController.getStringsMap()["something_went_wrong"], Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        fun newInstance(objectId: String, objectType: String, parentId: String?, analyticsInfo: CommentAnalyticsInfo?) =
            ReportBottomSheetFragment().apply {
                arguments = Bundle().apply {
                    putString("object_id", objectId)
                    putString("object_type", objectType)
                    putString("parent_id", parentId)
                    putSerializable("analytics_info", analyticsInfo)
                }
            }
    }
}
