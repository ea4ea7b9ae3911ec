/*
 * Shows the tablet panel of player settings, with one switch for background playback and one for
 * the new screenshot mode. A tap on a switch stores the new value, and the view model's live data
 * pushes stored values back onto the switches. onViewCreated hooks up the switches, registers the
 * observers and only then asks the view model to load, so the first loaded values reach the
 * switches.
 */
package com.briretix.student.lib.mine.settings.player

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import cn.briretix.yxt.base.base.BaseWebViewFragment
import cn.briretix.yxt.base.viewmodel.PlayerSettingViewModel
import cn.briretix.yxt.util.ext.observe
import cn.briretix.yxt.util.sp.SpUtil
import com.briretix.student.lib.databinding.FragmentSettingPlayerBinding
import com.briretix.student.lib.mine.BackInter

class PadPlayerSettingFragment(val backInter: BackInter? = null) : BaseWebViewFragment() {
    private lateinit var playerSettingViewModel: PlayerSettingViewModel
    private lateinit var binding: FragmentSettingPlayerBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to requireActivity() rather than to this fragment, so it
        // outlives the fragment and the hosting activity shares the same instance.
        playerSettingViewModel = ViewModelProvider(this.requireActivity()).get(PlayerSettingViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentSettingPlayerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Background playback is written straight to SpUtil rather than through the view model.
        // When the observer sets isChecked and that changes the state, this listener also fires
        // and stores the value that was just loaded.
        binding.switchPlayBackground.setOnCheckedChangeListener { _, isChecked ->
            SpUtil.setPlayBackgroundSwitch(isChecked)
        }
        binding.switchScreenshotNewMode.setOnCheckedChangeListener { _, isChecked ->
            playerSettingViewModel.setScreenshotNewMode(isChecked)
        }
        binding.rlBack.setOnClickListener {
            // If backInter is null, the tap does nothing.
            backInter?.back()
        }
        observeLiveData()
        playerSettingViewModel.getPlayBackgroundSwitch()
        playerSettingViewModel.refreshScreenshotMode(this.requireActivity())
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
