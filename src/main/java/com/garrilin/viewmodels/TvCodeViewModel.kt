/*
 * Sends a code shown on a TV to the backend for the current account profile. It posts the
 * three-way outcome to tvLoginResult. The profile id is read on the caller's thread before the IO
 * coroutine starts. The call runs in viewModelScope, so it stops when the view model is cleared.
 */
package com.garrilin.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garrilin.api.RetrofitManager
import com.garrilin.utils.UserUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TvCodeViewModel : ViewModel() {

    /** true when the backend accepted the code, false when it refused it, null when it did not answer. */
    val tvLoginResult = MutableLiveData<Boolean?>()

    /** Logs the TV showing [code] in with the current account profile. */
    fun loginDevice(code: String) {
        val profileId = UserUtil.accountProfileId
        viewModelScope.launch(Dispatchers.IO) {
            tvLoginResult.postValue(
                try {
                    RetrofitManager.getInstance().apiAuthInterface.loginDevice(code, profileId).isSuccessful
                } catch (e: Exception) {
                    null
                }
            )
        }
    }
}
