/*
 * Builds the home screen: it inflates a fixed layout, wires three link rows and a message header,
 * then uses organization settings and the logged-in user to decide which shortcut cards to stack
 * in a column and whether to show a preview of recent messages. Shortcut and message taps do not
 * navigate here; they broadcast an "action jump" intent with a navigation id, and sometimes a
 * route name, for another receiver to handle. Messages arrive asynchronously through a view model,
 * and at most three preview rows are filled from its success data. The banner and header logo are
 * set after the activity is created, from a cloud banner setting or a default drawable for the
 * user's role. Subclasses add to the view setup by overriding onViewCreatedInternal.
 */
package com.briretix.student.lib.home

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import cn.briretix.yxt.base.base.BaseWebViewFragment
import cn.briretix.yxt.commonui.theme.ThemeManager
import cn.briretix.yxt.commonui.util.BitmapUtil
import cn.briretix.yxt.commonui.util.view.ViewUtil
import cn.briretix.yxt.http.bean.MsgEntity
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.string.StringUtil
import cn.briretix.yxt.util.time.TimeFormatUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.briretix.student.lib.R
import com.briretix.student.lib.login.privacy.PrivacyContentActivity
import com.briretix.student.lib.msg.list.GetMsgListViewModel
import com.briretix.util.BriretixProp

/**
 * Open so that getInstance can return StudentHomeFragment for students.
 */
open class HomeFragment : BaseWebViewFragment() {

    private val TAG = HomeFragment::class.java.canonicalName

    /**
     * Assigned in onViewCreatedInternal, which must run before the shortcut column is filled.
     */
    private lateinit var shortcutColumn: LinearLayout
    /**
     * Nullable so bindHomeMessages can return without doing anything when no list view was bound.
     */
    private var homeMessageList: LinearLayout? = null
    /**
     * Both image views are bound before onViewCreatedInternal runs, so subclasses can use them
     * there; loadOemLogo also needs them, and it runs later, from onActivityCreated.
     */
    private lateinit var ivHeaderBox: ImageView
    protected lateinit var ivBanner: ImageView
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        YXTLog.i(TAG, "On create view of HomeFragment.")
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ivHeaderBox = view.findViewById(R.id.ivHeaderBox)
        ivBanner = view.findViewById(R.id.ivBanner)
        onViewCreatedInternal(view)
    }

    /**
     * An override that does not call this method must bind shortcutColumn and homeMessageList
     * itself, or the shortcut and message code has no views to use.
     */
    open fun onViewCreatedInternal(view: View) {
        shortcutColumn = view.findViewById(R.id.shortcutColumn)
        homeMessageList = view.findViewById(R.id.homeMessageList)

        view.findViewById<View>(R.id.entryUpdate).setOnClickListener {
            openHomeLink(R.string.home_update_log, URL_UPDATE_LOG)
        }
        view.findViewById<View>(R.id.entryHelp).setOnClickListener {
            openHomeLink(R.string.home_help_center, URL_HELP)
        }
        view.findViewById<View>(R.id.entrySurvey).setOnClickListener {
            openHomeLink(R.string.home_survey, URL_SURVEY)
        }

        view.findViewById<View>(R.id.messageHeader).setOnClickListener {
            openMessageTab()
        }

        // When the message center is off, the header, divider and scroll area are hidden and no
        // request is made. openMessageTab checks the same setting again.
        val enableMessageCenter = OrgSettingUtil.getInstance().enableMessageCenter()
        YXTLog.i(TAG, "home message center=$enableMessageCenter")
        if (enableMessageCenter) {
            loadHomeMessages()
        } else {
            view.findViewById<View>(R.id.messageDivider).visibility = View.GONE
            view.findViewById<View>(R.id.messageHeader).visibility = View.GONE
            view.findViewById<View>(R.id.messageScroll).visibility = View.GONE
        }

        // The mini-lesson card depends only on the organization flag. The class card also needs
        // the teacher or assistant role.
        val isweikeOpen = !OrgSettingUtil.getInstance().isDisableWkT()
        // Example: for a teacher with live class enabled, powers 6 gives 6 and 1 = 0, so the card
        // is hidden, while powers 7 gives 1, so it is shown.
        val isClassOpen = cn.briretix.yxt.http.util.login.LoginRespUtil.isTeacherOrAssistant() &&
                !OrgSettingUtil.getInstance().isDisableLiveclass()
        // Bit 0 of the user's powers grants live class; without a user the shortcut stays
        val showClass = isClassOpen && (LoginRespUtil.getUser()?.let {
            (it.powers and 1) != 0
        } ?: true)
        val showmini = isweikeOpen
        val showZY = OrgSettingUtil.getInstance().getShowZY()
        YXTLog.i(
            TAG,
            "home shortcuts class=$showClass weike=$showmini homework=$showZY"
        )

        // Cards are added in the order class, mini lesson, homework, which is also their order
        // from top to bottom.
        val shortcuts = ArrayList<ShortCutView>()
        if (showClass) {
            val classItem = ShortCutView(requireContext())
            classItem.updateNameAndImage(
                R.string.home_create_class,
                R.string.home_create_class_desc,
                R.drawable.homelive
            )
            // The broadcast is sent through context?, so a fragment that is no longer attached
            // sends nothing.
            classItem.setOnClickListener {
                val msg = Intent("action jump")
                msg.putExtra("action jump id", R.id.nb_lc)
                msg.putExtra("action jump URL", "homenewLiveClass")
                context?.sendBroadcast(msg)
            }
            shortcuts.add(classItem)
        }
        if (showmini) {
            val miniItem = ShortCutView(requireContext())
            miniItem.updateNameAndImage(
                R.string.lc_create_mini,
                R.string.home_create_mini_desc,
                R.drawable.homemini
            )
            miniItem.setOnClickListener {
                val msg = Intent("action jump")
                msg.putExtra("action jump id", R.id.nb_mini)
                msg.putExtra("action jump URL", "homenewMiniLesson")
                context?.sendBroadcast(msg)
            }
            shortcuts.add(miniItem)
        }
        if (showZY) {
            val zyItem = ShortCutView(requireContext())
            zyItem.updateNameAndImage(
                R.string.lc_homework,
                R.string.home_homework_desc,
                R.drawable.homework
            )
            zyItem.setOnClickListener {
                val msg = Intent("action jump")
                msg.putExtra("action jump id", R.id.nb_zy)
                msg.putExtra("action jump URL", "homenewNewHomework")
                context?.sendBroadcast(msg)
            }
            shortcuts.add(zyItem)
        }

        // Clearing the column first means a repeated view setup does not add a second set of
        // cards.
        shortcutColumn.removeAllViews()
        // Each card gets height 0 with weight 1, so the cards share the column's height equally.
        // With three cards, a 24dp gap goes below indexes 0 and 1; a single card gets no gap.
        val gapPx = ViewUtil.dp2px(context, 24f)
        shortcuts.forEachIndexed { index, shortcut ->
            val layoutParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0,
                    1f
                )
            if (index < shortcuts.lastIndex) {
                layoutParams.bottomMargin = gapPx
            }
            shortcutColumn.addView(shortcut, layoutParams)
        }
    }

    /**
     * Opens the link in PrivacyContentActivity, titled with the given string resource.
     */
    private fun openHomeLink(titleRes: Int, url: String) {
        YXTLog.i(TAG, "openHomeLink url=$url")
        PrivacyContentActivity.showPage(requireContext(), getString(titleRes), url)
    }

    /**
     * The header click listener is attached even when the header is hidden, so the setting is
     * checked again before broadcasting. Unlike the shortcuts, this intent carries only the
     * navigation id.
     */
    private fun openMessageTab() {
        if (!OrgSettingUtil.getInstance().enableMessageCenter()) {
            YXTLog.i(TAG, "openMessageTab skipped, message center off")
            return
        }
        YXTLog.i(TAG, "openMessageTab")
        val msg = Intent("action jump")
        msg.putExtra("action jump id", R.id.nb_msg)
        context?.sendBroadcast(msg)
    }

    /**
     * The view model is scoped to the fragment, while the observers use viewLifecycleOwner and go
     * away with the view. A failure is only logged, so any rows already shown stay as they are.
     */
    private fun loadHomeMessages() {
        val viewModel = ViewModelProvider(this).get(GetMsgListViewModel::class.java)
        viewModel.successLiveData.observe(viewLifecycleOwner, ::bindHomeMessages)
        viewModel.failureLiveData.observe(viewLifecycleOwner) {
            YXTLog.e(TAG, "home inbox failed")
        }
        viewModel.getReceivedMessage()
    }

    /**
     * A null list counts as empty and simply clears the rows. A list of five messages shows its
     * first three.
     */
    private fun bindHomeMessages(messages: List<MsgEntity>?) {
        val messageList = homeMessageList ?: return
        messageList.removeAllViews()
        val preview = messages?.take(HOME_MESSAGE_PREVIEW) ?: emptyList()
        YXTLog.i(TAG, "home inbox size=${messages?.size ?: 0}")
        val inflater = LayoutInflater.from(messageList.context)
        preview.forEachIndexed { index, message ->
            val row =
                inflater.inflate(R.layout.item_home_message, messageList, false)
            // The sender is the text before the first "(": "abc(def)" gives "abc". If the text
            // starts with "(", the prefix is empty, so the whole string is used instead.
            val sender = message.getFrom().orEmpty()
                .substringBefore("(").ifEmpty { message.getFrom().orEmpty() }
            row.findViewById<TextView>(R.id.tvName).text = sender
            row.findViewById<TextView>(R.id.tvDate).text =
                TimeFormatUtil.formatDate(message.getCreateTime(), "yyyy-MM-dd")
            val contentView = row.findViewById<TextView>(R.id.tvContent)
            val content = message.content
            // Rows with null or empty content hide that line so the row collapses.
            if (!content.isNullOrEmpty()) {
                contentView.visibility = View.VISIBLE
                contentView.text = message.content
            } else {
                contentView.visibility = View.GONE
            }
            // The avatar is an image drawn from the sender text on the theme's avatar background,
            // then cropped to a circle. The load is tied to messageList.
            Glide.with(messageList)
                .load(BitmapUtil.createTextImage(sender, ThemeManager.ct.circleAvatarBg))
                .circleCrop()
                .into(row.findViewById<ImageView>(R.id.ivAvatar))
            // Only the last preview row hides its divider.
            if (index == preview.lastIndex) {
                row.findViewById<View>(R.id.divider).visibility = View.GONE
            }
            // Every row opens the message tab, not the specific message.
            row.setOnClickListener { openMessageTab() }
            messageList.addView(row)
        }
    }

    override fun onResume() {
        super.onResume()
        YXTLog.i(TAG, "On resume of HomeFragment.")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onViewCreated, so ivBanner and ivHeaderBox are already bound.
        loadOemLogo()
    }

    private fun loadOemLogo() {
        val cloudBanner = OrgSettingUtil.getInstance().getBanner()
        val defaultBanner =
            if (LoginRespUtil.isStudent()) {
                R.drawable.pchomestudent
            } else {
                R.drawable.pchometeacher
            }
        // With no cloud banner, the default drawable for the role is shown, and the header logo is
        // loaded from a URL unless the theme hides it. The host is joined directly before
        // "static/", so any separator must come from getOssHost.
        if (TextUtils.isEmpty(cloudBanner)) {
            val cloudHost = StringUtil.getOssHost(BriretixProp.getRealoem_server())
            val oem = BriretixProp.getOem()
            ivBanner.setImageResource(defaultBanner)
            if (ThemeManager.ct.homeTopLogoHidden) {
                ivHeaderBox.visibility = View.GONE
            } else {
                ivHeaderBox.visibility = View.VISIBLE
                val logoUrl = "${cloudHost}static/oeminfo/${oem}/ipad/logon.png"
                Glide.with(this)
                        .load(logoUrl)
                        .into(ivHeaderBox)
                YXTLog.i(TAG, "Logon url: $logoUrl")
            }
        } else {
            // With a cloud banner, the header logo is hidden and the banner loads with 8dp rounded
            // corners, showing the role default until the load finishes.
            ivHeaderBox.visibility = View.GONE
            Glide.with(ivBanner)
                .load(cloudBanner)
                .transform(RoundedCorners(ViewUtil.dp2px(context, 8f)))
                .placeholder(defaultBanner)
                .into(ivBanner)
        }
    }

    override fun getName(): String {
        // Returns a fixed name string for this fragment.
        return "首页"
    }

    companion object {
        /**
         * Maximum number of message rows shown in the home preview.
         */
        private const val HOME_MESSAGE_PREVIEW = 3
        private const val URL_UPDATE_LOG = "https://help.vendor.example/new-features"
        private const val URL_HELP = "https://help.vendor.example/"
        private const val URL_SURVEY = "https://wj.qq.com/s2/11532192/ad8e/"

        /**
         * With the default false, this returns the base fragment; only true selects
         * StudentHomeFragment.
         */
        fun getInstance(isStudent: Boolean = false): HomeFragment {
            YXTLog.i(HomeFragment::class.java.simpleName, "Is student on getInstance. $isStudent")
            return if (isStudent) {
                StudentHomeFragment()
            } else {
                HomeFragment()
            }
        }
    }

}
