/*
 * Stacks a tab strip over pages. addPage appends a page under the strip and a title tab to it, and
 * select shows one page and colours its tab. init must be called once from a FragmentActivity. It
 * mounts the chat fragment, the description and either the student's connect button or the members
 * page. It then appends a spacer, the online count, the connect button and the more button after
 * the title tabs, and selects the first page. The view models come from the activity, so these
 * observers share its data and stop with its lifecycle.
 */
package com.briretix.student.lib.liveclass.fastlive.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import cn.briretix.yxt.base.liveclass.util.Role
import cn.briretix.yxt.commonui.toast.ToastUtil
import cn.briretix.yxt.commonui.util.view.ViewUtil
import cn.briretix.yxt.fastlive.websocket.cmd.model.C60Model
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.sp.SpUtil
import com.briretix.student.lib.R
import com.briretix.student.lib.liveclass.fastlive.FastLiveViewModel
import com.briretix.student.lib.liveclass.fastlive.fragment.InteractionFragment
import com.briretix.student.lib.liveclass.fastlive.viewmodel.MemberViewModel

/**
 * The pages under the fast-live player: the chat, the class's description and, for teachers and
 * assistants, the room's members (assistants among them only when the screen shows them). The
 * "more" button, shown while the class plays, opens the live-connect settings; a student may apply
 * there to connect.
 */
class FastLivePagesView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /** The pages that are fragments. */
    val fragmentList = mutableListOf<Fragment>()
    /**
     * Runs when the more icon is tapped. The icon stays hidden until setIvMoreVisible(true) is
     * called.
     */
    var onMoreClick: (() -> Unit)? = null

    private val tabs = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL; setBackgroundColor(Color.WHITE) }
    private val ivMore = ImageView(context).apply {
        setImageResource(R.drawable.ic_more_primary)
        contentDescription = context.getString(R.string.fast_live_more)
        visibility = View.GONE
    }
    /**
     * The generated id lets the fragment transaction in init find this frame as its container.
     */
    private val chatPage = FrameLayout(context).apply { id = View.generateViewId() }
    private val members = TextView(context).apply { setTextColor(Color.WHITE); setPadding(ViewUtil.dp2px(context, 12f), 0, 0, 0) }
    private val onlineCount = TextView(context).apply { visibility = View.GONE }
    private val applyConnect = TextView(context).apply {
        setText(R.string.fast_live_apply_connect)
        setTextColor(context.getColor(R.color.fl_functional_colorinfo_default))
        gravity = Gravity.CENTER
        setPadding(ViewUtil.dp2px(context, 12f), 0, ViewUtil.dp2px(context, 12f), 0)
        visibility = View.GONE
    }
    /**
     * Pages in tab order: page i belongs to tab child i, because every title tab is added before
     * the spacer and the buttons.
     */
    private val pages = mutableListOf<View>()

    init {
        orientation = VERTICAL
        addView(tabs, LayoutParams(LayoutParams.MATCH_PARENT, ViewUtil.dp2px(context, 44f)))
        ivMore.setOnClickListener { onMoreClick?.invoke() }
    }

    fun init(showAssistantMember: Boolean) {
        // The cast throws if the view was inflated with a context that is not a FragmentActivity.
        val activity = context as FragmentActivity
        val interactionFragment = InteractionFragment()
        fragmentList.add(interactionFragment)
        addPage(R.string.fast_live_tab_chat, chatPage)
        // addPage has just put the frame in the view tree, so the container exists when the
        // transaction runs.
        activity.supportFragmentManager.beginTransaction().replace(chatPage.id, interactionFragment).commit()

        val detail = LiveDetailWebView(context)
        addPage(R.string.fast_live_tab_detail, ScrollView(context).apply { addView(detail) })
        val fastLiveViewModel = ViewModelProvider(activity)[FastLiveViewModel::class.java]
        fastLiveViewModel.liveInfoLiveData.observe(activity) { info ->
            info?.liveInfo?.desc?.let { detail.loadHtmlWithImages(it) }
        }
        // The number in the room, while the room's options show it.
        fastLiveViewModel.onlineCountLiveData.observe(activity) { onlineCount.text = context.getString(R.string.fast_live_online_count, it) }
        // The count stays hidden until the model reports true, even after its text has been set.
        fastLiveViewModel.showOnlineCountLiveData.observe(activity) { onlineCount.visibility = if (it) View.VISIBLE else View.GONE }

        // Students get the connect button and no members page. Everyone else gets the members
        // page, and the connect button keeps its initial GONE.
        if (LoginRespUtil.isStudent()) {
            // A student applies to connect while the room has live connect and allows applying.
            fastLiveViewModel.isShowConnectBtnLiveData.observe(activity) { applyConnect.visibility = if (it) View.VISIBLE else View.GONE }
            // The check happens at tap time, so a button shown earlier can still lead to the
            // refusal toast.
            applyConnect.setOnClickListener { applyForConnect(activity, fastLiveViewModel) }
        } else {
            addPage(R.string.fast_live_tab_members, ScrollView(context).apply { addView(members) })
            // Each member is one line: the name or, if the name is null, the login name, then two
            // spaces and the online or offline text. Assistants are dropped unless
            // showAssistantMember is true.
            ViewModelProvider(activity)[MemberViewModel::class.java].statusChangeMembersLiveData.observe(activity) { list ->
                members.text = list.filter { showAssistantMember || it.role != Role.Assistant }.joinToString("\n") {
                    "${it.name ?: it.userLoginName}  " + context.getString(if (it.isOnline) R.string.fast_live_online else R.string.fast_live_offline)
                }
            }
        }
        // A zero-width spacer with weight 1 pushes the count and both buttons to the strip's right
        // end.
        tabs.addView(View(context), LayoutParams(0, 1, 1f))
        tabs.addView(onlineCount)
        tabs.addView(applyConnect, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        tabs.addView(ivMore, LayoutParams(ViewUtil.dp2px(context, 44f), LayoutParams.MATCH_PARENT))
        select(0)
    }

    /**
     * Refuses with a toast when applying is not allowed or no connect type is known. Otherwise a
     * dialog asks for the camera choices. On agreement they are stored on the model and a C60
     * command of type 2 goes from the current user to the teacher. If cCmdHandler is null, nothing
     * is sent, but the choices are still stored.
     */
    private fun applyForConnect(activity: FragmentActivity, model: FastLiveViewModel) {
        val type = model.liveConnectType
        if (!model.isCanApplyForConnect || type == null) {
            ToastUtil.showToastDialog(context, R.string.fast_live_apply_not_allowed)
            return
        }
        LiveConnectDialog.newInstance(type, null, { agree, camera, rearCamera ->
            if (agree) {
                model.isNeedCamera = camera
                model.enableRearCamera = rearCamera
                model.cCmdHandler?.sendCmd(C60Model.modelToCmd(C60Model(connectType = 2, from = SpUtil.getUniqueLoginName(), to = model.teacherId)))
            }
        }, true).show(activity.supportFragmentManager, LiveConnectDialog.TAG)
    }

    fun setIvMoreVisible(visible: Boolean) {
        ivMore.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun addPage(title: Int, page: View) {
        // The tab's click captures this index, so pages must never be removed or reordered.
        val index = pages.size
        pages.add(page)
        addView(page, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        tabs.addView(TextView(context).apply {
            setText(title)
            gravity = Gravity.CENTER
            setPadding(ViewUtil.dp2px(context, 16f), 0, ViewUtil.dp2px(context, 16f), 0)
            setOnClickListener { select(index) }
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
    }

    private fun select(index: Int) {
        pages.forEachIndexed { i, page -> page.visibility = if (i == index) View.VISIBLE else View.GONE }
        // Only the first pages.size children of the strip are read, and they are exactly the title
        // tabs.
        for (i in pages.indices) {
            (tabs.getChildAt(i) as TextView).setTextColor(context.getColor(
                if (i == index) R.color.fl_functional_colorinfo_default else R.color.fl_neutral_colortext_tertiary))
        }
    }
}
