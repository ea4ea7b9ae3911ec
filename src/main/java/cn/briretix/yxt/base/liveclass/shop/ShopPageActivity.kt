/*
 * Shows a shop web page in a full-screen, transparent, landscape-locked activity that closes on
 * taps outside the panel, on the close button or on back. onCreate reads the target orientation
 * and the URL from the intent, sets up the window and layout, then adds or re-finds the
 * ShopPageFragment that hosts the WebView. Every orientation change goes through
 * applyTargetOrientation, which on API 26 with a translucent theme uses ActivityUtil instead of
 * requestedOrientation. Back presses ask the fragment first.
 */
package cn.briretix.yxt.base.liveclass.shop

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewOutlineProvider
import android.view.WindowManager
import android.widget.FrameLayout

import cn.briretix.yxt.base.R
import cn.briretix.yxt.base.base.BaseWebViewActivity
import cn.briretix.yxt.base.util.ScreenUtil
import cn.briretix.yxt.util.activity.ActivityUtil
import cn.briretix.yxt.util.logger.YXTLog

/**
 * 全屏商品购买页 Activity。
 *
 * 本身只提供关闭入口与 WebView 容器，WebView 由 [ShopPageFragment] 承载。
 */
class ShopPageActivity : BaseWebViewActivity() {

    companion object {
        private const val TAG = "ShopPageActivity"
    }

    /**
     * Null when the URL was empty, or when a restored fragment in the content slot is of another
     * type; onBackPressed then goes straight to the default handling.
     */
    private var shopPageFragment: ShopPageFragment? = null
    private var targetOrientation: Int = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    /**
     * Lazy, so the first read in onCreate, before super.onCreate, computes it and later calls
     * reuse that value.
     */
    private val isTranslucentTheme: Boolean by lazy { ActivityUtil.isTranslucentOrFloating(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Resolved first because every later orientation call, including screenOrientation and
        // onResume, reads this field.
        targetOrientation = resolveTargetOrientation()
        applyOrientationEarly(targetOrientation)
        super.onCreate(savedInstanceState)
        // Applied again after super.onCreate so the target orientation holds over whatever the
        // base setup did in between.
        applyOrientationEarly(targetOrientation)
        hideSystemUi()

        // 保持屏幕常亮，不压暗背后窗口，并使用透明窗口背景。
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.decorView.setBackgroundColor(Color.TRANSPARENT)
        setContentView(R.layout.activity_shop_page)

        val overlay = findViewById<View>(R.id.shop_page_overlay)
        ShopPageLayerHelper.bringContentToFront(overlay)
        overridePendingTransition(0, 0)

        // Same key that ShopPageFragment.newInstance uses; a missing extra becomes an empty string
        // and finishes the activity, after the window setup above has already run.
        val shopPageUrl = intent.getStringExtra("shop_page_url").orEmpty()
        if (shopPageUrl.isEmpty()) {
            YXTLog.w(TAG, "Shop page url is empty, finish activity.")
            finish()
            return
        }

        initView()
        // On first launch a new fragment is created; after recreation the FragmentManager has
        // already restored it, so only the reference is looked up to keep back presses routed to
        // it.
        if (savedInstanceState == null) {
            shopPageFragment = ShopPageFragment.newInstance(shopPageUrl)
            supportFragmentManager.beginTransaction()
                .replace(R.id.shop_page_content, shopPageFragment!!)
                .commit()
        } else {
            shopPageFragment =
                supportFragmentManager.findFragmentById(R.id.shop_page_content) as? ShopPageFragment
        }
    }

    override fun onResume() {
        // Re-applied on every resume, before super.onResume, together with hiding the status bar
        // and raising the content over the overlay again.
        applyTargetOrientation(targetOrientation)
        hideSystemUi()
        super.onResume()
        val overlay = findViewById<View>(R.id.shop_page_overlay)
        ShopPageLayerHelper.bringContentToFront(overlay)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The status bar is hidden again each time the window regains focus.
        if (hasFocus) {
            hideSystemUi()
        }
    }

    private fun initView() {
        // 点击空白处关闭页面。
        findViewById<View>(R.id.shop_page_overlay).setOnClickListener {
            finish()
        }
        findViewById<View>(R.id.shop_page_mask)?.setOnClickListener {
            finish()
        }
        findViewById<FrameLayout>(R.id.shop_page_panel).let { panel ->
            // panel 内部点击不穿透到 overlay，避免误关闭；
            // 同时按背景轮廓裁剪 panel 的内容。
            panel.setOnClickListener { }
            panel.clipChildren = true
            panel.outlineProvider = ViewOutlineProvider.BACKGROUND
            panel.clipToOutline = true
        }
        findViewById<View>(R.id.shop_page_close).setOnClickListener {
            finish()
        }
    }

    override fun finish() {
        super.finish()
        // 关闭时不播放转场动画。
        overridePendingTransition(0, 0)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // True keeps the page open; false, or a null fragment, falls through to the default back
        // handling.
        if (shopPageFragment?.handleBackPressed() == true) {
            return
        }
        super.onBackPressed()
    }

    override fun screenOrientation() {
        applyTargetOrientation(targetOrientation)
    }

    private fun resolveTargetOrientation(): Int {
        val requestedOrientation = intent.getIntExtra(
            "shop_page_requested_orientation",
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,
        )
        // A missing extra reads as UNSPECIFIED; any value the helper does not accept as landscape
        // is replaced by SENSOR_LANDSCAPE.
        return if (ShopPageOrientationHelper.isLandscapeOrientation(requestedOrientation)) {
            requestedOrientation
        } else {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
    }

    private fun applyOrientationEarly(orientation: Int) {
        // 透明主题下先通过 ActivityUtil 预设方向；8.0 透明主题不直接设置 requestedOrientation。
        if (isTranslucentTheme) {
            ActivityUtil.setOrientationBeforeCreate(this, orientation)
        }
        if (canSetRequestedOrientationDirectly()) {
            applyTargetOrientation(orientation)
        }
    }

    private fun canSetRequestedOrientationDirectly(): Boolean {
        // False only on API 26 (O) with a translucent or floating theme: API 26 translucent gives
        // false, API 29 translucent gives true, API 26 opaque gives true.
        return Build.VERSION.SDK_INT != Build.VERSION_CODES.O || !isTranslucentTheme
    }

    private fun applyTargetOrientation(orientation: Int) {
        // When direct setting is not allowed, ActivityUtil's pre-create path is used even after
        // creation, so callers never branch on API level themselves.
        if (!canSetRequestedOrientationDirectly()) {
            ActivityUtil.setOrientationBeforeCreate(this, orientation)
            return
        }
        requestedOrientation = orientation
    }

    private fun hideSystemUi() {
        ScreenUtil.hideStatusBar(this)
    }

}
