/*
 * Shows a dialog with the details of the live class or lesson selected in a view model it shares
 * with its parent fragment, and lets the user enter it, invite others or switch link sharing on
 * and off. The view model pushes data through four LiveData streams: the detail record, the
 * selected entity, refresh ticks and share info. The observers store the latest detail and entity
 * in fields and redraw the countdown, member text and invite or share panels from them. Clicks all
 * pass through one dispatcher, which either calls view model actions or copies text to the
 * clipboard. The share value is reset to null when the view is destroyed, because the view model
 * outlives this dialog.
 */
package cn.briretix.yxt.live.live.pad

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.briretix.yxt.base.liveclass.util.LiveInfoEntityUtil
import cn.briretix.yxt.commonui.dialog.DialogUtil
import cn.briretix.yxt.commonui.theme.ThemeManager
import cn.briretix.yxt.commonui.toast.ToastUtil
import cn.briretix.yxt.commonui.util.BitmapUtil
import cn.briretix.yxt.commonui.util.time.LiveClassTimeUtils
import cn.briretix.yxt.http.model.LiveInfoEntity
import cn.briretix.yxt.http.model.TLiveClassMediaType
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.live.R
import cn.briretix.yxt.live.databinding.FragmentLiveInfoBinding
import cn.briretix.yxt.live.live.model.LiveInfoDetail
import cn.briretix.yxt.live.live.vm.ALiveClassViewModel
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.string.StringUtil
import cn.briretix.yxt.util.time.TimeFormatUtil
import com.briretix.plasoliveclassandroidsdk.util.Res
import com.briretix.util.BriretixProp
import org.json.JSONArray
import org.json.JSONObject

/**
 * Must be shown as a child of a fragment, since onCreate takes the view model from the parent
 * fragment.
 */
class ALiveInfoFragment : DialogFragment() {

    companion object {
        /**
         * Takes no arguments; everything shown comes from the parent's view model after the view
         * is created.
         */
        fun newInstance(): DialogFragment {
            return ALiveInfoFragment()
        }
    }

    private val TAG = "ALiveInfoFragment"

    /**
     * Set by the detail observer; copying and sharing do nothing while it is null.
     */
    var liveInfo: LiveInfoDetail? = null
    private lateinit var binding: FragmentLiveInfoBinding
    private lateinit var viewModelA: ALiveClassViewModel
    /**
     * Obtained in onViewCreated, so copyShareUrl returns early if called before then.
     */
    private var mClipboard: ClipboardManager? = null
    /**
     * Set by the selection observer; the refresh, share-info and click handlers skip their work
     * while it is null.
     */
    var liveEntity: LiveInfoEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireParentFragment throws IllegalStateException when there is no parent, and scoping
        // the provider to the parent gives the same ALiveClassViewModel instance the parent uses.
        viewModelA = requireParentFragment().let {
            ViewModelProvider(it).get(ALiveClassViewModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentLiveInfoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mClipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        // Every clickable view routes to onClick, which branches on the view id.
        binding.ivCancel.setOnClickListener(this::onClick)
        binding.btnJoinClass.setOnClickListener(this::onClick)
        binding.llInvite.setOnClickListener(this::onClick)
        binding.tvCopy.setOnClickListener(this::onClick)
        binding.ivInviteQQ.setOnClickListener(this::onClick)
        binding.ivInviteWX.setOnClickListener(this::onClick)
        binding.switchShare.setOnClickListener(this::onClick)

        viewModelA.apply {
            // Observers are bound to viewLifecycleOwner, so they stop at onDestroyView and never
            // write to a binding from an older view.
            listenerLiveInfo().observe(viewLifecycleOwner, Observer { value ->
                liveInfo = value
                showInfo(value)
            })
            listenerSelectInfo().observe(viewLifecycleOwner, Observer { liveInfoEntity ->

                liveEntity = liveInfoEntity
                // Assumes the selection stream never emits null; the non-null assertion throws if
                // it does.
                val isLive = LiveInfoEntityUtil.isLive(liveInfoEntity!!)
                binding.tvDuration.text = getTimeStartedSpannable(
                    requireContext(),
                    isLive,
                    liveInfoEntity
                )
                binding.tvDate.text = LiveClassTimeUtils.getFormatClassTime(
                    requireContext(),
                    liveInfoEntity.startTime,
                    liveInfoEntity.endTime
                )
                // Invite row visibility is set only for a logged-in user; otherwise the layout
                // default stays.
                if (LoginRespUtil.getUser() != null) {
                    if (LiveInfoEntityUtil.hasInvitePower(liveInfoEntity)) {
                        binding.llInvite.visibility = View.VISIBLE
                    } else {
                        binding.llInvite.visibility = View.GONE
                    }
                }
                // Default text is the member count; audio classes with more than one person switch
                // to the generic more-people text, and video classes override it below.
                var tvContent =
                    getString(R.string.people, liveInfoEntity.priceUserNum)
                if (liveInfoEntity.isAudio) {
                    if (liveInfoEntity.priceUserNum > 1) {
                        tvContent = getString(R.string.more_people)
                    }
                }

                if (liveInfoEntity.isVideo) {
                    // Dual-camera classes pick one of three texts by sharpness 20, 30 or anything
                    // else. Single-camera sharpness 32 replaces the text. Sharpness 20 or 30
                    // appends a tip to the count text, e.g. a single-camera class with sharpness
                    // 20 shows the people text followed by the high tip.
                    tvContent = if (liveInfoEntity.isDualCameraClass) {
                        if (liveInfoEntity.sharpness == 20) {
                            getString(R.string.video_online_dual_camera_high)
                        } else if (liveInfoEntity.sharpness == 30) {
                            getString(R.string.video_online_dual_camera_super)
                        } else {
                            getString(R.string.video_online_dual_camera_normal)
                        }
                    } else if (liveInfoEntity.sharpness == 32) {
                        getString(R.string.live_interact_type_1v1_teacher_super)
                    } else {
                        if (liveInfoEntity.sharpness == 20) {
                            tvContent += getString(R.string.tip_video_high)
                        }
                        if (liveInfoEntity.sharpness == 30) {
                            tvContent += getString(R.string.tip_video_super)
                        }
                        tvContent
                    }
                }

                // Tests the DOUBLE bit in the mediaType bitmask with a bitwise and. The max-member
                // row is only hidden here and never made visible again in this observer.
                if (((liveInfoEntity.mediaType
                            and TLiveClassMediaType.DOUBLE.value) == TLiveClassMediaType.DOUBLE.value)
                    || LiveInfoEntityUtil.isRealLiveOrScreenLive(liveInfoEntity)
                ) {
                    binding.llMaxMember.visibility = View.GONE
                }

                binding.tvMemeberCount.text = tvContent
                // The selected state of the join button reflects whether the entity can be entered
                // now.
                binding.btnJoinClass.isSelected = LiveInfoEntityUtil.canEnter(liveInfoEntity)
                // Students never see the joined-count or max-member rows, whatever the media type.
                if (LoginRespUtil.isStudent()) {
                    binding.classJoined.visibility = View.GONE
                    binding.llMaxMember.visibility = View.GONE
                }

                // Live entities get the live layout and share switch; otherwise teaching
                // activities get teaching invite texts.
                if (LiveInfoEntityUtil.isLive(liveInfoEntity)){
                    outLiveClass(true)
                }else if (LiveInfoEntityUtil.isTeachingActivity(liveInfoEntity)){
                    teachingActivity()
                }

            })

            // Each refresh recomputes only the countdown text and join state from the last
            // selected entity; before a selection arrives it only logs.
            listenerRefresh().observe(viewLifecycleOwner, Observer {
                YXTLog.i(TAG, "onViewCreated:$it ")
                liveEntity?.apply {
                    val isLive = LiveInfoEntityUtil.isLive(this)
                    binding.tvDuration.text =
                        getTimeStartedSpannable(requireContext(), isLive, this)

                    binding.btnJoinClass.isSelected = LiveInfoEntityUtil.canEnter(this)
                }
            })

            // Share mode is on when sfId is non-empty; a null value, as set in onDestroyView,
            // counts as off.
            mLiveShareInfo.observe(viewLifecycleOwner) {
                val shareLiveMode = !TextUtils.isEmpty(it?.sfId)
                binding.switchShare.isSelected = shareLiveMode
                binding.shareLinkRoot.visibility = if (shareLiveMode) View.VISIBLE else View.GONE

                // 获取邀请码
                if (shareLiveMode) {
                    // Invite code loading is posted 200 ms later on the switch view, and
                    // liveEntity is read again when it runs, so a null entity then skips the load.
                    binding.switchShare.postDelayed({
                        liveEntity?.apply {
                            val isLive = LiveInfoEntityUtil.isLive(this)
                            // request invite code
                            viewModelA.loadInviteCode(isLive)
                        }
                    }, 200)
                }
            }
        }
    }

    /**
     * Switches texts to the live wording and, for teachers or assistants with invite permission,
     * replaces the invite row with the share panel and asks the view model for this entity's share
     * info.
     */
    private fun outLiveClass(isLive: Boolean){
        if (!isLive){
            return
        }
        binding.liveInteractNumber?.visibility = View.GONE
        binding.llMaxMember?.visibility = View.GONE
        binding.tvTitle?.text =requireContext().getString(R.string.live_details)
        binding.liveDesc?.text = requireContext().getString(R.string.tag_live_details)
        binding.btnJoinClass?.text = requireContext().getString(R.string.enter_live)

        if (LoginRespUtil.isTeacherOrAssistant() && LoginRespUtil.hasInvitePermission()){
            binding.llInvite.visibility = View.GONE

            binding.clInvite.visibility = View.VISIBLE
            binding.llInviteCode.visibility = View.GONE
            binding.switchShareRoot.visibility = View.VISIBLE
            binding.inviteCodeLink.text = requireContext().getString(R.string.tag_live_link)
            binding.promptShareLiveLink.text = requireContext().getString(R.string.prompt_share_live_link)
            binding.tvInviteDsc.text = requireContext().getString(R.string.prompt_share_tools)
            // Its result comes back through mLiveShareInfo, whose observer sets the switch and
            // link panel.
            viewModelA.queryLiveShareInfo("${liveEntity?.id}")
        }
    }

    /**
     * Only teachers and assistants are affected: the invite row is shown and its texts switch to
     * the teaching wording.
     */
    private fun teachingActivity(){
        if (LoginRespUtil.isTeacherOrAssistant()) {
            binding.llInvite.visibility = View.VISIBLE
            binding.inviteUser.text = requireContext().getString(R.string.teaching_invite)
            binding.promptShareLiveLink.text = requireContext().getString(R.string.prompt_share_teaching_link)
            binding.tvInviteDsc.text = requireContext().getString(R.string.prompt_share_teaching)
        }
    }

    /**
     * Builds the countdown or elapsed-time text for the entity and colours the numbers in it by
     * urgency.
     */
    private fun getTimeStartedSpannable(
        context: Context,
        isLive: Boolean,
        entity: LiveInfoEntity
    ): Spannable {

        var entityStart = entity.startTime
        // Seconds until start, negative once started; Long division truncates toward zero.
        val time = (entityStart - System.currentTimeMillis()) / 1000
        var hours= 0L
        var minutes: Long?  = null
        var timeStr: String ?
        var color = ThemeManager.ct.tagColorSimilar

        // Worked values: 90061 s gives 1 day; 5400 s gives 1 hour and 30 minutes; anything from
        // 301 s to 3599 s falls into the minute branches below.
        if (time >= 24 * 60 * 60) {
            hours  = time / (24 * 60 * 60)
            timeStr = if (isLive) {
                context.getString(R.string.liveclass_will_live_in_day, hours)
            } else {
                context.getString(R.string.liveclass_will_start_in_day, hours)
            }
        } else if (time >= 60 * 60) {
            val hour = 60 * 60L
            hours = time / hour
            minutes = (time % hour) / 60
            timeStr = if (isLive) {
                context.getString(
                    R.string.liveclass_will_live_in_hour_minute,
                    hours,
                    minutes
                )
            } else {
                context.getString(
                    R.string.liveclass_will_start_in_hour_minute,
                    hours,
                    minutes
                )
            }
            // 一天内，变色
            color = context.resources.getColor(R.color.liveclassLessOneDay)
        } else if (time > 5 * 60) {
            // 倒计时5分钟以上，按分钟计算
            hours = 1 + time / 60
            // The minute count is 1 plus whole minutes, so 400 s shows 7 and an exact 360 s also
            // shows 7; the count is kept in hours.
            timeStr = if (isLive) {
                context.getString(R.string.liveclass_time_will_live_in_minute, hours)
            } else {
                context.getString(R.string.liveclass_time_will_start_in_minute, hours)
            }
            // 一天内，变色
            color = context.resources.getColor(R.color.liveclassLessOneDay)
        } else if (time > 0) {
            // 倒计时5分钟以内，按分钟计算
            hours = 1 + time / 60
            timeStr = if (isLive) {
                context.getString(R.string.liveclass_time_will_live_in_minute, hours)
            } else {
                context.getString(R.string.liveclass_time_will_start_in_minute, hours)
            }
            // 一天内，变色
            color = context.resources.getColor(R.color.liveclassLessOneDay)
        } else {
            // 时间已经过期，按开始多久了
            hours = -time / 60
            // Counts whole minutes since start, e.g. time of -125 s gives 2; at exactly 0 this
            // branch gives 0.
            timeStr = if (isLive) {
                context.getString(R.string.liveclass_time_live_minute, hours)
            } else {
                context.getString(R.string.liveclass_time_started_minute, hours)
            }
            // 已经开始，用一种特殊颜色
            color = context.resources.getColor(R.color.liveclassGoing)
        }
        // An ended entity is never treated as about to start.
        val willStart =
            !(entity.isEnd()) && LiveInfoEntityUtil.isWillStart(entity)

        // 距离最后一分钟，变色
        if (time > 0L && (willStart || time < 60)) {
            color = context.resources.getColor(R.color.liveclassCountdownUrgent)
        }
        // 高亮可变的字
        val dynamicNumbers = listOfNotNull(hours, minutes)
        val sb = SpannableStringBuilder(timeStr)
        var startFindIndex = 0
        for (dynamicNumber in dynamicNumbers) {
            val dynamicNumberStr = dynamicNumber.toString()
            // Each search starts after the previous match, so with 1 hour and 1 minute the second
            // 1 is coloured separately. A number not found in the formatted text is skipped.
            val position = sb.indexOf(dynamicNumberStr, startFindIndex)
            if (position < 0) {
                continue
            }
            sb.setSpan(
                ForegroundColorSpan(color),
                position,
                position + dynamicNumberStr.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            startFindIndex = position + dynamicNumberStr.length
        }
        return sb
    }

    /**
     * Dispatches clicks by view id to dismiss, enter, toggle the invite panel, copy, share or
     * switch link sharing.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.ivCancel -> dismiss()
            R.id.btnJoinClass -> {
                // Needs a selected entity and an attached context. Entering is requested only when
                // a parent fragment exists, but the dialog is dismissed either way.
                liveEntity?.let { liveInfoEntity ->
                    context?.let {
                        if (parentFragment != null) {
                            viewModelA.enterLiveClass(
                                requireParentFragment(),
                                liveInfoEntity
                            )
                        }
                        dismiss()
                    }
                }
            }
            R.id.llInvite -> {
                liveEntity?.let {
                    val isLive = LiveInfoEntityUtil.isLive(it)
                    // Toggles the invite panel and link panel together; the invite code is
                    // requested only when opening.
                    val show = binding.clInvite.visibility == View.GONE
                    binding.clInvite.visibility = if (show) {
                        // request invite code
                        viewModelA.loadInviteCode(isLive)
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    binding.shareLinkRoot.visibility = if (show) View.VISIBLE else View.GONE
                }
            }
            R.id.tvCopy -> {
                copyShareUrl()
            }
            R.id.ivInviteWX -> {
                // The type number is passed unchanged into the share JSON.
                inviteShareInfo(0)
            }
            R.id.ivInviteQQ -> {
                inviteShareInfo(2)
            }
            R.id.switch_share -> {
                // A selected switch means sharing is on, so a click asks for confirmation before
                // turning it off. On OK the UI is switched off first; if the detail has no sfId
                // the lambda returns without calling closeShare.
                if (binding.switchShare.isSelected) {//关闭共享
                    // 确认一次用户的停止共享
                    DialogUtil.showSimpleDialog(
                        requireContext(),
                        R.string.dialog_title_close_share,
                        R.string.tip_close_share,
                        R.string.commonui_cancel, {},
                        R.string.commonui_ok,
                        {
                            binding.switchShare.isSelected = false
                            binding.shareLinkRoot.visibility = View.GONE
                            viewModelA.closeShare(viewModelA.liveInfoDetail.value?.sfId ?: return@showSimpleDialog)
                        })
                } else {//打开
                    // Turning on updates the switch and link panel immediately, then requests the
                    // invite code when an entity is selected.
                    binding.switchShare.isSelected = true
                    binding.shareLinkRoot.visibility = View.VISIBLE
                    liveEntity?.let {  liveInfoEntity ->
                        val isLive = LiveInfoEntityUtil.isLive(liveInfoEntity)
                        viewModelA.loadInviteCode(isLive)
                    }
                }
            }
        }
    }

    private fun copyShareUrl() {
        // Needs both the detail, which supplies the link, and the clipboard service.
        if (liveInfo == null || mClipboard == null) {
            return
        }
        liveEntity?.let { liveInfoEntity ->
            val isLive = LiveInfoEntityUtil.isLive(liveInfoEntity)
            val clip: ClipData
            // Live entities copy a multi-line invitation: link, teacher plus invite text,
            // formatted name and formatted share time. Other entities copy only the link.
            if (isLive) {
                clip = ClipData.newPlainText(
                    "livesharelink",
                    StringBuilder().append(liveInfo!!.inviteLink)
                        .append("\n").append("#${liveInfo?.tearcherName}" + requireContext().getString(R.string.invite_live))
                        .append("\n").append(
                            String.format(
                                requireContext().getString(R.string.tag_live_name),
                                liveInfo?.liveName
                            )
                        )
                        .append("\n").append(
                            String.format(
                                requireContext().getString(R.string.tag_live_time),
                                TimeFormatUtil.getFormatShareTime(
                                    requireContext(),
                                    liveInfoEntity.startTime,
                                    liveInfoEntity.endTime
                                )
                            )
                        )
                )
            } else {
                clip = ClipData.newPlainText("livesharelink", liveInfo!!.inviteLink)
            }
            // Replaces the current primary clip and confirms with a toast.
            mClipboard!!.setPrimaryClip(clip)
            ToastUtil.showToastDialog(requireContext(), R.string.copy_succeed)
        }
    }

    private fun inviteShareInfo(type: Int) {
        // Without a logged-in user or detail record nothing is shared.
        if (LoginRespUtil.getUser() != null && liveInfo != null) {
            val entity = JSONObject()
            entity.put("type", type)
            // With no selected entity the class wording is used.
            val isLive = liveEntity?.let { LiveInfoEntityUtil.isLive(it) } ?: false
            if (isLive) {
                entity.put("title", getString(R.string.invite_live))
                entity.put("desc", getString(R.string.click_join_live))
            } else {
                entity.put(
                    "title",
                    getString(R.string.format_join_class, LoginRespUtil.getUser()?.name.toString())
                )
                entity.put("desc", getString(R.string.tip_join_class_by_code))
            }
            entity.put("url", liveInfo!!.inviteLink)
            // Falls back to an image path built from BriretixProp.getOem_server() when the detail has
            // no shareUrl.
            if (TextUtils.isEmpty(liveInfo?.shareUrl)) {
                entity.put(
                    "imgUrl",
                    BriretixProp.getOem_server() + "static/yxt/image/invite-wxshare.png"
                )
            } else {
                entity.put("imgUrl", liveInfo?.shareUrl)
            }
            // The view model receives a single-element JSON array as a string.
            val array = JSONArray()
            array.put(entity)
            viewModelA.shareInfo(array.toString())
        }
    }

    /**
     * Fills the name, description, teacher and class rows from the detail record, then refreshes
     * the invite code.
     */
    private fun showInfo(info: LiveInfoDetail?) {
        if (info == null) {
            return
        }
        // Skips the update when the view is already gone.
        val view = view ?: return
        binding.tvLiveName.text = info.liveName
        binding.tvLiveDes.text = if (TextUtils.isEmpty(info.liveDsc)) {
            view.context.getString(R.string.no_item)
        } else {
            // Treated as HTML only when both "<p" and "</p>" appear. An empty extracted text falls
            // back to the no-item string, as an empty raw description does.
            if (info.liveDsc!!.contains("</p>") && info.liveDsc!!.contains("<p")) {
                val content = StringUtil.getContent(info.liveDsc)
                if (TextUtils.isEmpty(content)) {
                    view.context.getString(R.string.no_item)
                } else {
                    content
                }
            } else {
                info.liveDsc
            }
        }
        binding.tvLiveTeacher.text = info.tearcherName
        binding.tvClass.text = info.groupNameList
        // Run on every detail emission, so invite code, link and QR image follow the latest
        // record.
        loadInViteCode()
    }

    private fun canEnter(data: LiveInfoEntity): Boolean {
        val start = data.startTime
        val time = (start - System.currentTimeMillis()) / 1000 / 60
        return if (LoginRespUtil.isStudent()) {
            time <= 5
        } else time < 10
    }

    /**
     * Fills the code, link and QR image only when both link and code are non-empty; otherwise the
     * previous values stay on screen.
     */
    private fun loadInViteCode() {
        liveInfo?.let {
            if (!TextUtils.isEmpty(it.inviteLink) && !TextUtils.isEmpty(it.inviteCode)) {
                binding.tvInviteCode?.text = it.inviteCode
                binding.tvInviteLink?.text = it.inviteLink
                // The QR bitmap is a square 125 dp wide, converted to pixels for this device.
                val size: Int = Res.dp2px(requireContext(), 125f)
                val qrCodeBitmap = BitmapUtil.createQRImage(it.inviteLink, size, size)
                binding.ivInviteScanCode?.setImageBitmap(qrCodeBitmap)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The rounded background is reapplied to the dialog window on every resume.
        dialog?.window?.apply {
            setBackgroundDrawableResource(R.drawable.bg_radius_8dp)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the shared value means that when the dialog opens again, LiveData redelivers
        // null, so the switch starts off until a new query answers.
        viewModelA.mLiveShareInfo.value = null
    }
}
