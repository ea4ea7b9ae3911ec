/*
 * Binds one row of an expandable, indented course material list, where a row is either a divider
 * (view type 1) or a file or folder node whose data is a FileCommon. setData first hides every
 * optional widget, then runs a fixed chain of updates for neighbouring dividers, item type, depth,
 * expand state, progress and lock. Each later step may override visibility that an earlier one
 * set. Clicks go to the Listener: type 0 folders go to onFlex, other items to onPlay, and the more
 * button to onMore. The user's role and the shared MaterialViewModel decide which controls appear.
 */
package com.briretix.student.lib.course.detail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.briretix.yxt.base.util.CourseUtil;
import cn.briretix.yxt.base.util.FileCommonUtil;
import cn.briretix.yxt.commonui.util.view.ViewUtil;
import cn.briretix.yxt.commonui.widget.extend.ExtendedHolder;
import cn.briretix.yxt.commonui.widget.extend.ExtendedNode;
import cn.briretix.yxt.commonui.widget.extend.ExtendedRecyclerViewHelper;
import cn.briretix.yxt.http.bean.filecommon.FileCommon;
import cn.briretix.yxt.http.bean.filecommon.FileGenFrom;
import cn.briretix.yxt.http.util.login.LoginRespUtil;
import cn.briretix.yxt.util.time.TimeFormatUtil;

import com.briretix.student.lib.R;
import com.briretix.student.lib.course.list.MaterialViewModel;

/**
 * The holder is generic, but setData casts every node and its data to FileCommon, so only nodes
 * carrying FileCommon data can be bound.
 */
public class ExtendViewHolder<T> extends ExtendedHolder<T> {
    private static final String TAG = "ExtendViewHolder";

    private LinearLayout mRoot;
    private LinearLayout mContentRoot;
    private View mDivideView;
    private TextView mTitle;
    private TextView mDirTaskNum;
    private TextView mDirTaskDuration;
    private ProgressBar mStudyProgress;
    private TextView mStudyProgressText;
    private ImageView mStudyDone;
    private TextView mRecentStudy;
    private TextView mNoStudy;
    private ImageView mCourseTypeIcon;

    private TextView mStatus;
    private TextView mTime;
    private TextView mDuration;
    private ImageView moreBtn;

    private ImageView mExpandArrow;
    private ImageView mLockBtn;
    private TextView mLimitWatchTimes;

    private Context mContext;
    private Listener mListener;
    /**
     * A value of 1 marks a divider row, and 0 makes the root vertically centred; every value other
     * than 1 is bound as an item row.
     */
    private int mViewType;
    private View mDivideLine;
    private View mCornerBottom;
    private View mCornerTop;
    private View mSpaceBottom;
    private View mSpaceTop;

    /**
     * Supplies the lock flag and the download and share checks. Item rows call isLocked on every
     * bind, so it must not be null.
     */
    private MaterialViewModel materialViewModel;

    public ExtendViewHolder(Context context, Listener listener, ExtendedRecyclerViewHelper helper, View itemView, int viewType, MaterialViewModel materialViewModel) {

        super(helper, itemView);
        mContext = context;
        mListener = listener;
        mViewType = viewType;
        this.materialViewModel = materialViewModel;
        initView();
    }

    /**
     * 设置 view 数据
     *
     * @param bean 需要设置数据到view上的javaBean
     */
    @Override
    public void setData(ExtendedNode<T> bean, ExtendedNode<T> agent) {
        if (bean == null) {
            return;
        }
        // Divider rows return here, before data is cast to FileCommon.
        if (mViewType == 1) {
            updateDivideView((ExtendedNode<FileCommon>) bean);
            return;
        }

        FileCommon item = (FileCommon) bean.data;
        if (item == null) {
            return;
        }

        // The order matters: updateItemView resets visibility, later steps re-show widgets,
        // updateProgressView relies on the watch-times label it left hidden, and
        // updateUnlockWatchView hides the progress text that updateProgressView may have shown.
        updateItemView((ExtendedNode<FileCommon>) bean);
        updateItemByDivide((ExtendedNode<FileCommon>) bean, (ExtendedNode<FileCommon>) agent);
        updateItemViewByType((ExtendedNode<FileCommon>) bean);
        updateItemViewByLevel((ExtendedNode<FileCommon>) bean);
        updateItemViewByExpand((ExtendedNode<FileCommon>) bean);
        updateProgressView(item);
        updateUnlockWatchView(item);
        // Listeners are attached again on every bind so that a recycled holder reports its current
        // node, not one it showed earlier.
        initListener((ExtendedNode<FileCommon>) bean);
    }


    @Override
    protected View getExtendedClickView() {
        // Hands the arrow to the base holder as its expand click view.
        return mExpandArrow;
    }

    /**
     * 初始化 view
     */
    private void initView() {
        mRoot = itemView.findViewById(R.id.root);
        mDivideView = itemView.findViewById(R.id.divide_view);
        mContentRoot = itemView.findViewById(R.id.content_root);
        mTitle = itemView.findViewById(R.id.title);
        mCourseTypeIcon = itemView.findViewById(R.id.type_icon);

        mDirTaskNum = itemView.findViewById(R.id.dir_task_num);
        mDirTaskDuration = itemView.findViewById(R.id.dir_task_duration);
        mStudyProgress = itemView.findViewById(R.id.study_progress);
        mStudyProgressText = itemView.findViewById(R.id.study_progress_text);
        mStudyDone = itemView.findViewById(R.id.study_complete);

        mTime = itemView.findViewById(R.id.time);
        mStatus = itemView.findViewById(R.id.status);
        mDuration = itemView.findViewById(R.id.duration);
        moreBtn = itemView.findViewById(R.id.more_btn);

        mRecentStudy = itemView.findViewById(R.id.recent_study);
        mLockBtn = itemView.findViewById(R.id.lock_course);
        mNoStudy = itemView.findViewById(R.id.no_study);

        mExpandArrow = itemView.findViewById(R.id.expand_arrow);
        mDivideLine = itemView.findViewById(R.id.divide_line);
        mLimitWatchTimes = itemView.findViewById(R.id.course_limit_watch_times);
        mCornerBottom = itemView.findViewById(R.id.corner_bottom);
        mSpaceBottom = itemView.findViewById(R.id.space_bottom);
        mSpaceTop = itemView.findViewById(R.id.space_top);
        mCornerTop = itemView.findViewById(R.id.corner_top);

        // Type 0 rows get new root params that fill the width, wrap the height and centre
        // vertically.
        if (mViewType == 0) {
            LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rootParams.gravity = Gravity.CENTER_VERTICAL;
            mRoot.setLayoutParams(rootParams);
        }
    }

    private void initListener(ExtendedNode<FileCommon> bean) {
        mRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtil.disallowClick(v);
                if (mListener != null && bean != null) {
                    // setData has already returned for null data, so bean.data is not null here.
                    // Type 0 is a directory and goes to onFlex; every other type goes to onPlay.
                    if (bean.data.getType() == 0) {
                        mListener.onFlex(bean);
                    } else {
                        mListener.onPlay(bean.data);
                    }
                }
            }
        });
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onMore(v, bean.data);
                }
                ViewUtil.disallowClick(v);
            }
        });
    }

    private void updateItemView(ExtendedNode<FileCommon> node) {
        if (node == null) {
            return;
        }
        FileCommon itemData = node.data;
        if (itemData == null) {
            return;
        }

        // 控件全部初始化为隐藏
        mExpandArrow.setVisibility(View.GONE);
        mDirTaskNum.setVisibility(View.GONE);
        mDirTaskDuration.setVisibility(View.GONE);
        mStudyProgress.setVisibility(View.GONE);
        mStudyProgressText.setVisibility(View.GONE);
        mStudyDone.setVisibility(View.GONE);
        mRecentStudy.setVisibility(View.GONE);
        mNoStudy.setVisibility(View.GONE);
        mStatus.setVisibility(View.GONE);
        mTime.setVisibility(View.GONE);
        mDuration.setVisibility(View.GONE);
        mLockBtn.setVisibility(View.GONE);
        mLimitWatchTimes.setVisibility(View.GONE);

        // Students never see the more button; for live items of other users, updateItemViewByType
        // may hide it again.
        if (LoginRespUtil.isStudent()) {
            moreBtn.setVisibility(View.GONE);
        } else {
            // 显示更多按钮
            moreBtn.setVisibility(View.VISIBLE);
            mLimitWatchTimes.setVisibility(View.GONE);
        }

        // 是否是文件夹
        boolean isDir = itemData.isDir();
        // 标题字体默认14sp，顶层文件夹标题字体是16sp
        float titleSize = 14;
        if (isDir) {
            mCourseTypeIcon.setVisibility(View.GONE);
            // Example: a folder at layerLevel 0 gets a 16 sp title, and a folder at layerLevel 2
            // gets 14 sp.
            titleSize = node.layerLevel > 0 ? 14f : 16f;
        } else {
            mCourseTypeIcon.setVisibility(View.VISIBLE);

            long duration = itemData.getDuration();
            // Only a positive duration shows the duration label; zero or negative keeps it hidden.
            if (duration > 0) {
                mDuration.setVisibility(View.VISIBLE);
                String durationString = TimeFormatUtil.INSTANCE.formatMillisecondsToDuration(mContext, duration);
                mDuration.setText(durationString);
            } else {
                mDuration.setVisibility(View.GONE);
            }

            // 是否最近学习过
            if (itemData.isLastRead()) {
                mRecentStudy.setVisibility(View.VISIBLE);
                mNoStudy.setVisibility(View.GONE);
            } else {
                // An item that was not read last shows the no-study label only when needStudy is
                // false; when needStudy is true, both labels stay hidden.
                if (!itemData.needStudy) {
                    mNoStudy.setVisibility(View.VISIBLE);
                }
            }
        }

        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
        // 如果当前文件已到开始时间，则需选中，否则则不需选中
        long beginTime = itemData.getBeginTime();
        long now = System.currentTimeMillis();
        // A begin time equal to the current time counts as started, so the title is selected.
        if (beginTime > now) {
            mTitle.setSelected(false);
        } else {
            mTitle.setSelected(true);
        }
        mTitle.setText(itemData.getName());
    }

    /**
     * Here, curr is the row being bound and mate is the agent node, and a divideType of 0 or more
     * means that node borders a divider. The second check also sets the divide line, so mate alone
     * decides its visibility. Example: curr next to a divider and mate not gives topMargin 0,
     * bottomMargin dp_16 and a visible line.
     */
    private void updateItemByDivide(ExtendedNode<FileCommon> curr, ExtendedNode<FileCommon> mate) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_20);
        // 更新 分隔线 情况
        if (curr != null && curr.divideType >= 0) {
            mDivideLine.setVisibility(View.GONE);
            layoutParams.topMargin = 0;
        } else {
            mDivideLine.setVisibility(View.VISIBLE);
            layoutParams.topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_16);
        }

        if (mate != null && mate.divideType >= 0) {
            mDivideLine.setVisibility(View.GONE);
            layoutParams.bottomMargin = 0;
        } else {
            mDivideLine.setVisibility(View.VISIBLE);
            layoutParams.bottomMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_16);
        }

        mContentRoot.setLayoutParams(layoutParams);
    }

    private void updateItemViewByType(ExtendedNode<FileCommon> node) {

        if (node == null) {
            return;
        }

        FileCommon itemData = node.data;
        if (itemData == null) {
            return;
        }

        long beginTime = itemData.getBeginTime();
        // The video icon is the default; the cases below replace it where a type has its own icon.
        mCourseTypeIcon.setImageDrawable(mContext.getDrawable(R.drawable.course_type_video));

        switch (itemData.getType()) {
            case 0:
                // 目录
                mExpandArrow.setVisibility(View.VISIBLE);
                mLimitWatchTimes.setVisibility(View.GONE);
                if (node.layerLevel > 0) {
                    // Nested type 0 rows show no icon drawable, while top-level ones keep the
                    // video drawable set above.
                    mCourseTypeIcon.setImageDrawable(null);
                }
                break;
            case 1:
                mCourseTypeIcon.setImageDrawable(mContext.getDrawable(R.drawable.course_type_document));
                break;
            case 3:
            case 4:
                // In types 3 and 4, only mini books hide the duration and take the document icon;
                // others keep the video icon and the duration shown.
                if (FileCommonUtil.isMiniBook(itemData)) {
                    mDuration.setVisibility(View.GONE);
                    mCourseTypeIcon.setImageDrawable(mContext.getDrawable(R.drawable.course_type_document));
                }
                break;
            case 8:
                // 音频
                mCourseTypeIcon.setImageDrawable(mContext.getDrawable(R.drawable.course_type_audio));
                break;
            case 7:
                // 直播
                mCourseTypeIcon.setImageDrawable(mContext.getDrawable(R.drawable.course_type_class));
                long nowTime = System.currentTimeMillis();
                // Duration is multiplied by 1000 before being added to the begin time in
                // milliseconds; a duration of 3600 puts the end one hour after the begin.
                long endTime = beginTime + (itemData.getDuration() * 1000);

                if (LoginRespUtil.isStudent()) {
                    moreBtn.setVisibility(View.GONE);
                } else {
                    // 更多按钮是否显示
                    // true:隐藏  false: 显示
                    boolean hideMoreFlag = beginTime > nowTime && endTime > nowTime
                            && !materialViewModel.isCanDownload(itemData)
                            && !materialViewModel.isShowShare(itemData)
                            && itemData.getAiStatus() != 2;

                    moreBtn.setVisibility(hideMoreFlag ? View.GONE : View.VISIBLE);
                }

                mTime.setVisibility(View.VISIBLE);
                mDuration.setVisibility(View.GONE);
                mStatus.setVisibility(View.VISIBLE);
                // The status colour is reset on every bind, so the ongoing colour cannot carry
                // over to a recycled row.
                mStatus.setTextColor(mContext.getColor(R.color.subtextColor));

                // There are three states. Before the begin time, the row shows waiting with a time
                // range. From the begin time to the end time inclusive, it shows ongoing in green.
                // After the end time, it shows finished.
                if (beginTime > nowTime) {
                    // 等待直播
                    mTime.setText(TimeFormatUtil.INSTANCE.formatTime(beginTime, endTime));
                    mStatus.setText(mContext.getString(R.string.waiting_for_live));
                } else {
                    if (itemData.getBeginTime() <= nowTime && endTime >= nowTime) {
                        // 直播中
                        mTime.setText(TimeFormatUtil.INSTANCE.getYearFormatDate(beginTime));
                        mStatus.setText(mContext.getString(R.string.ongoing));
                        mStatus.setTextColor(mContext.getColor(R.color.color_52c41a));

                    } else if (endTime < nowTime) {

                        // 直播结束
                        mTime.setText(TimeFormatUtil.INSTANCE.getYearFormatDate(beginTime));
                        mStatus.setText(mContext.getString(R.string.finished));
                    }
                }
                break;
            case 5:
                // 作业：只处理生成来源为 1020 的作业
                if (1020 != itemData.getGenFrom()) {
                    break;
                }

                mCourseTypeIcon.setImageDrawable(mContext.getDrawable(R.drawable.course_type_homework));

                int homeworkStatus = itemData.getHomeworkStatus();
                // Status 4 shows the start date with the begin label. Other statuses show the end
                // date with the finish label, but only when the end time is not negative.
                if (4 == homeworkStatus) {
                    mTime.setVisibility(View.VISIBLE);
                    mTime.setText(TimeFormatUtil.INSTANCE.getYearFormatDate(itemData.getHomeworkStartTime()));
                    mStatus.setVisibility(View.VISIBLE);
                    mStatus.setText(mContext.getString(R.string.status_begin));
                } else {
                    long homeworkEndTime = itemData.getHomeworkEndTime();
                    if (homeworkEndTime < 0) {
                        mTime.setVisibility(View.GONE);
                    } else {
                        mTime.setVisibility(View.VISIBLE);
                        mTime.setText(TimeFormatUtil.INSTANCE.getYearFormatDate(itemData.getHomeworkEndTime()));
                        mStatus.setVisibility(View.VISIBLE);
                        mStatus.setText(mContext.getString(R.string.status_finish));
                    }
                }
                break;
            default:
                break;
        }
    }

    private void updateItemViewByLevel(ExtendedNode<FileCommon> node) {
        if (node == null) {
            return;
        }
        FileCommon itemData = node.data;
        if (itemData == null) {
            return;
        }
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // 更新 层级缩进 情况
        if (node.layerLevel > 0) {
            // Indentation grows by dp_24 per level, so level 2 gives a 48 dp spacer; level 0 gives
            // width 0. The dp_16 left margin applies at every level.
            linearLayoutParams.width = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_24)
                    * node.layerLevel;
        } else {
            linearLayoutParams.width = 0;
        }
        linearLayoutParams.leftMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_16);
        mDivideView.setLayoutParams(linearLayoutParams);
    }

    private void updateItemViewByExpand(ExtendedNode<FileCommon> node) {
        if (node == null) {
            return;
        }

        // The arrow's selected state follows the node's extended flag, so it can switch drawables
        // between expanded and collapsed.
        mExpandArrow.setSelected(node.isExtended);

    }

    private void updateUnlockWatchView(FileCommon itemData) {
        // The lock is shown only when the view model is locked and the item asks for a lock;
        // otherwise the earlier progress and lock state stays.
        if (itemData == null || !materialViewModel.isLocked() || !itemData.isShowLock()) {
            return;
        }

        mStudyProgressText.setVisibility(View.GONE);
        // Lock state 1 shows a selected lock, state 2 an unselected lock, and any other value
        // hides it.
        switch (itemData.getLockState()) {
            case 1:
                mLockBtn.setVisibility(View.VISIBLE);
                mLockBtn.setSelected(true);
                break;
            case 2:
                mLockBtn.setVisibility(View.VISIBLE);
                mLockBtn.setSelected(false);
                break;
            default:
                mLockBtn.setVisibility(View.GONE);
                break;
        }
    }

    private void updateProgressView(FileCommon itemData) {

        Drawable backgroundDrawable = mStudyProgress.getProgressDrawable();
        if (backgroundDrawable != null) {
            // mutate gives this bar its own drawable state, so changes to it do not spread to
            // other bars that share the same drawable resource.
            backgroundDrawable.mutate();
        }
        int studyProgress = itemData.getWatchProgress();
        mStudyProgress.setVisibility(View.VISIBLE);
        // A negative value leaves the bar visible with no text or done mark. A value of 100 or
        // more shows the done mark instead of text. Example: 45 shows the bar at 45 with the text
        // "45%".
        if (studyProgress < 0) {
            mStudyProgressText.setVisibility(View.GONE);
            mStudyDone.setVisibility(View.GONE);
        } else if (studyProgress >= 100) {
            mStudyProgressText.setVisibility(View.GONE);
            mStudyDone.setVisibility(View.VISIBLE);
            mStudyProgress.setProgress(studyProgress);
            mStudyProgressText.setText(studyProgress + "%");
        } else {
            mStudyProgressText.setVisibility(View.VISIBLE);
            mStudyDone.setVisibility(View.GONE);
            mStudyProgress.setProgress(studyProgress);
            mStudyProgressText.setText(studyProgress + "%");
        }

        // Students see the remaining watch count only for history, video, mini and AI book items,
        // and CourseUtil sets that label. For other items the label is hidden.
        if (LoginRespUtil.isStudent()) {
            if (itemData.isHistory() || itemData.isVideo() || itemData.isMini() || itemData.isAiBook()) {
                // 设置可播放次数
                CourseUtil.setVideoAvailWatchTimes(mLimitWatchTimes, itemData.getAvailWatchTimes());
            } else {
                mLimitWatchTimes.setVisibility(View.GONE);
            }
        }
        // 设置课件被学习次数
        if (mLimitWatchTimes.getVisibility() == View.GONE && CourseUtil.INSTANCE.needShowCourseStudyCount(itemData.getStudyCount())) {
            mLimitWatchTimes.setVisibility(View.VISIBLE);
            mLimitWatchTimes.setText(CourseUtil.INSTANCE.getCourseStudyCountTip(mContext, itemData.getStudyCount()));
        }
    }

    private void updateDivideView(ExtendedNode<FileCommon> node) {
        if (node == null) {
            return;
        }
        // Type 0 shows only the top corner, type 1 shows both corners and both spaces, and type 2
        // shows only the bottom corner. Any other value leaves the previous visibility as it was.
        switch (node.divideType) {
            case 0:
                mCornerBottom.setVisibility(View.GONE);
                mSpaceBottom.setVisibility(View.GONE);
                mSpaceTop.setVisibility(View.GONE);
                mCornerTop.setVisibility(View.VISIBLE);
                break;
            case 1:
                mCornerBottom.setVisibility(View.VISIBLE);
                mSpaceBottom.setVisibility(View.VISIBLE);
                mSpaceTop.setVisibility(View.VISIBLE);
                mCornerTop.setVisibility(View.VISIBLE);
                break;
            case 2:
                mCornerBottom.setVisibility(View.VISIBLE);
                mSpaceBottom.setVisibility(View.GONE);
                mSpaceTop.setVisibility(View.GONE);
                mCornerTop.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Returns null for a null item and otherwise starts from the generic file label. For types 3
     * and 4, a mini book takes its own label before the aiStatus check. For types 3, 4, 2, 6, 20
     * and 7, an aiStatus of 2 replaces the label with the AI lesson label. Example: type 7 with
     * genFrom 136 and aiStatus 2 returns the AI lesson label.
     */
    private String getFileType(FileCommon item) {
        String fileType = null;
        if (item == null) {
            return null;
        }
        fileType = mContext.getString(R.string.file_class_file);

        if ((4 == item.getType() || 3 == item.getType())) {
            if (FileCommonUtil.isMiniBook(item)) {
                fileType = mContext.getString(R.string.file_wk_minibook);
            } else {
                if (FileGenFrom.INSTANCE.genFromHistoryClass(item.getGenFrom())) {
                    fileType = mContext.getString(R.string.history_module_name);
                } else {
                    fileType = mContext.getString(R.string.file_wk);
                }
                // 是否是AI微课
                if (item.getAiStatus() == 2) {
                    fileType = mContext.getString(R.string.ai_wk);
                }
            }
        } else if ((2 == item.getType() || 6 == item.getType() || 20 == item.getType())) {
            fileType = mContext.getString(R.string.file_video);
            // 是否是AI微课
            if (item.getAiStatus() == 2) {
                fileType = mContext.getString(R.string.ai_wk);
            }
        } else if (7 == item.getType()) {
            // 生成来源为 136 或 141 时显示为直播
            if (136 == item.getGenFrom() || 141 == item.getGenFrom()) {
                fileType = mContext.getString(R.string.file_live);
            } else {
                fileType = mContext.getString(R.string.live_classroom);
            }
            // 是否是AI微课
            if (item.getAiStatus() == 2) {
                fileType = mContext.getString(R.string.ai_wk);
            }
        } else if (8 == item.getType()) {
            fileType = mContext.getString(R.string.file_audio);
        } else if (item.getType() == 0) {
            fileType = mContext.getString(R.string.catalog);
        } else if (item.isHomework()) {
            fileType = mContext.getString(R.string.nb_zy_teacher);
        }
        return fileType;
    }

    /**
     * Callbacks for row clicks. onFlex gets the whole node so the caller can expand or collapse
     * it, while onPlay and onMore get only the data.
     */
    public interface Listener {
        void onFlex(ExtendedNode<FileCommon> bean);

        void onPlay(FileCommon bean);

        void onMore(View view, FileCommon bean);
    }
}
