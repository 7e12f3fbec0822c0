/*
 * Hosts the bottom-navigation screens in one fragment container and shows a progress bar driven by
 * MainViewModel's progressBarVisible. Selecting a tab first writes the item id, as text, into
 * navigationTab and then replaces the container's fragment. A fresh start selects the community
 * tab in code, which runs the same listener. After recreation the fragment manager restores the
 * fragment that was shown.
 */
package com.garrilin.ui.activities

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.garrilin.R
import com.garrilin.models.community.CommentsInfo
import com.garrilin.ui.fragments.SegmentFileReaderFragment
import com.garrilin.ui.fragments.TvCodeLoginFragment
import com.garrilin.ui.fragments.community.CommunityCommentsFragment
import com.garrilin.viewmodels.MainViewModel
import com.google.android.material.bottomnavigation.BottomNavigationView

class MainActivity : AppCompatActivity() {

    private lateinit var mainViewModel: MainViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        mainViewModel = ViewModelProvider(this)[MainViewModel::class.java]

        val progressBar = findViewById<ProgressBar>(R.id.main_progress_bar)
        mainViewModel.progressBarVisible.observe(this) {
            progressBar.visibility = if (it) View.VISIBLE else View.GONE
        }

        val navigation = findViewById<BottomNavigationView>(R.id.main_bottom_navigation)
        navigation.setOnItemSelectedListener { item ->
            // The open screen hears of the new tab before it is replaced.
            mainViewModel.navigationTab.value = item.itemId.toString()
            showScreen(item.itemId)
            true
        }
        // Setting selectedItemId fires the listener above, so the first screen goes through
        // showScreen just like a tap. Skipping it on restore keeps the restored fragment instead
        // of replacing it with a new one.
        if (savedInstanceState == null) navigation.selectedItemId = R.id.nav_action_community
    }

    private fun showScreen(itemId: Int) {
        val fragment = when (itemId) {
            // Every visit to this tab builds a new fragment from the same intent extra, or from an
            // empty CommentsInfo when there is none.
            R.id.nav_action_community -> CommunityCommentsFragment.newInstance(
                // A notification or topic list hands the subtopic in the launch intent.
                @Suppress("DEPRECATION")
                intent.getSerializableExtra("comments_info") as CommentsInfo? ?: CommentsInfo()
            )
            R.id.nav_action_tv_code -> TvCodeLoginFragment()
            else -> SegmentFileReaderFragment()
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.main_fragment_container, fragment)
            .commit()
    }
}
