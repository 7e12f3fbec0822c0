/*
 * Holds state shared with MainActivity: the selected tab, community screen switches and progress
 * bar visibility, which the activity observes.
 */
package com.garrilin.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class MainViewModel : ViewModel() {
    /** The selected bottom navigation item's id, as text. */
    val navigationTab = MutableLiveData<String>()

    /** True when the community screen is left for settings or search, false when it comes back. */
    val onCommunityScreenSwitch = MutableLiveData<Boolean>()

    val progressBarVisible = MutableLiveData<Boolean>()

    fun showProgressBar(show: Boolean) {
        // This sets value rather than calling postValue, so it must be called on the main thread.
        progressBarVisible.value = show
    }
}
