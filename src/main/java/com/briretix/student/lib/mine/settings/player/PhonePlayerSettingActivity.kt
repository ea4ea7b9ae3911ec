/*
 * Shows the phone version of the player settings screen as a full activity, reusing the tablet
 * fragment's layout and wiring. All setup happens in onCreate in a fixed order: inflate the
 * layout, get a view model scoped to this activity, hook up the switches, then observe and load.
 */
package com.briretix.student.lib.mine.settings.player

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import cn.briretix.yxt.base.base.BaseWebViewActivity
import cn.briretix.yxt.base.viewmodel.PlayerSettingViewModel
import cn.briretix.yxt.util.ext.observe
import cn.briretix.yxt.util.sp.SpUtil
import com.briretix.student.lib.databinding.FragmentSettingPlayerBinding

class PhonePlayerSettingActivity : BaseWebViewActivity() {
    private lateinit var playerSettingViewModel: PlayerSettingViewModel
    private lateinit var binding: FragmentSettingPlayerBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FragmentSettingPlayerBinding.inflate(layoutInflater)
        playerSettingViewModel = ViewModelProvider(this).get(PlayerSettingViewModel::class.java)
        setContentView(binding.root)
        // INVISIBLE rather than GONE, so the hidden label still takes up its space in the layout.
        binding.tvBack.visibility = View.INVISIBLE
        binding.switchPlayBackground.setOnCheckedChangeListener { _, isChecked ->
            SpUtil.setPlayBackgroundSwitch(isChecked)
        }
        binding.switchScreenshotNewMode.setOnCheckedChangeListener { _, isChecked ->
            playerSettingViewModel.setScreenshotNewMode(isChecked)
        }
        binding.rlBack.setOnClickListener {
            finish()
        }
        observeLiveData()
        // The observers were registered on the line before, so the values loaded here reach the
        // switches. Each loaded value that changes a switch's checked state also passes through
        // that switch's listener above.
        playerSettingViewModel.getPlayBackgroundSwitch()
        playerSettingViewModel.refreshScreenshotMode(this)
    }

    private fun observeLiveData() {
        observe(this, playerSettingViewModel.playBackgroundLiveData, ::handlePlayBackgroundSwitch)
        observe(this, playerSettingViewModel.screenshotNewModeLiveData, ::handleScreenshotNewMode)
    }

    private fun handlePlayBackgroundSwitch(isOpen: Boolean) {
        binding.switchPlayBackground.isChecked = isOpen
    }

    private fun handleScreenshotNewMode(isOpen: Boolean) {
        binding.switchScreenshotNewMode.isChecked = isOpen
    }
}
