/*
 * Binds one row of an expandable course-task tree to its views, where a row is either a divider
 * between groups or a task or directory entry. setData is the single entry point: divider rows
 * only toggle their corner and space views, while content rows run a fixed chain of update steps
 * in which each later step may override visibility set by an earlier one. Clicks are passed out
 * through the Listener interface, and playback tags rebuild themselves when one is picked. The
 * holder shares one mutable CourseTaskBean per node, so a tag click writes the chosen record index
 * back into the data before it redraws.
 */
package com.briretix.student.lib.course.view

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import cn.briretix.yxt.base.model.CourseTaskBean
import cn.briretix.yxt.base.util.CourseUtil
import cn.briretix.yxt.commonui.util.view.ViewUtil
import cn.briretix.yxt.commonui.widget.extend.ExtendedHolder
import cn.briretix.yxt.commonui.widget.extend.ExtendedNode
import cn.briretix.yxt.commonui.widget.extend.ExtendedRecyclerViewHelper
import cn.briretix.yxt.http.api.response.QueryCourseTaskResponse
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.time.TimeFormatUtil
import com.google.android.flexbox.FlexboxLayout
import com.briretix.student.lib.R
import com.briretix.student.lib.course.vm.CourseTaskViewModel

/**
 * Holds every child view as a nullable field and reaches it through safe calls, so a layout that
 * lacks one of these ids makes that step a no-op rather than a crash.
 */
class ExpandableViewHolder<T>(
    context: Context,
    helper: ExtendedRecyclerViewHelper,
    itemView: View,
    viewType: Int,
    listener: Listener,
    customLearn: Int
) : ExtendedHolder<T>(helper, itemView) {

    /**
     * Fixed at construction, so one holder instance always renders either divider rows (1) or
     * content rows; the value also decides whether initView rewrites the root layout params (0).
     */
    private var mViewType = viewType
    private var mContext: Context = context
    private var mRoot: LinearLayout? = null
    private var mDivideView: View? = null
    private var mContentRoot: LinearLayout? = null
    private var mCourseTypeIcon: ImageView? = null
    private var mDirInfoRoot: LinearLayout? = null
    private var mTaskInfoRoot: LinearLayout? = null
    private var mDirTaskNum: TextView? = null
    private var mDirTaskDuration: TextView? = null
    private var mStudyProgress: ProgressBar? = null
    private var mStudyProgressText: TextView? = null
    private var mStudyDone: ImageView? = null
    private var mTime: TextView? = null
    private var mDuration: TextView? = null
    private var mStatus: TextView? = null
    private var moreBtn: ImageView? = null
    private var mTitle: TextView? = null
    private var mRecentStudy: TextView? = null
    private var mLockBtn: ImageView? = null
    private var mExpandArrow: ImageView? = null
    private var mNoStudy: TextView? = null
    private var mDivideLine: View? = null
    private var mLimitWatchTimes: TextView? = null
    private var mPlaybackTagsRoot: FlexboxLayout? = null
    /**
     * When equal to 1, the directory task-count label stays hidden whatever the task count is.
     */
    private var mCustomLearn = customLearn
    /**
     * Receives onPlay, onFlex and onMore; it is set once in the constructor and read inside each
     * click closure.
     */
    private var mListener: Listener? = listener

    private var mCornerBottom: View? = null
    private var mSpaceBottom: View? = null
    private var mSpaceTop: View? = null
    private var mCornerTop: View? = null

    init {
        initView()
    }

    /**
     * Looks up every child once; setData only reads these fields afterwards and never calls
     * findViewById again.
     */
    private fun initView() {
        mRoot = itemView.findViewById(R.id.root)
        mDivideView = itemView.findViewById(R.id.divide_view)
        mContentRoot = itemView.findViewById(R.id.content_root)

        mTitle = itemView.findViewById(R.id.title)

        mCourseTypeIcon = itemView.findViewById(R.id.type_icon)

        mDirInfoRoot = itemView.findViewById(R.id.dir_info_root)
        mTaskInfoRoot = itemView.findViewById(R.id.task_info_root)

        mDirTaskNum = itemView.findViewById(R.id.dir_task_num)
        mDirTaskDuration = itemView.findViewById(R.id.dir_task_duration)
        mStudyProgress = itemView.findViewById(R.id.study_progress)
        mStudyProgressText = itemView.findViewById(R.id.study_progress_text)
        mStudyDone = itemView.findViewById(R.id.study_complete)
        mTime = itemView.findViewById(R.id.time)
        mStatus = itemView.findViewById(R.id.status)
        mDuration = itemView.findViewById(R.id.duration)
        moreBtn = itemView.findViewById(R.id.more_btn)
        mRecentStudy = itemView.findViewById(R.id.recent_study)
        mLockBtn = itemView.findViewById(R.id.lock_course)
        mNoStudy = itemView.findViewById(R.id.no_study)
        mExpandArrow = itemView.findViewById(R.id.expand_arrow)
        mDivideLine = itemView.findViewById(R.id.divide_line)
        mLimitWatchTimes = itemView.findViewById(R.id.course_limit_watch_times)
        mPlaybackTagsRoot = itemView.findViewById(R.id.playback_tags_root)
        mCornerBottom = itemView.findViewById(R.id.corner_bottom)
        mSpaceBottom = itemView.findViewById(R.id.space_bottom)
        mSpaceTop = itemView.findViewById(R.id.space_top)
        mCornerTop = itemView.findViewById(R.id.corner_top)

        // Only view type 0 swaps in full-width, wrap-content params with vertical centering on the
        // root; other types keep the layout's own params.
        if (mViewType == CourseTaskViewModel.TYPE_COURSE_ITEM) {
            val rootLayoutParams = LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT)
            rootLayoutParams.gravity = Gravity.CENTER_VERTICAL
            mRoot?.layoutParams = rootLayoutParams
        }

    }

    /**
     * Runs on every bind, replacing the previous listeners so the closures hold the node now shown
     * rather than one from an earlier bind of this recycled holder.
     */
    private fun initListener(node: ExtendedNode<CourseTaskBean>) {
        mRoot?.setOnClickListener(View.OnClickListener { v ->
            ViewUtil.disallowClick(v)

            // A directory row (task type 1) reports onFlex; any other row is a playable task.
            if (node.data.isTaskType(1)) {
                mListener?.onFlex(node)
            } else {
                // Rows with several playbacks ignore a root click, so playing them goes only
                // through the playback tags, which select a record first.
                if (!node.data.hasMultiplePlayback()) {
                    mListener?.onPlay(node)
                }
            }
        })

        // Hidden for students in updateItemView, so in practice only non-student users reach
        // onMore.
        moreBtn?.setOnClickListener(View.OnClickListener { v ->
            ViewUtil.disallowClick(v)

            mListener?.onMore(v, node.data)
        })
    }

    /**
     * A null current node leaves the views as they were bound last time.
     */
    override fun setData(curNode: ExtendedNode<T>?, nextNode: ExtendedNode<T>?) {
        if (curNode == null) {
            return
        }

        // view type 1 is the divider row between groups
        if (mViewType == CourseTaskViewModel.TYPE_COURSE_ITEM_DIVIDE) {
            // Divider rows stop here, so none of the content-row resets or listeners below run for
            // them.
            updateDivideView(curNode as ExtendedNode<CourseTaskBean>)
            return
        }

        // A node without data returns before any update, so no row content is reset or drawn for
        // it.
        val data = curNode.data as CourseTaskBean? ?: return

        // Order matters: updateItemView first hides nearly every optional view, and the type,
        // progress and lock steps then turn views back on. Calling them in another order would
        // leave views from a recycled row visible.
        updateItemView(curNode as ExtendedNode<CourseTaskBean>)
        updateItemByDivide(curNode as ExtendedNode<CourseTaskBean>, nextNode as ExtendedNode<CourseTaskBean>)
        updateItemViewByType(curNode as ExtendedNode<CourseTaskBean>)
        updateItemViewByLevel(curNode as ExtendedNode<CourseTaskBean>)
        updateItemViewByExpand(curNode as ExtendedNode<CourseTaskBean>)
        updateProgressView(data)
        updateUnlockWatchView(data)
        // Listeners are attached last, once all views reflect the current node.
        initListener(curNode as ExtendedNode<CourseTaskBean>)
    }

    /**
     * Shows or hides the four divider parts by divideType; other values leave the views as they
     * were.
     */
    private fun updateDivideView(bean: ExtendedNode<CourseTaskBean>?) {
        if (bean == null) {
            return
        }
        // Example: 2 shows only the bottom corner, 1 shows all four parts, and 0 shows only the
        // top corner.
        when (bean.divideType) {
            CourseTaskViewModel.TYPE_DIVIDE_BOTTOM -> {
                mCornerBottom?.visibility = View.VISIBLE
                mSpaceBottom?.visibility = View.GONE
                mSpaceTop?.visibility = View.GONE
                mCornerTop?.visibility = View.GONE
            }
            CourseTaskViewModel.TYPE_DIVIDE_CENTER -> {
                mCornerBottom?.visibility = View.VISIBLE
                mSpaceBottom?.visibility = View.VISIBLE
                mSpaceTop?.visibility = View.VISIBLE
                mCornerTop?.visibility = View.VISIBLE
            }
            CourseTaskViewModel.TYPE_DIVIDE_TOP -> {
                mCornerBottom?.visibility = View.GONE
                mSpaceBottom?.visibility = View.GONE
                mSpaceTop?.visibility = View.GONE
                mCornerTop?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Builds the base state of a content row. It resets the optional views to GONE, then fills the
     * directory or task sections and the title. Later steps in setData build on this state.
     */
    private fun updateItemView(node: ExtendedNode<CourseTaskBean>) {
        val data = node.data ?: return

        // The reset is needed because holders are reused: without it a label shown for a previous
        // node would stay on screen for this one.
        mTime?.visibility = View.GONE
        mExpandArrow?.visibility = View.GONE
        mDirInfoRoot?.visibility = View.GONE
        mTaskInfoRoot?.visibility = View.GONE
        mDirTaskNum?.visibility = View.GONE
        mDirTaskDuration?.visibility = View.GONE
        mStudyProgress?.visibility = View.GONE
        mStudyProgressText?.visibility = View.GONE
        mStudyDone?.visibility = View.GONE
        mRecentStudy?.visibility = View.GONE
        mNoStudy?.visibility = View.GONE
        mLockBtn?.visibility = View.GONE

        mStatus?.visibility = View.GONE
        mTime?.visibility = View.GONE
        mLimitWatchTimes?.visibility = View.GONE
        mDuration?.visibility = View.GONE

        // Clears the tags added for an earlier node; updatePlaybackTags adds them again only for
        // ended multi-playback tasks.
        mPlaybackTagsRoot?.visibility = View.GONE
        mPlaybackTagsRoot?.removeAllViews()

        // Students never get the more button; for other users it is shown, and the watch-limit
        // label starts hidden until updateProgressView decides.
        if (LoginRespUtil.isStudent()) {
            moreBtn?.visibility = View.GONE
        } else {
            moreBtn?.visibility = View.VISIBLE
            mLimitWatchTimes?.visibility = View.GONE
        }

        // Titles are 14sp by default; only a directory at top level (layerLevel 0 or less) gets
        // 16sp.
        var fontSize = 14.0f
        if (data.isTaskType(1)) {
            mCourseTypeIcon?.visibility = View.GONE
            mDirInfoRoot?.visibility = View.VISIBLE

            if (node.layerLevel <= 0) {
                fontSize = 16.0f
            }

            // The count label needs both mCustomLearn not equal to 1 and CourseUtil approving
            // taskNum; the text is set even when the label stays hidden.
            mDirTaskNum?.visibility = if (mCustomLearn != 1 && CourseUtil.needShowCourseTaskNumTip(data.taskNum)) (View.VISIBLE) else (View.GONE)
            mDirTaskNum?.text = CourseUtil.getCourseTaskNumTip(mContext, data.taskNum)

            mDirTaskDuration?.visibility = if (CourseUtil.needShowCourseDirDuration(data.taskDuration)) (View.VISIBLE) else (View.GONE)
            // taskDuration is multiplied by 1000 before hour formatting, so a value of 90 is
            // passed in as 90000.
            mDirTaskDuration?.text = mContext.getString(R.string.course_task_duration, TimeFormatUtil.formatTimeToHour(data.taskDuration * 1000))
        } else {
            mCourseTypeIcon?.visibility = View.VISIBLE
            mTaskInfoRoot?.visibility = View.VISIBLE

            // Ended playbacks skip this and get their total playback duration in
            // updateItemViewByType instead; otherwise the file duration is shown only when
            // positive.
            if (!data.hasEndedPlayback()) {
                val duration = data?.fileCommon?.duration ?: 0
                if (duration > 0) {
                    mDuration?.visibility = View.VISIBLE
                    mDuration?.text = TimeFormatUtil.formatMillisecondsToDuration(mContext, duration)
                } else {
                    mDuration?.visibility = View.GONE
                }
            }

            // The recent-study marker wins over the not-studied marker; the latter appears only
            // when the task is neither recent nor marked needStudy.
            if (data.isRecentStudy) {
                mRecentStudy?.visibility = View.VISIBLE
                mNoStudy?.visibility = View.GONE
            } else {
                if (!data.needStudy) {
                    mNoStudy?.visibility = View.VISIBLE
                }
            }
        }

        mTitle?.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize)

        // Title selection is false only while the start time is still in the future, so a start
        // time of 0 or any past time selects it.
        if (data.startTime > System.currentTimeMillis()) {
            mTitle?.isSelected = false
        } else {
            mTitle?.isSelected = true
        }

        // A view-forbidden task is deselected only when the org setting for course quit is on.
        if (data.isViewForbidden()) {
            if (OrgSettingUtil.instance.enableCourseQuitClass()) {
                mTitle?.isSelected = false
            }
        }

        mTitle?.text = data.getTitle()?.trim()
    }

    /**
     * Sets the content card's margins from the divider types of this node and the next one. Both
     * checks write mDivideLine, so the next node's check decides its final visibility.
     */
    private fun updateItemByDivide(curNode: ExtendedNode<CourseTaskBean>, nextNode: ExtendedNode<CourseTaskBean>) {
        val rootLayoutParams = LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT)

        rootLayoutParams.rightMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_20)

        // A non-negative divideType on the current node means it sits against a divider, so the
        // card gets no top margin. A negative value gets a 16dp top gap.
        if (curNode.divideType >= 0) {
            mDivideLine?.visibility = View.GONE
            rootLayoutParams.topMargin = 0
        } else {
            mDivideLine?.visibility = View.VISIBLE
            rootLayoutParams.topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_16)
        }

        // Same rule for the bottom: the next node's non-negative divideType removes the bottom
        // margin, and a negative value adds 16dp.
        if (nextNode.divideType >= 0) {
            mDivideLine?.visibility = View.GONE
            rootLayoutParams.bottomMargin = 0
        } else {
            mDivideLine?.visibility = View.VISIBLE
            rootLayoutParams.bottomMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_16)
        }

        mContentRoot?.layoutParams = rootLayoutParams
    }

    /**
     * Fills the time, status and duration labels according to the task type and its start and end
     * times, after updateItemView has reset them.
     */
    private fun updateItemViewByType(node: ExtendedNode<CourseTaskBean>?) {
        if (node == null) {
            return
        }

        val data = node.data ?: return

        val currentTime = System.currentTimeMillis()
        val startTime = data.startTime
        val endTime = data.endTime
        // A future start shows the start date with the begin suffix; otherwise the end date with
        // the finish suffix is shown. A time of 0 or below hides the label in either case.
        if (startTime > currentTime) {
            if (startTime <= 0) {
                mTime?.visibility = View.GONE
            } else {
                mTime?.visibility = View.VISIBLE
                mTime?.text = TimeFormatUtil.getYearFormatDate(startTime) + mContext.getString(R.string.status_begin)
            }
        } else {
            if (endTime <= 0) {
                mTime?.visibility = View.GONE
            } else {
                mTime?.visibility = View.VISIBLE
                mTime?.text = TimeFormatUtil.getYearFormatDate(endTime) + mContext.getString(R.string.status_finish)
            }
        }

        // The icon image is set for every row, but updateItemView keeps it hidden for directories.
        mCourseTypeIcon?.setImageDrawable(data.getDrawableFromType(mContext))

        // Types other than 1, 2 and 3 keep the generic time label from above. Type 1 swaps it for
        // the expand arrow.
        when (data.type) {
            1 -> {
                mTime?.visibility = View.GONE
                mExpandArrow?.visibility = View.VISIBLE
                mLimitWatchTimes?.visibility = View.GONE
            }
            2, 3 -> {
                // An ended playback shows the start-to-end range, a finished status, and the total
                // playback duration when it is positive, then builds the record tags.
                if (data.hasEndedPlayback()) {
                    mTime?.visibility = View.VISIBLE
                    mStatus?.visibility = View.VISIBLE
                    mDuration?.visibility = View.VISIBLE
                    mStatus?.setTextColor(mContext.getColor(R.color.subtextColor))
                    mStatus?.text = mContext.getString(R.string.finished)
                    mTime?.text = TimeFormatUtil.formatTime(startTime, endTime)

                    val duration = data.getTotalPlaybackDuration()
                    if (duration > 0) {
                        mDuration?.text = TimeFormatUtil.formatMillisecondsToDuration(mContext, duration)
                    } else {
                        mDuration?.visibility = View.GONE
                    }

                    updatePlaybackTags(node)
                } else {
                    // A positive record type shows only the start date next to the duration set in
                    // updateItemView. A record type of 0 or below is treated as live and gets a
                    // status label.
                    if (data.getRecordType() > 0) {
                        mTime?.visibility = View.VISIBLE
                        mDuration?.visibility = if ((data?.fileCommon?.duration ?: 0) > 0) View.VISIBLE else View.GONE
                        mTime?.text = TimeFormatUtil.getYearFormatDate(startTime)
                    } else {
                        mTime?.visibility = View.VISIBLE
                        mStatus?.visibility = View.VISIBLE
                        mDuration?.visibility = View.GONE
                        mStatus?.setTextColor(mContext.getColor(R.color.subtextColor))

                        // Live status by current time: before start it shows waiting, from start
                        // through end it shows ongoing in green, and after end it shows finished.
                        if (startTime > currentTime) {
                            mTime?.text = TimeFormatUtil.formatTime(startTime, endTime)
                            mStatus?.text = mContext.getString(R.string.waiting_for_live)
                        } else if (data.startTime <= currentTime && endTime >= currentTime) {
                            mTime?.text = TimeFormatUtil.getYearFormatDate(startTime)
                            mStatus?.text = mContext.getString(R.string.ongoing)
                            mStatus?.setTextColor(mContext.getColor(R.color.color_52c41a))
                        } else {
                            mTime?.text = TimeFormatUtil.getYearFormatDate(startTime)
                            mStatus?.text = mContext.getString(R.string.finished)
                        }
                    }
                }
            }
        }
    }

    /**
     * Indents the row by tree depth through the width of mDivideView.
     */
    private fun updateItemViewByLevel(node: ExtendedNode<CourseTaskBean>?) {
        if (node == null) {
            return
        }

        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT)
        val layerLevel = node.layerLevel
        // Width grows with depth: level 2 is twice the dp_24 offset, for example 144 px when dp_24
        // resolves to 72 px. Level 0 or below gets zero width, so only the 16dp left margin
        // remains.
        if (layerLevel > 0) {
            params.width = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_24) * layerLevel
        } else {
            params.width = 0
        }

        params.leftMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_16)

        mDivideView?.layoutParams = params
    }

    /**
     * The arrow's selected state mirrors whether the node is expanded, so its drawable can differ
     * between open and closed.
     */
    private fun updateItemViewByExpand(node: ExtendedNode<CourseTaskBean>?) {
        if (node == null) {
            return
        }

        mExpandArrow?.setSelected(node.isExtended)

    }

    /**
     * Runs after updateProgressView and only for rows flagged isShowLock; for those rows it hides
     * the percent text shown by the progress step.
     */
    private fun updateUnlockWatchView(data: CourseTaskBean?) {
        if (data == null) {
            return
        }

        if (!data.isShowLock) {
            return
        }

        mStudyProgressText?.visibility = View.GONE

        // lockState 1 shows the lock selected and 2 shows it unselected; 0 and any other value
        // hide it.
        when (data.lockState) {
            0 -> {
                mLockBtn?.visibility = View.GONE
            }
            1 -> {
                mLockBtn?.visibility = View.VISIBLE
                mLockBtn?.isSelected = true
            }
            2 -> {
                mLockBtn?.visibility = View.VISIBLE
                mLockBtn?.isSelected = false
            }
            else -> {
                mLockBtn?.visibility = View.GONE
            }
        }
    }

    /**
     * Draws the study progress and then decides the watch-limit or study-count label. It must run
     * after updateItemView, whose reset sets the GONE state that the final check reads.
     */
    private fun updateProgressView(data: CourseTaskBean) {
        // mutate() gives this bar its own drawable state, so progress changes do not reach other
        // bars that share the same drawable.
        var studyProgressDrawable = mStudyProgress?.progressDrawable
        if (studyProgressDrawable != null) {
            studyProgressDrawable = studyProgressDrawable.mutate()
        }

        val studyProgress = data.progress

        mStudyProgress?.visibility = View.VISIBLE

        YXTLog.i(TAG, "Update progress view: " + data.title + ", " + studyProgress)
        // Examples: -1 gives an empty bar with no text; 100 or more fills the bar and shows the
        // done icon instead of text; 45 shows "45%".
        if (studyProgress < 0) {
            mStudyProgressText?.visibility = View.GONE
            mStudyDone?.visibility = View.GONE
            mStudyProgress?.progress = 0
            mStudyProgressText?.text = ""
        } else if (studyProgress >= 100) {
            mStudyProgressText?.visibility = View.GONE
            mStudyDone?.visibility = View.VISIBLE
            mStudyProgress?.progress = studyProgress
            mStudyProgressText?.text = studyProgress.toString() + "%"
        } else {
            mStudyProgressText?.visibility = View.VISIBLE
            mStudyDone?.visibility = View.GONE
            mStudyProgress?.progress = studyProgress
            mStudyProgressText?.text = studyProgress.toString() + "%"
        }

        // For students, an ended playback uses its maximum playback watch count. Task types 7, 8,
        // 4 and 2, or a playback task, use the available watch count, and other tasks hide the
        // label.
        if (LoginRespUtil.isStudent()) {
            if (data.hasEndedPlayback()) {
                mLimitWatchTimes?.apply {
                    CourseUtil.setVideoAvailWatchTimes(this, data.getMaxPlaybackWatchTimes())
                }
            } else if (data.isTaskType(7) || data.isTaskType(8) || data.isTaskType(4) || data.isTaskType(2) || data.isPlayback) {
                mLimitWatchTimes?.apply {
                    CourseUtil.setVideoAvailWatchTimes(this, data.getAvailWatchTimes())
                }
            } else {
                mLimitWatchTimes?.visibility = View.GONE
            }
        }

        // The study-count tip is a fallback. It takes the label only if nothing above left it
        // visible and CourseUtil approves the count.
        if (mLimitWatchTimes?.visibility == View.GONE) {
            if (CourseUtil.needShowCourseStudyCount(data.studyCount)) {
                mLimitWatchTimes?.visibility = View.VISIBLE
                mLimitWatchTimes?.text = CourseUtil.getCourseStudyCountTip(mContext, data.studyCount)
            }
        }
    }

    /**
     * Rebuilds the record tag buttons from scratch each time, so it can be called again after a
     * selection to redraw the highlight.
     */
    private fun updatePlaybackTags(node: ExtendedNode<CourseTaskBean>) {
        val data = node.data ?: return

        // A single playback has no tags, and a root click plays it directly.
        if (!data.hasMultiplePlayback()) {
            mPlaybackTagsRoot?.visibility = View.GONE
            return
        }

        mPlaybackTagsRoot?.visibility = View.VISIBLE
        mPlaybackTagsRoot?.removeAllViews()

        val tagLeftMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_8)
        val tagTopMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_8)
        val tagWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_60)
        val tagHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_28)

        // Tags are numbered from 1 in list order, so the third record is labelled with 3 while its
        // index is 2.
        val records = data.getRecords()
        if (records != null) {
            var index = 0
            for (record in records) {
                var recordBean: QueryCourseTaskResponse.RecordBean = record
                var view = TextView(mContext)
                view.text = mContext.getString(R.string.course_playback_label, index + 1)
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f)
                view.setTypeface(Typeface.DEFAULT_BOLD)
                view.setGravity(Gravity.CENTER)
                view.setIncludeFontPadding(false)

                // Only the record whose index equals the stored selected index gets the selected
                // background and primary text color.
                val isSelected = index == data.getSelectedRecordIndex()
                view.setBackgroundResource(if (isSelected) R.drawable.course_playback_tag_selected else R.drawable.course_playback_tag_normal)
                view.setTextColor(mContext.getColor(if (isSelected) R.color.colorPrimary else R.color.neutral_colortext_secondary))

                val itemLayoutParams = FlexboxLayout.LayoutParams(tagWidth, tagHeight)
                itemLayoutParams.setMargins(0, tagTopMargin, tagLeftMargin, 0)
                view.layoutParams = itemLayoutParams

                // Captures this record's index for the click closure, since index keeps changing
                // as the loop goes on.
                val finalData = data
                val finalIndex = index
                // Stores the choice in the shared bean before redrawing the tags, then asks the
                // listener to play, which reads the updated selection from the same node.
                view.setOnClickListener(View.OnClickListener { v ->
                    ViewUtil.disallowClick(v)
                    finalData.setSelectedRecordIndex(finalIndex)
                    updatePlaybackTags(node)
                    mListener?.onPlay(node)
                })

                mPlaybackTagsRoot?.addView(view)
                index++
            }
        }
    }

    /**
     * Returns the expand arrow as this holder's extended-click view; it is null when the layout
     * has no expand_arrow.
     */
    override fun getExtendedClickView(): View? {
        return mExpandArrow
    }

    /**
     * Callbacks for row clicks: onPlay for playable tasks and tag picks, onFlex for directory
     * rows, and onMore with the clicked view and the task data.
     */
    interface Listener {
        fun onPlay(node: ExtendedNode<CourseTaskBean>)
        fun onFlex(node: ExtendedNode<CourseTaskBean>)
        fun onMore(v: View, bean: CourseTaskBean)
    }

    companion object {
        private const val TAG = "ExpandableViewHolder"
    }
}
