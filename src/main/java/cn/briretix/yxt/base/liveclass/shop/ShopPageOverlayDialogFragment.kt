/*
 * Shows a shop web page in a full-screen, transparent dialog that hosts a ShopPageFragment as a
 * child fragment. newInstance stores the URL in the arguments. onViewCreated wires the
 * tap-to-close views and then either dismisses at once (empty URL) or adds the child. onStart and
 * onResume put the dialog window into immersive full screen. Back presses are passed to the child
 * through handleBackPressed, and onDismiss runs the caller's callback once.
 */
package cn.briretix.yxt.base.liveclass.shop

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.os.bundleOf

import cn.briretix.yxt.base.R
import cn.briretix.yxt.base.util.ScreenUtil

class ShopPageOverlayDialogFragment : AppCompatDialogFragment() {
    /**
     * Set only between onViewCreated and onDestroyView, so handleBackPressed can reach the child;
     * while it is null, back presses report unhandled.
     */
    private var shopPageFragment: ShopPageFragment? = null
    var onDismissCallback: (() -> Unit)? = null

    companion object {
        private const val CHILD_FRAGMENT_TAG = "shop_page_overlay_child_fragment"

        /**
         * The URL goes under the "shop_page_url" key, which onViewCreated reads back.
         */
        fun newInstance(url: String): ShopPageOverlayDialogFragment {
            return ShopPageOverlayDialogFragment().apply {
                arguments = bundleOf("shop_page_url" to url)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_FRAME drops the default dialog frame, so the layout and the custom theme
        // control the whole window.
        setStyle(STYLE_NO_FRAME, R.style.ShopPageDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.activity_shop_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindOverlayActions(view)

        val url = arguments?.getString("shop_page_url").orEmpty()
        // A missing or empty URL dismisses the dialog without creating a child; the state-loss
        // variant avoids an exception if the state is already saved.
        if (url.isEmpty()) {
            dismissAllowingStateLoss()
            return
        }

        // When the child asks to be dismissed, the whole overlay dialog closes, not just the
        // child.
        shopPageFragment = ShopPageFragment.newInstance(url).apply {
            onDismissRequest = {
                this@ShopPageOverlayDialogFragment.dismissAllowingStateLoss()
            }
        }
        // replace leaves the content container holding only this child, under a fixed tag.
        childFragmentManager.beginTransaction()
            .replace(R.id.shop_page_content, shopPageFragment!!, CHILD_FRAGMENT_TAG)
            .commit()
    }

    override fun onStart() {
        super.onStart()
        // The window fills the screen both ways with no background and no dim, so the activity
        // shows through wherever the layout is transparent.
        dialog?.window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // Besides clearing the dim flag, dimAmount is zeroed.
            attributes = attributes.apply { dimAmount = 0f }
            decorView.setBackgroundColor(Color.TRANSPARENT)
            applyFullscreenWindow(this)
        }
        activity?.let { ScreenUtil.hideStatusBar(it) }
    }

    override fun onResume() {
        super.onResume()
        // Re-applied on every resume so the full-screen settings return after the dialog comes
        // back to the foreground.
        dialog?.window?.let { applyFullscreenWindow(it) }
    }

    fun handleBackPressed(): Boolean {
        // True only when a child exists and reports that it consumed the press; false leaves the
        // back press to the caller.
        return shopPageFragment?.handleBackPressed() == true
    }

    private fun bindOverlayActions(overlay: View) {
        // The mask is looked up with a null check and so is optional, but the overlay, panel and
        // close views are used directly and must exist in the layout; the panel must be a
        // FrameLayout.
        setupPanelClip(overlay.findViewById(R.id.shop_page_panel))
        overlay.findViewById<View>(R.id.shop_page_overlay).setOnClickListener {
            dismissAllowingStateLoss()
        }
        overlay.findViewById<View>(R.id.shop_page_mask)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        overlay.findViewById<View>(R.id.shop_page_panel).setOnClickListener {
            // Consume clicks so overlay tap-to-close does not trigger.
        }
        overlay.findViewById<View>(R.id.shop_page_close).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    private fun applyFullscreenWindow(window: Window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // The display cutout mode needs API 28, so content extends under the cutout only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes = window.attributes.apply {
                layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        val decorView = window.decorView
        // These flags draw content behind the status and navigation bars, hide both bars, and use
        // sticky immersive mode so that a swipe shows the bars only briefly.
        val flags = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        decorView.systemUiVisibility = flags
        // Whenever the fullscreen bit is cleared, the same flags are set again; each call replaces
        // the previous listener.
        decorView.setOnSystemUiVisibilityChangeListener { visibility ->
            if ((visibility and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                decorView.systemUiVisibility = flags
            }
        }
    }

    private fun setupPanelClip(panel: FrameLayout) {
        // Clipping to the outline of the background makes child content follow the shape of the
        // panel's background drawable.
        panel.clipChildren = true
        panel.outlineProvider = ViewOutlineProvider.BACKGROUND
        panel.clipToOutline = true
    }

    override fun onDestroyView() {
        // Cleared before super so the child reference does not outlive the view.
        shopPageFragment = null
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the dialog's own dismiss handling, then is cleared so it fires only once.
        onDismissCallback?.invoke()
        onDismissCallback = null
    }
}
