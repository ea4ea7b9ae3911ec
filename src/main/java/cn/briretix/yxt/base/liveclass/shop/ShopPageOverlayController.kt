/*
 * Tracks at most one shop overlay, holding the host activity, its back callback and its previous
 * orientation in shared singleton state. show closes any earlier overlay, saves and locks the host
 * orientation, adds the dialog under a fixed tag and registers a back callback. dismiss and the
 * dialog's own dismiss callback both end in cleanupAfterDismiss. Every lookup goes through
 * hostActivity, so after cleanup the controller reports no overlay.
 */
package cn.briretix.yxt.base.liveclass.shop

import android.content.pm.ActivityInfo

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentActivity

import cn.briretix.yxt.util.logger.YXTLog

import kotlin.jvm.JvmStatic

/**
 * 商品页 Dialog 级全屏 overlay 的全局控制器。
 *
 * 不绑定任何特定 Activity 或 Fragment，只要拿到 FragmentActivity 引用就可以弹出商品页。
 */
object ShopPageOverlayController {

    private const val TAG = "ShopPageOverlayController"
    private const val DIALOG_TAG = "shop_page_overlay_dialog"

    /**
     * Strong reference held from show until cleanup; findDialogFragment searches only this
     * activity.
     */
    private var hostActivity: FragmentActivity? = null
    private var backPressedCallback: OnBackPressedCallback? = null
    private var hostSavedOrientation: Int = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

    /**
     * 展示商品页全屏 overlay。
     *
     * @param activity 用于提交 DialogFragment 的宿主 Activity
     * @param url      商品页 URL
     */
    @JvmStatic
    fun show(activity: FragmentActivity, url: String) {
        if (url.isBlank()) {
            YXTLog.w(TAG, "show: url is empty")
            return
        }
        if (activity.isFinishing) {
            YXTLog.w(TAG, "show: activity is finishing")
            return
        }
        // 新请求到达时先关闭旧 overlay，避免 Dialog 叠加。
        dismissInternal()

        // 保存宿主的横竖屏方向，关闭时恢复。
        hostSavedOrientation = activity.requestedOrientation

        // 锁定宿主方向。
        lockHostLandscape(activity)

        // Assigned only after dismissInternal, whose cleanup nulls it and resets the saved
        // orientation; for the same reason the orientation is saved after the old overlay is
        // closed.
        hostActivity = activity
        val dialogFragment = ShopPageOverlayDialogFragment.newInstance(url)
        dialogFragment.onDismissCallback = {
            onDialogDismissed()
        }
        dialogFragment.show(activity.supportFragmentManager, DIALOG_TAG)

        // 注册返回键回调，优先交给 H5 处理。
        val callback = object : OnBackPressedCallback(true) {
            // Active until cleanup removes it; a dialog that reports the press as consumed stays
            // open, otherwise the whole overlay closes.
            override fun handleOnBackPressed() {
                val dialog = findDialogFragment()
                if (dialog != null && dialog.handleBackPressed()) {
                    // H5 已消费返回事件，不关闭页面
                    return
                }
                dismiss()
            }
        }
        // Bound to the activity as lifecycle owner, so the dispatcher also drops it when the
        // activity is destroyed.
        activity.onBackPressedDispatcher.addCallback(activity, callback)
        backPressedCallback = callback
    }

    /**
     * 关闭商品页 overlay。
     */
    @JvmStatic
    fun dismiss() {
        // Cleanup may also run from the dialog's dismiss callback; a second run finds null fields
        // and an UNSPECIFIED saved orientation, so it changes nothing.
        findDialogFragment()?.dismissAllowingStateLoss()
        cleanupAfterDismiss()
    }

    /**
     * 当前是否有商品页 overlay 正在展示。
     */
    @JvmStatic
    fun isShowing(): Boolean {
        return findDialogFragment() != null
    }

    /**
     * Dialog 被关闭后的清理逻辑。
     */
    internal fun onDialogDismissed() {
        cleanupAfterDismiss()
    }

    private fun dismissInternal() {
        findDialogFragment()?.let {
            it.onDismissCallback = {}
            it.dismissAllowingStateLoss()
        }
        cleanupAfterDismiss()
    }

    /**
     * 关闭后的收尾动作：移除回调、恢复方向、清空引用。
     */
    private fun cleanupAfterDismiss() {
        backPressedCallback?.remove()
        backPressedCallback = null

        restoreHostOrientation(hostActivity)

        hostActivity = null
        hostSavedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    private fun findDialogFragment(): ShopPageOverlayDialogFragment? {
        val activity = hostActivity ?: return null
        return activity.supportFragmentManager.findFragmentByTag(DIALOG_TAG)
                as? ShopPageOverlayDialogFragment
    }

    /**
     * 按 ShopPageOrientationHelper 决定的方向锁定宿主。
     */
    private fun lockHostLandscape(activity: FragmentActivity) {
        activity.requestedOrientation = ShopPageOrientationHelper.resolveFromSource(activity)
    }

    /**
     * 商品页关闭后由控制器统一恢复宿主原始方向。
     */
    private fun restoreHostOrientation(activity: FragmentActivity?) {
        // A host that was SCREEN_ORIENTATION_PORTRAIT before show gets portrait back; a host that
        // was UNSPECIFIED gets UNSPECIFIED back.
        if (activity == null || activity.isFinishing) {
            return
        }
        activity.requestedOrientation = hostSavedOrientation
    }
}
