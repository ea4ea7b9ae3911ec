/*
 * Shows a centered dialog that invites the user to an audio or video live connection, or lets them
 * ask for one, with a camera preview for video. The inputs arrive as a BundleData under the "data"
 * argument. onViewCreated copies them into fields, fits the texts and visible areas to the type
 * and the apply flag, and wires the controls. Agree and refuse both dismiss the dialog and then
 * call onAgree with three values: whether the user agreed, whether the camera is on, and whether
 * the back camera is chosen. The camera switch and the lens choice are saved through SpUtil, so
 * the next dialog starts the same way. Any preview start goes through checkPermission before
 * startCamera binds CameraX.
 */
package com.briretix.student.lib.liveclass.fastlive.view

import android.graphics.Outline
import android.graphics.Rect
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Parcel
import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import cn.briretix.yxt.commonui.util.screen.ScreenUtils
import cn.briretix.yxt.commonui.util.view.ViewUtil
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.sp.SpUtil
import cn.briretix.yxt.util.system.DeviceUtil
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.briretix.student.lib.R
import com.briretix.student.lib.databinding.LayoutLiveConnectDialogBinding
import com.briretix.student.lib.liveclass.fastlive.util.FastLiveUtil

class LiveConnectDialog : AppCompatDialogFragment() {
    companion object {
        val TAG: String = LiveConnectDialog::class.java.simpleName
        val CAMERA_SELECTOR_TYPE = "CameraSelectorType"
        val IS_CAMERA_OPEN = "isCameraOpen"

        /**
         * This overload takes leftTime before onAgree, while BundleData takes them the other way
         * round, so positional callers must follow this order.
         */
        fun newInstance(type: LiveConnectType, leftTime: Long? = null, onAgree: (Boolean, Boolean, Boolean) -> Unit, isApply: Boolean = false): LiveConnectDialog {
            return newInstance(BundleData(type, onAgree, leftTime, isApply))
        }

        fun newInstance(data: BundleData): LiveConnectDialog {
            val dialog = LiveConnectDialog()
            dialog.arguments = Bundle().apply {
                // This key must match the one read back in onViewCreated.
                putParcelable("data", data)
            }
            return dialog
        }
    }

    /**
     * Holds the dialog's inputs, including onAgree as an in-memory function value; writeToParcel
     * writes only type, leftTime and isApply.
     */
    data class BundleData(
        val type: LiveConnectType,
        val onAgree: (Boolean, Boolean, Boolean) -> Unit,
        val leftTime: Long? = null,
        val isApply: Boolean = false
    ) : Parcelable {
        // The callback cannot be restored from a parcel: a restored dialog's answer only closes it
        constructor(parcel: Parcel) : this(LiveConnectType.values()[parcel.readInt()], { _, _, _ -> }, parcel.readValue(Long::class.java.classLoader) as Long?, parcel.readByte() != 0.toByte())

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(type.ordinal)
            parcel.writeValue(leftTime)
            parcel.writeByte(if (isApply) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<BundleData> {
            override fun createFromParcel(parcel: Parcel): BundleData {
                return BundleData(parcel)
            }

            override fun newArray(size: Int): Array<BundleData?> {
                return arrayOfNulls(size)
            }
        }
    }

    lateinit var binding: LayoutLiveConnectDialogBinding
    private lateinit var type: LiveConnectType
    private lateinit var onAgree: (Boolean, Boolean, Boolean) -> Unit
    private var leftTime: Long? = null
    /**
     * A stored 0 means the front camera and any other value the back one. The default of 0 picks
     * the front camera, and switchCamera writes 0 or 1 to match.
     */
    private var cameraSelector = if (SpUtil.getIntBriretix(CAMERA_SELECTOR_TYPE, 0) == 0) CameraSelector.DEFAULT_FRONT_CAMERA else CameraSelector.DEFAULT_BACK_CAMERA
    /**
     * The camera switch starts on when nothing has been saved yet.
     */
    private var isCameraOpen = SpUtil.getBoolenBriretix(IS_CAMERA_OPEN, true)
    private var countDownTimer: CountDownTimer? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private var isApply: Boolean = false

    enum class LiveConnectType {
        Video,
        Audio,
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = LayoutLiveConnectDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (arguments?.getParcelable<BundleData>("data") as BundleData).let {
            type = it.type
            onAgree = it.onAgree
            leftTime = it.leftTime
            isApply = it.isApply
        }

        when (type) {
            LiveConnectType.Audio -> {
                //音频连麦
                binding.rlCameraSwitchArea.visibility = View.GONE
                binding.rlPreviewArea.visibility = View.GONE

                // Apply mode changes only the title and button texts. For both types, the
                // visibility of the camera areas depends only on the type.
                if (isApply) {
                    binding.tvTitle.text = getString(R.string.apply_for_connecting)
                    binding.tvRefuse.text = getString(R.string.commonui_cancel)
                    binding.tvAgree.text = getString(R.string.apply)
                }
            }
            LiveConnectType.Video -> {
                //视频连麦
                binding.rlCameraSwitchArea.visibility = View.VISIBLE
                binding.rlPreviewArea.visibility = View.VISIBLE
                if (isApply) {
                    binding.tvTitle.text = getString(R.string.apply_for_connecting)
                    binding.tvRefuse.text = getString(R.string.commonui_cancel)
                    binding.tvAgree.text = getString(R.string.apply)
                }
            }
        }
        // The first argument tells agree from refuse. The other two come from isCameraTurnedOn and
        // isBackCamera, and both are false for audio.
        binding.tvAgree.setOnClickListener {
            dismiss()
            onAgree(true, isCameraTurnedOn(), isBackCamera())
        }
        binding.tvRefuse.setOnClickListener {
            dismiss()
            onAgree(false, isCameraTurnedOn(), isBackCamera())
        }
        // For audio, changes are ignored and nothing is saved. For video, switching on asks for
        // permission before the preview starts and switching off unbinds the camera. The new value
        // is saved whatever the permission outcome.
        binding.scOpenCamera.setOnCheckedChangeListener { buttonView, isChecked ->
            if (type == LiveConnectType.Audio) return@setOnCheckedChangeListener
            if (isChecked) checkPermission()
            else closeCamera()
            SpUtil.saveBoolenApplyBriretix(IS_CAMERA_OPEN, isChecked)
        }
        binding.ivSwitchCamera.setOnClickListener { switchCamera() }

        // With a leftTime of 30000 ms, the dialog dismisses itself after 30 s without calling
        // onAgree. The one-second ticks do nothing, and a null leftTime means no timeout.
        leftTime?.let {
            countDownTimer = object : CountDownTimer(it, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                }

                override fun onFinish() {
                    dismissAllowingStateLoss()
                }
            }.start()
        }

        //ui初始化
        binding.scOpenCamera.isChecked = isCameraOpen
        // The preview starts at open only for video with the saved switch state on.
        if (type == LiveConnectType.Video && isCameraOpen) checkPermission()

        //轮廓圆角化
        val outline = Outline()
        val w = binding.pvCameraPreview.width
        val h = binding.pvCameraPreview.height
        outline.setRoundRect(Rect(0, 0, w, h), 8 * resources.displayMetrics.density)
        val outlineProvider: ViewOutlineProvider = binding.pvCameraPreview.outlineProvider
        outlineProvider.getOutline(binding.pvCameraPreview, outline)
        binding.pvCameraPreview.outlineProvider = outlineProvider
        binding.pvCameraPreview.clipToOutline = true

        initDialog()
    }

    /**
     * The width is 343 dp on tablets and in landscape. Otherwise it is the screen width minus 32
     * dp, for example 1080 − 96 = 984 px at density 3. The height wraps the content.
     */
    fun initDialog() {
        if (DeviceUtil.isPad()) {
            dialog?.window?.setLayout(ViewUtil.dp2px(context, 343f), ViewGroup.LayoutParams.WRAP_CONTENT)
        } else {
            if (FastLiveUtil.isLandscape(context)) {
                dialog?.window?.setLayout(ViewUtil.dp2px(context, 343f), ViewGroup.LayoutParams.WRAP_CONTENT)
            } else {
                dialog?.window?.setLayout((ScreenUtils.getScreenWidthPixels(requireContext()) - ViewUtil.dp2px(requireContext(), 32f)), ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
        dialog?.window?.setBackgroundDrawableResource(com.briretix.student.lib.R.drawable.bg_radius_12dp_bg_container)
        dialog?.window?.setGravity(Gravity.CENTER)
        // Clearing the decor padding lets the content fill the rounded background.
        dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
    }

    /**
     * 相机是否开启
     */
    fun isCameraTurnedOn() = if (type == LiveConnectType.Audio) false else binding.scOpenCamera.isChecked


    /**
     * 是否为后置摄像头
     */
    fun isBackCamera() = if (type == LiveConnectType.Audio) false else cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA

    override fun onResume() {
        super.onResume()

    }

    /**
     * 检查相机权限
     */
    fun checkPermission() {
        // Both the switch and switchCamera start the preview only through here. startCamera runs
        // only when every requested permission is granted.
        XXPermissions.with(this)
            .permission(Permission.CAMERA)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                    if (allGranted) {
                        startCamera()
                    }
                }
            })
    }

    /**
     * 开启相机
     */
    fun startCamera() {
        // These two areas are shown one at a time; closeCamera reverses them.
        binding.rlCloseCameraArea.visibility = View.GONE
        binding.rlOpenCameraArea.visibility = View.VISIBLE

        // COMPATIBLE makes PreviewView render through a TextureView, which follows view clipping
        // such as the rounded outline.
        binding.pvCameraPreview.implementationMode = PreviewView.ImplementationMode.COMPATIBLE

        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())
        // The listener runs on the main executor because CameraX needs bindToLifecycle on the main
        // thread, and it touches views.
        cameraProviderFuture.addListener(Runnable {
            cameraProvider = cameraProviderFuture.get()
            val preview = Preview.Builder()
                .build()
                .also {
                    it.setSurfaceProvider(binding.pvCameraPreview.surfaceProvider)
                }

            try {
                // Unbind use cases before rebinding
                cameraProvider?.unbindAll()
                // Bind use cases to camera
                cameraProvider?.bindToLifecycle(
                    this, cameraSelector, preview)
            } catch (exc: Exception) {
                // Failures, such as a device without the chosen lens, are only logged, and the
                // open-camera area stays visible.
                YXTLog.e(TAG, "Use case binding failed:$exc")
            }
        }, ContextCompat.getMainExecutor(requireContext()))
    }

    /**
     * 关闭相机
     */
    fun closeCamera() {
        // cameraProvider stays null until startCamera's listener has run, so closing before then
        // only swaps the areas.
        cameraProvider?.unbindAll()
        binding.rlOpenCameraArea.visibility = View.GONE
        binding.rlCloseCameraArea.visibility = View.VISIBLE
    }

    /**
     * 重新开启相机，切换镜头
     */
    fun switchCamera() {
        // Toggles the lens and saves 0 for front or 1 for back, matching how cameraSelector is
        // first read. The new selector takes effect when checkPermission leads to startCamera
        // rebinding.
        if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
            SpUtil.saveIntApplyBriretix(CAMERA_SELECTOR_TYPE, 0)
            cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA
        } else {
            SpUtil.saveIntApplyBriretix(CAMERA_SELECTOR_TYPE, 1)
            cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
        }
        checkPermission()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling stops the timer from calling dismiss after the view is gone.
        countDownTimer?.cancel()
    }
}
