/*
 * Shows the result of buildSegmentLogs in a scrollable text view, with a clear button and a
 * scroll-to-bottom button. onViewCreated shows the progress bar through the activity-scoped
 * MainViewModel, then starts the read. A view-lifecycle coroutine runs the read on the IO
 * dispatcher and, back on the main thread, hides the bar and fills the text. onDestroyView hides
 * the bar as well, so it is cleared whether or not the read finished.
 */
package com.garrilin.ui.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.garrilin.analytics.segment.SegmentDebugger
import com.garrilin.databinding.FragmentSegmentFileReaderBinding
import com.garrilin.viewmodels.MainViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SegmentFileReaderFragment : BaseFragment() {

    private var _binding: FragmentSegmentFileReaderBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; using it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!
    private lateinit var mainViewModel: MainViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSegmentFileReaderBinding.inflate(inflater, container, false)
        return binding.root

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the activity, so the progress bar state is shared with anything else that gets
        // MainViewModel from the same activity.
        mainViewModel = ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
        mainViewModel.showProgressBar(true)

        setButtonsClicks()
        readSegmentLogs()
        setBackground(binding.segmentRoot, requireContext())
    }

    private fun setButtonsClicks() {
        binding.segmentBtnClear.setOnClickListener {
            // Clears the stored logs and the shown text together so the screen does not keep logs
            // that are gone.
            SegmentDebugger.clearSegmentLogs()
            binding.segmentText.text = ""
        }

        binding.segmentBtnScroll.setOnClickListener {
            // Posted to the main looper instead of run at once, so the scroll runs after work
            // already queued there, such as a pending layout of the text.
            Handler(Looper.getMainLooper()).postDelayed({
                binding.segmentScroll.fullScroll(View.FOCUS_DOWN)
            }, 1)
        }
    }

    private fun readSegmentLogs() {
        // Tied to the view, so leaving the screen cancels the read before it can touch the binding.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {

            val builder = withContext(Dispatchers.IO) {
                buildSegmentLogs(this@SegmentFileReaderFragment)
            }

            // Hides the progress bar shown in onViewCreated once the logs are ready; onDestroyView
            // hides it when the read is cancelled.
            mainViewModel.showProgressBar(false)

            binding.segmentText.text = builder.toString()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mainViewModel.showProgressBar(false)
        // Dropped after the bar is hidden so a late click or callback cannot reach a view that no
        // longer exists.
        _binding = null
    }

    override fun populateTexts() {
        // no-op
    }

}
