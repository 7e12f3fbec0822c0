/*
 * Collects a six-digit TV code in six one-character fields and sends it to TvCodeViewModel to log
 * in a device. Each field's watcher moves focus forward after a digit and back when the field is
 * emptied. On the first text change, it also tries to fill all six fields from the clipboard. The
 * send button joins the fields into one string for loginDevice, and the tvLoginResult observer
 * shows a success or invalid-code dialog.
 */
package com.garrilin.ui.fragments

import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.ViewModelProvider
import com.garrilin.application.AppController
import com.garrilin.databinding.FragmentTvCodeLoginBinding
import com.garrilin.repositories.ResellerRepository
import com.garrilin.utils.Logger
import com.garrilin.utils.applyDefaultResellerColor
import com.garrilin.viewmodels.TvCodeViewModel

class TvCodeLoginFragment : BaseFragment() {

    private val TAG = "TvCodeLoginFragment"
    private var _binding: FragmentTvCodeLoginBinding? = null
    private val binding get() = _binding!!
    private lateinit var tvCodeViewModel: TvCodeViewModel
    /**
     * Set on the first text change and never reset in this class, so the clipboard is checked once
     * per fragment instance, even if the view is recreated.
     */
    private var alreadyPaste = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentTvCodeLoginBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pads the nav bar down by the top system-bar inset and returns the insets unconsumed so
        // other views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.tvCodeRoot) { _, insets ->
            val statusBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

            binding.tvCodeSettingsNavBar.updatePadding(top = statusBarsInsets.top)
            insets
        }

        // Scoped to this fragment, so the login result lives as long as the fragment, not the
        // activity.
        tvCodeViewModel = ViewModelProvider(this).get(TvCodeViewModel::class.java)

        setBackground(binding.tvCodeRoot, requireContext())
        setOnTextChangedListeners()
        setupButtonClicks()
        setupViewModels()
        applyDefaultResellerColor(binding.tvCodeSendBtn, ResellerRepository.getCachedBasicReseller())
    }

    private fun setupViewModels() {
        tvCodeViewModel.tvLoginResult.observe(viewLifecycleOwner) {
            // true shows the success text and false the invalid-code text; a null value only
            // writes a log line.
            it?.let {token ->
                if (token == true) {
                    showCustomDialog(AppController.stringsMap["successfully_logged_in_on_your_tv"])
                } else {
                    showCustomDialog(AppController.stringsMap["invalid_code"])
                }
            } ?: Logger.log(TAG, "Token null error")
        }
    }

    private fun setupButtonClicks() {
        // The code is read at click time with no length check; empty fields add nothing, so only
        // 1, 2, 3 typed gives "123".
        setRestrictedClickListener(binding.tvCodeSendBtn, AppController.stringsMap["need_to_register_to_login_with_code"]) {

            val code = getCodeFromEditText()
            tvCodeViewModel.loginDevice(code)
        }
    }

    private fun setOnTextChangedListeners() {

        val codeDigits = ArrayList<EditText>()
        codeDigits.add(binding.tvCodeDigit1)
        codeDigits.add(binding.tvCodeDigit2)
        codeDigits.add(binding.tvCodeDigit3)
        codeDigits.add(binding.tvCodeDigit4)
        codeDigits.add(binding.tvCodeDigit5)
        codeDigits.add(binding.tvCodeDigit6)

        // Each watcher captures its own position, which it uses to find the neighbouring field to
        // focus.
        for (position in codeDigits.indices) {
            codeDigits[position].addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                    //Not used
                }
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // Also fires for the setText calls the paste makes itself; alreadyPaste is
                    // already set by then, so the check returns at once.
                    populatePastedText()
                }
                override fun afterTextChanged(s: Editable) {
                    if (s.toString().isNotEmpty()) {
                        // The last field has no next field. Only the first character is checked,
                        // so typing 7 into field 3 moves focus to field 4, while a letter leaves
                        // focus where it is.
                        if (position != codeDigits.size - 1) {
                            val numericChar = s.toString().toCharArray()[0]
                            if (numericChar.isDigit()) {
                                codeDigits[position + 1].requestFocus()
                            }
                        }
                    } else {
                        // An emptied field sends focus back one place; the first field keeps
                        // focus.
                        if (position - 1 >= 0) {
                            codeDigits[position - 1].requestFocus()
                        }
                    }
                }
            })
        }
    }

    private fun populatePastedText() {
        val clipboardManager = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        if (!clipboardManager.hasPrimaryClip() || alreadyPaste){
            return
        }
        // Set before any setText call, so the watchers that those calls trigger cannot start a
        // second paste.
        alreadyPaste = true
        // Not null here, because hasPrimaryClip returned true just above.
        val dataClip = clipboardManager.primaryClip!!
        // Only the first clip item is read; non-text clips give null text and are skipped.
        val code = dataClip.getItemAt(0)
        code.text?.let { content ->
            // Only a six-digit code is pasted; other text leaves the fields as typed.
            if (content.length == 6 && content.all { it.isDigit() }){
                // For "482913", field 1 gets 4 and field 6 gets 3. Each setText fires that field's
                // watcher, which moves focus forward, so focus ends on field 6.
                for (position in 0 until content.length){
                    when(position){
                        0 -> binding.tvCodeDigit1.setText(content[position].toString())
                        1 -> binding.tvCodeDigit2.setText(content[position].toString())
                        2 -> binding.tvCodeDigit3.setText(content[position].toString())
                        3 -> binding.tvCodeDigit4.setText(content[position].toString())
                        4 -> binding.tvCodeDigit5.setText(content[position].toString())
                        5 -> binding.tvCodeDigit6.setText(content[position].toString())
                    }
                }
            }
        }


    }

    /**
     * Joins the six fields in order; it does not check that each field is filled or holds a digit.
     */
    private fun getCodeFromEditText() : String {
        return (binding.tvCodeDigit1.text.toString() + binding.tvCodeDigit2.text.toString()
                + binding.tvCodeDigit3.text.toString() + binding.tvCodeDigit4.text.toString()
                + binding.tvCodeDigit5.text.toString() + binding.tvCodeDigit6.text.toString())
    }

    /**
     * Fills the labels from AppController.stringsMap by key.
     */
    override fun populateTexts() {
        binding.tvCodeEnterTv.text = AppController.stringsMap["enter_tv_code"]
        binding.tvCodeSendBtn.text = AppController.stringsMap["send"]
        binding.tvCodeBottomTv.text = AppController.stringsMap["tv_code_expires"]
        binding.tvCodeSettingsNavBar.setText(AppController.stringsMap["tv_code"])
    }
}
