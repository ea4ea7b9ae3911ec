/*
 * Shows one course's task tree as an expandable list and keeps it in step with a MaterialViewModel
 * that this fragment creates itself. onCreateView binds the views, seeds the model with the values
 * the constructor put in the arguments, requests the first page, builds the recycler helper and
 * observes the model's LiveData, so list, loading/empty state, last-read position and page-number
 * changes all flow back into the UI. Scrolling turns the last visible row into a 20-item page
 * number stored in the model, and every change of that number asks for task progress again. Item
 * taps go through mExtendListener, which gates playback by lock state, role and homework status
 * before play. An EventBus listener is registered in initData and unregistered in onDestroyView,
 * and a static Handler redraws the list every 30 seconds between onResume and onPause.
 */
package com.briretix.student.lib.course.detail;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.briretix.yxt.base.ContentHandle;
import cn.briretix.yxt.base.EmptyHandle;
import cn.briretix.yxt.base.LoadingHandle;
import cn.briretix.yxt.base.base.BaseWebViewFragment;
import cn.briretix.yxt.base.dialog.SingleOperationDialog;
import cn.briretix.yxt.base.event.SyncEvent;
import cn.briretix.yxt.base.global.FragmentContainerActivity;
import cn.briretix.yxt.base.localserver.LocalWebServer;
import cn.briretix.yxt.base.model.PlayerOptionBean;
import cn.briretix.yxt.base.model.event.PlayerClickEvent;
import cn.briretix.yxt.base.navigation.NavgationActivity;
import cn.briretix.yxt.base.share.classshare.ClassShareDialogFragment;
import cn.briretix.yxt.base.util.CourseUtil;
import cn.briretix.yxt.base.util.ScreenUtil;
import cn.briretix.yxt.base.util.download.LocalCacheUtil;
import cn.briretix.yxt.commonui.dialog.CommonDialog;
import cn.briretix.yxt.commonui.dialog.DialogUtil;
import cn.briretix.yxt.commonui.dialog.SimplealertDialog;
import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.commonui.util.FragmentUtils;
import cn.briretix.yxt.commonui.util.screen.ScreenUtils;
import cn.briretix.yxt.commonui.util.view.ViewUtil;
import cn.briretix.yxt.commonui.view.state.StateLayout;
import cn.briretix.yxt.commonui.widget.extend.ExtendedNode;
import cn.briretix.yxt.commonui.widget.extend.ExtendedRecyclerViewBuilder;
import cn.briretix.yxt.commonui.widget.extend.ExtendedRecyclerViewHelper;
import cn.briretix.yxt.http.api.request.LocalCacheRequest;
import cn.briretix.yxt.http.api.response.CollectionResponse;
import cn.briretix.yxt.http.bean.filecommon.FileCommon;
import cn.briretix.yxt.http.model.event.ErrorEvent;
import cn.briretix.yxt.http.util.login.LoginRespUtil;
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.sp.SpUtil;
import cn.briretix.yxt.util.system.DeviceUtil;
import cn.briretix.yxt.util.time.TimeFormatUtil;
import cn.briretix.yxt.web.url.SingleUrlGetter;

import com.briretix.student.lib.R;
import com.briretix.student.lib.clazz.view.TTestReportDialogWeb;
import com.briretix.student.lib.course.list.MaterialViewModel;
import com.briretix.student.lib.course.progress.ProgressFragment;
import com.briretix.student.lib.util.file.FileUtil;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 课程详情
 */
public class CourseDetailFragment extends BaseWebViewFragment implements View.OnClickListener {

    /**
     * Log tag passed to YXTLog for the scroll and page-number traces.
     */
    private static final String TAG = "CourseDetailFragment";
    private String mCourseName;
    /**
     * Only read in initData, where it seeds the model's last-read ids before the first request is
     * made.
     */
    private String[] mLastReadFileIds;
    /**
     * Passed to every content and progress request, and used as the fallback parent directory
     * whenever a file's own parent dir id is empty (progress, statistics, play, collect,
     * download).
     */
    private String mId;
    /**
     * Sent with every model request and used as the key for setLastFile when new read ids arrive.
     */
    private String mDirId;
    private int mGroupId;
    private String mTaskNum;
    private boolean mIsLocked;
    /**
     * Only compared with -1 in initView: students see the more icon when it is 0 or above.
     */
    private int  mStudyPlanNum;

    /**
     * Fields are given only by the other constructor, through the arguments that onCreate reads, so
     * an instance built here without arguments keeps Java defaults: null names and ids, group 0,
     * unlocked, and mStudyPlanNum 0, which still shows the more icon to students.
     */
    public CourseDetailFragment() {
    }

    /**
     * Puts the values in the arguments, which the system keeps when it recreates the fragment
     * through the empty constructor.
     */
    public CourseDetailFragment(String courseName, String[] lastReadFileIds, String id, String dirId, int groupId, String taskNum, boolean isLocked, int studyPlanNum) {
        Bundle bundle = new Bundle();
        bundle.putString("courseName", courseName);
        bundle.putStringArray("lastReadFileIds", lastReadFileIds);
        bundle.putString("id", id);
        bundle.putString("dirId", dirId);
        bundle.putInt("groupId", groupId);
        bundle.putString("taskNum", taskNum);
        bundle.putBoolean("isLocked", isLocked);
        bundle.putInt("studyPlanNum", studyPlanNum);
        setArguments(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            this.mCourseName = args.getString("courseName");
            this.mLastReadFileIds = args.getStringArray("lastReadFileIds");
            this.mId = args.getString("id");
            this.mDirId = args.getString("dirId");
            this.mGroupId = args.getInt("groupId");
            this.mTaskNum = args.getString("taskNum");
            this.mIsLocked = args.getBoolean("isLocked");
            this.mStudyPlanNum = args.getInt("studyPlanNum");
        }
    }

    private StateLayout mEmptyLayout;

    private ViewGroup mHeadRoot;

    private LinearLayout mBack;

    private TextView mBackText;

    private TextView mTitle;

    private LinearLayout mOrderRoot;

    private TextView mCourseNum;

    private RecyclerView mCourseList;

    private ImageView mPromptButton;

    /**
     * Built in initData over mCourseList; owns the adapter that the refresh runnable and the list
     * observers notify.
     */
    private ExtendedRecyclerViewHelper mExtendedRecyclerViewHelper;

    /**
     * Created with new in initData rather than through a provider, so it lives exactly as long as
     * this fragment instance.
     */
    private MaterialViewModel materialModel;

    /**
     * Created lazily by startServer when the model reports that a server is needed, and stopped in
     * onDestroyView.
     */
    protected LocalWebServer localWebServer;

    private View mDivide;
    private ImageView mIvMore;
    private CourseDetailPopupView mCourseDetailPopupView;
    /**
     * Built once and reused, so repeated taps on a blocked item show at most one alert.
     */
    private SimplealertDialog mSimplealertDialog;
    private LinearLayout mLlEmptyCourse;
    private TextView mTvShowMastered;

    /**
     * Holds the latest pad popup; the row click handlers dismiss through this field, so it must
     * point at the popup being shown.
     */
    private PopupWindow popupWindow;
    private ClassShareDialogFragment mClassShareDialogFragment;
    /**
     * 页面刷新定时器
     */
    private static final long DELAY_TIME = 30 * 1000;
    /**
     * Static, so shared by every instance; each instance posts and removes only its own runnable.
     */
    private static Handler mHandler = new Handler();
    /**
     * Reposts itself after each run, so a single startRefresh starts a loop that redraws every row
     * without reloading data until cancleRefresh removes it.
     */
    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            // The helper is null until initData has run.
            if(mExtendedRecyclerViewHelper == null) {
                return;
            }
            mExtendedRecyclerViewHelper.getExtendedRecyclerAdapter().notifyDataSetChanged();
            // Checked so a missing handler ends the run without reposting.
            if(mHandler != null) {
                mHandler.postDelayed(this, DELAY_TIME);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initView binds the views that initData's helper and observers use, and
        // initListener needs the model created in initData.
        View view = inflater.inflate(R.layout.fragment_course_detail, container, false);
        ScreenUtil.setStatusBarColor(getActivity(), requireContext().getColor(R.color.color_bg_normal));
        initView(view);
        initData();
        initListener();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(materialModel != null) {
            // Reposting the current page number re-fires the page observer even though the value
            // is unchanged, so task progress is requested again on every return to the screen.
            materialModel.getMCurPageNum().postValue(materialModel.getMCurPageNum().getValue());
        }
        // Cancelling first keeps exactly one refresh loop even if onResume runs again without a
        // matching onPause.
        cancleRefresh();
        startRefresh(DELAY_TIME);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the 30 second redraw loop while the fragment is not resumed.
        cancleRefresh();
    }

    @Override
    public void onDestroyView() {
        // The more popup is dismissed before the view hierarchy it is anchored to goes away.
        if (mCourseDetailPopupView != null) {
            mCourseDetailPopupView.dismiss();
        }
        super.onDestroyView();
        // Pairs with the register call in initData, which runs once per onCreateView.
        EventBus.getDefault().unregister(mEventListener);
        cancleRefresh();
        if (localWebServer != null) {
            localWebServer.stopServer();
        }
    }

    private void initView(View view) {
        mHeadRoot = view.findViewById(R.id.rl_header);
        mBack = view.findViewById(R.id.ll_back);
        mBackText = view.findViewById(R.id.back_text);
        mTitle = view.findViewById(R.id.tv_title);
        mOrderRoot = view.findViewById(R.id.ll_order);
        mCourseNum = view.findViewById(R.id.course_num);
        mCourseList = view.findViewById(R.id.course_list);
        mPromptButton = view.findViewById(R.id.prompt_button);
        mDivide = view.findViewById(R.id.divider);
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mIvMore = view.findViewById(R.id.iv_more);
        mLlEmptyCourse = view.findViewById(R.id.ll_empty_course);
        mTvShowMastered = view.findViewById(R.id.tv_show_mastered);
        String content = getString(R.string.tip_show_mastered_content);
        SpannableString spannableString = new SpannableString(content);
        // The underline span covers the whole string, from 0 to its length.
        spannableString.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        mTvShowMastered.setText(spannableString);
        mTvShowMastered.setOnClickListener(this);

        // The rule button is hidden only for students when study counts are not shown; teachers
        // always see it, and onClick picks one of three tip texts.
        if (LoginRespUtil.isStudent() && !CourseUtil.INSTANCE.needShowCourseStudyCount()) {
            mPromptButton.setVisibility(View.GONE);
        } else {
            mPromptButton.setVisibility(View.VISIBLE);
        }

        // All header views are null-checked because the layout may not contain them.
        if (mDivide != null) {
            mDivide.setVisibility(View.GONE);
        }

        // 学生且 mStudyPlanNum 大于 -1 时展示更多
        if (LoginRespUtil.isStudent() && mStudyPlanNum > -1) {
            mIvMore.setVisibility(View.VISIBLE);
            mIvMore.setOnClickListener(this);
        } else {
            mIvMore.setVisibility(View.GONE);
        }

        if (mHeadRoot != null) {
            mHeadRoot.setBackgroundColor(Color.TRANSPARENT);
        }

        if (mOrderRoot != null) {
            mOrderRoot.setVisibility(View.VISIBLE);
        }

        if (mBackText != null) {
            // Both the back text and the title show the course name.
            mBackText.setText(mCourseName);
        }

        if (mTitle != null) {
            mTitle.setText(mCourseName);
        }

        if (mCourseNum != null) {
            mCourseNum.setText(mTaskNum);
        }
    }


    private void initData() {
        // Read ids and lock state are set before loadData so they are in place when the first
        // request is issued.
        materialModel = new MaterialViewModel();
        materialModel.getLastReadFileIds().setValue(mLastReadFileIds);
        materialModel.setLocked(mIsLocked);
        // Loading starts before the observers are attached; LiveData hands an observer its latest
        // value when it subscribes, so a result set earlier is still delivered.
        loadData();
        //recyclerview 适配
        mExtendedRecyclerViewHelper = ExtendedRecyclerViewBuilder.build(mCourseList)
                .init(null, ( helper, parent,viewType)-> {
                    // View type 1 inflates the divider row and every other type the task row; both
                    // are wrapped in ExtendViewHolder sharing mExtendListener and the model.
                    View res = viewType != 1 ? LayoutInflater.from(mContext).inflate(R.layout.layout_course_task_item, null)
                            : LayoutInflater.from(mContext).inflate(R.layout.divide_course_list_item, null);
                    return new ExtendViewHolder<FileCommon>(mContext,mExtendListener,helper,res,viewType, materialModel);
                }).setEnableExtended(true).complete();

        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(mEventListener);
        observerData();  // 监听数据状态的改变，刷新list
    }


    private void initListener() {
        mBack.setOnClickListener(this);
        mPromptButton.setOnClickListener(this);
        // The empty-state retry asks for the initial content directly, without resetting the page
        // number or showing loading as loadData does.
        mEmptyLayout.setEmptyClickListener(v -> materialModel.getContent(MaterialViewModel.Companion.getCOURSE_INIT(), mId, mDirId, mGroupId,true));
        // Read once; the scroll handler returns early if the list has no LinearLayoutManager.
        LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) mCourseList.getLayoutManager());
        mCourseList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (linearLayoutManager == null) {
                    return;
                }
                int pos = linearLayoutManager.findLastVisibleItemPosition();
                // Position 0 and NO_POSITION (-1) are both raised to 1 before the row is mapped to
                // its real task index.
                if (pos <= 0) {
                    pos = 1;
                }
                int lastVisibleItem = materialModel.getCourseDetailRealIndex(pos);
                // 每页 20 条
                int pageNum = (int) Math.ceil(lastVisibleItem / 20.0F);
                // Set only on change because each new value triggers a progress request; unboxing
                // relies on loadData having set 0 first.
                if(pageNum != materialModel.getMCurPageNum().getValue()) {
                    materialModel.getMCurPageNum().setValue(pageNum);
                }
                YXTLog.i(TAG, "Sliding position of recyclerView. lastVisibleItem: " + lastVisibleItem + ",pageNum: " + pageNum);
            }
        });
    }


    /**
     * 加载课程详情
     */
    private void loadData() {
        // Resetting to 0 fires the page observer once it is attached, which requests task progress
        // for the fresh list.
        materialModel.getMCurPageNum().setValue(0);
        materialModel.showLoading();
        materialModel.getContent(MaterialViewModel.Companion.getCOURSE_INIT(), mId, mDirId, mGroupId,true);
    }


    //监听数据
    private void observerData() {
        // Every observer uses the fragment's view lifecycle as owner, so they are removed when the
        // view is destroyed.
        materialModel.getMErrorHandler().observe(getViewLifecycleOwner(), errorHandle -> {
            if (errorHandle == null) {
                return;
            }
            if (errorHandle instanceof LoadingHandle) {
                mEmptyLayout.showLoading();
            } else if (errorHandle instanceof EmptyHandle) {
                mEmptyLayout.showEmpty(mContext.getString(R.string.course_none));
                // The empty text is set first, then the state switches to the variant with a retry
                // button labelled refresh.
                mEmptyLayout.showEmptyWithTry(mContext.getString(R.string.refresh));
            } else if (errorHandle instanceof ContentHandle) {
                mEmptyLayout.showContent();
            }
        });

        materialModel.getCourseDetailList().observe(getViewLifecycleOwner(), list -> {
            // Any list arrival hides the all-mastered block; only the mastered observer shows it
            // again.
            mLlEmptyCourse.setVisibility(View.GONE);
            // unmodifiableList wraps without copying, so the helper sees later in-place changes to
            // the model's list, such as node flags changed in onFlex.
            mExtendedRecyclerViewHelper.updateSrcData(Collections.unmodifiableList(list));
            mExtendedRecyclerViewHelper.getExtendedRecyclerAdapter().notifyDataSetChanged();
            // The model decides from the list whether a local server is needed and answers through
            // isNeedStartServer, which calls startServer.
            materialModel.judgeIsNeedStartServer(list, mId);
        });

        materialModel.getAllContentMasteredLiveData().observe(getViewLifecycleOwner(), aBoolean -> {
            if (aBoolean) {
                mLlEmptyCourse.setVisibility(View.VISIBLE);
            }
        });

        materialModel.getCourseLiveClassInfo().observe(getViewLifecycleOwner(), courseLiveClassResp -> {
            materialModel.enterLiveClass(this,courseLiveClassResp);
        });
        materialModel.getCurrentReadFileIds().observe(getViewLifecycleOwner(),strings -> {
            if(strings != null && strings.size() >0) {
                // Null or empty id lists are skipped; otherwise the ids are saved as the last file
                // under mDirId.
                materialModel.setLastFile(mDirId, strings.toArray(new String[strings.size()]));
            }
        });

        materialModel.getLastReadFileIndex().observe(getViewLifecycleOwner(), integer -> {
            if (mCourseList == null) {
                return;
            }
            // The 200 ms delay lets the list lay out the new data before scrolling to the
            // last-read row.
            mCourseList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Scrolls one row past the index, while the page is computed from the real
                    // index of the index itself, e.g. a real index of 21 gives page ceil(21/20) =
                    // 2.
                    mCourseList.scrollToPosition(integer+1);
                    int pos = integer > 0 ?integer:0;
                    int lastVisibleItem = materialModel.getCourseDetailRealIndex(integer);
                    int pageNum = (int) Math.ceil(lastVisibleItem / 20.0F);
                    if(pageNum != materialModel.getMCurPageNum().getValue()) {
                        materialModel.getMCurPageNum().setValue(pageNum);
                    }
                    YXTLog.i(TAG, "Sliding position of recyclerView. lastVisibleItem: " + lastVisibleItem + ",pageNum: " + pageNum);
                }
            }, 200);
        });
        // 最近学习
        materialModel.getLastReadFileIds().observe(getViewLifecycleOwner(), ids -> {
            // Runs only when the model flags a new read: the list is updated for the new ids and
            // other screens are told to refresh the course package.
            if (materialModel.isNewRead()) {
                if (ids != null) {
                    materialModel.updateCourseByLastReadIds(0,materialModel.getCourseDetailList().getValue());
                    EventBus.getDefault().post(SyncEvent.REFRESH_COURSE_PACKAGE);
                }
            }
        });
        materialModel.isNeedStartServer().observe(getViewLifecycleOwner(), isNeedStartServer->{
            if(isNeedStartServer) {
                startServer();
            }
        });
        
        // The page value is not passed on; any change, including the reset in loadData and the
        // repost in onResume, re-requests progress for the whole course.
        materialModel.getMCurPageNum().observe(getViewLifecycleOwner(), pageNum->{
            materialModel.getCourseTaskProgress(mId, mGroupId, mDirId);
        });
    }

    /**
     * 启动web服务
     */
    protected void startServer() {
        // One server per fragment; it is started only when not running, so repeated triggers while
        // it runs are ignored.
        if (localWebServer == null) {
            localWebServer = new LocalWebServer();
        }
        if (!localWebServer.isRunning()) {
            // The outcome goes back to the model, which continues whatever work waited for the
            // server.
            localWebServer.startServer(mContext, new LocalWebServer.onServerStartListener() {
                @Override
                public void onStart() {
                    materialModel.serverStartupSuccessed();
                }

                @Override
                public void onFailed() {
                    materialModel.serverStartupFailed();
                }
            });
        }
    }

    /**
     * 列表项的展开、更多和播放回调
     */
    private ExtendViewHolder.Listener mExtendListener = new ExtendViewHolder.Listener() {
        @Override
        public void onFlex(ExtendedNode<FileCommon> node) {
            if (node == null) {
                return;
            }
            if (node.data.getType() == 0) {
                if (node.isExtended) {
                    node.isExtended = false;
                    List<ExtendedNode<FileCommon>> list = materialModel.getCourseDetailList().getValue();
                    materialModel.getCourseDetailList().postValue(list);
                } else {
                    materialModel.getContent(MaterialViewModel.Companion.getCOURSE_REFRESH(),node.data.getMyid(), mDirId, mGroupId,true);
                }
            }
        }

        @Override
        public void onMore(View v, FileCommon file) {
            onClickMore(v, file);
        }
        
        @Override
        public void onPlay(FileCommon file) {
            // Checks run in this order: folders are ignored, locked items with lock state 2 are
            // ignored, normal students are blocked from mini, miniBook and homework items, student
            // homework in status 4 or -1 gets a toast, and only then is the file played.
            if (file.getType() == 0) {
                return;
            }

            if (file.isShowLock() && 2 == file.getLockState()) {
                return;
            }

            // True when the file is a mini, a miniBook or homework.
            boolean needLockForNormStudent = !file.isMini() && !file.isMiniBook() && !file.isHomework() ? false : true;

            // 普通学生不能打开 mini、miniBook 和作业任务
            if (LoginRespUtil.getUser() != null &&
                    LoginRespUtil.getUser().isNormalStudent() && needLockForNormStudent) {
                if (mSimplealertDialog == null) {
                    mSimplealertDialog = new SimplealertDialog(getContext(), R.string.dialog_default_title, R.string.tips_normal_stu_no_tlm, R.string.commonui_ok);
                }
                if (!mSimplealertDialog.isShowing()) {
                    mSimplealertDialog.show();
                }
                return;
            }

            if (file.isHomework() && LoginRespUtil.isStudent()) {
                if (4 == file.getHomeworkStatus()) {
                    // The start time is formatted as MM-dd HH:mm and inserted into the not-started
                    // message.
                    Object[] objects = {TimeFormatUtil.INSTANCE.formatDate(file.getHomeworkStartTime(), "MM-dd HH:mm")};
                    String format = String.format(getString(R.string.toast_homework_not_start), objects);
                    ToastUtil.showShort(getContext(), format);
                    return;
                } else if (-1 == file.getHomeworkStatus()) {
                    ToastUtil.showShort(getContext(), getString(R.string.toast_homework_withdrawn));
                    return;
                }
            }
            // Items that no longer need study ask for confirmation first and play only when it is
            // accepted.
            if (!file.needStudy) {
                showLearnMasteredDialog((dialog, which) -> play(file));
            } else {
                play(file);
            }
        }
    };

    /**
     * 更多的弹窗
     */
    private void onClickMore(View v, FileCommon file) {
        if (file == null) {
            return;
        }
        // Pads get an anchored popup; other devices get the single-operation dialog offering
        // progress, download and share.
        if (DeviceUtil.isPad()) {
            showPopWindow(v, file);
        } else {
            SingleOperationDialog dialog = new SingleOperationDialog(
                    mContext,
                    materialModel.isShowShare(file),
                    R.string.general_progress,
                    R.drawable.ic_progress,
                    false,
                    R.string.commonui_download,
                    R.drawable.download_10bea0,
                    materialModel.isCanDownload(file));

            dialog.setLocationAndHeight(154);
            dialog.operation = new SingleOperationDialog.SingleOperationAdapter() {
                @Override
                public void operation() {
                    showProgressFragment(file);
                }

                @Override
                public void download() {
                    // Same download call as the pad popup's download row.
                    FileUtil.downLoadFile(mContext, file.getName(), file.getLocation(), file.getLocationPath());
                }

                @Override
                public void share() {
                    showShareFragment(file);
                }
            };
        }
    }

    private void showPopWindow(View v, FileCommon materialDeatil) {
        // The share, progress, report and download rows are wired before the popup exists; their
        // handlers read popupWindow at click time, when it holds the instance created below.
        View view = LayoutInflater.from(mContext).inflate(R.layout.pop_material_function, null);
        manageShare(view, materialDeatil);
        view.findViewById(R.id.tv_progress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                showProgressFragment(materialDeatil);
            }
        });

        // 展示ai体测入口
        if (materialDeatil.getAiStatus() == 2) {
            view.findViewById(R.id.tv_reporter).setVisibility(View.VISIBLE);
        }

        // 展示下载入口
        if (OrgSettingUtil.Companion.getInstance().enableTeacherDownload() &&
                FileUtil.isCanDownload(materialDeatil) &&
                !materialDeatil.isDisableDownload()) {
            // The download row needs all three: teacher download enabled for the org, a
            // downloadable file and no per-file block.
            view.findViewById(R.id.tv_download).setVisibility(View.VISIBLE);
        }

        view.findViewById(R.id.tv_reporter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The group id is turned into a string for the report URL.
                String reporterUrl = SingleUrlGetter.aiReporter(mContext, materialDeatil.getMyid(), mGroupId + "");
                TTestReportDialogWeb dialog = new TTestReportDialogWeb(getActivity(), reporterUrl, true);
                dialog.show();
            }
        });

        view.findViewById(R.id.tv_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                FileUtil.downLoadFile(mContext, materialDeatil.getName(), materialDeatil.getLocation(), materialDeatil.getLocationPath());
            }
        });
        popupWindow = new PopupWindow();
        popupWindow.setContentView(view);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // measure(0, 0) uses UNSPECIFIED specs, giving the content's natural size so the popup can
        // be placed before it is shown.
        view.measure(0, 0);
        int[] location = new int[2];
        v.getLocationInWindow(location);
        int screenHeight = ScreenUtils.getScreenHeight(mContext);
        // Shown below the anchor when the space under it exceeds the popup height, else above;
        // e.g. screen 2000 px, anchor top 1800 px, popup 300 px: 200 < 300, so y = 1800 - 300 + 44
        // dp.
        if ((screenHeight - location[1]) > view.getMeasuredHeight()) {
            // Below: the popup's right edge lines up with the anchor's right edge and is shifted
            // 26 dp further right.
            popupWindow.showAtLocation(v, Gravity.START | Gravity.TOP, location[0] - view.getMeasuredWidth() + v.getWidth() + ViewUtil.dp2px(mContext, 26), location[1] + v.getMeasuredHeight());
        } else {
            popupWindow.showAtLocation(v, Gravity.START | Gravity.TOP, location[0] - view.getMeasuredWidth() + ViewUtil.dp2px(mContext, 44), location[1] - view.getMeasuredHeight() + ViewUtil.dp2px(mContext, 44));
        }
    }

    private void manageShare(View view, FileCommon materialDeatil) {
        // The share row's visibility follows the same model check the phone dialog uses.
        if (materialModel.isShowShare(materialDeatil)) {
            view.findViewById(R.id.share_course).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.share_course).setVisibility(View.GONE);
        }
        view.findViewById(R.id.share_course).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                showShareFragment(materialDeatil);
            }
        });
    }

    private void showShareFragment(FileCommon materialDeatil) {
        // A new share dialog is built for each request, replacing the previous reference.
        mClassShareDialogFragment = ClassShareDialogFragment.Companion.getInstance(materialDeatil);
        mClassShareDialogFragment.show(getParentFragmentManager(), "teaching_material");
    }

    private void showProgressFragment(FileCommon materialDeatil) {
        // Files without a parent dir fall back to the course id.
        String parentDirId = TextUtils.isEmpty(materialDeatil.getParentDirId())?mId:materialDeatil.getParentDirId();
        if(DeviceUtil.isPad()){
            enterStatistic(materialDeatil);
        }else {
            // On phones the current container fragment is looked up and passed to
            // FragmentUtils.addBack together with the new ProgressFragment.
            BaseWebViewFragment oldFragment = (BaseWebViewFragment) getFragmentManager().findFragmentById(R.id.cl_container);
            ProgressFragment fragment = ProgressFragment.Companion.newInstance(materialDeatil.getMyid(), materialDeatil.getName(), mGroupId, parentDirId, mDirId);
            FragmentUtils.INSTANCE.addBack(requireFragmentManager(), R.id.cl_container, fragment, oldFragment);
        }

    }

    /**
     * 用于EventBus监听
     */
    private Object mEventListener = new EventListener();

    /** Public, as EventBus calls its handlers by reflection from its own package. */
    public class EventListener {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(ErrorEvent event) {
            // Only the not-speaker rejection is handled; the model shows the error dialog over
            // this fragment.
            if (ErrorEvent.COURSE_NOT_SPEAKER_REJECT == event) {
                if (materialModel == null) {
                    return;
                }
                materialModel.showErrorDialog(CourseDetailFragment.this, mContext.getString(R.string.no_speaker_can_enter));
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(SyncEvent event) {
            if (SyncEvent.REFRESH_DATA_AFTER_CLOSE_PIP == event) {
                // Reloads from page 0 with the loading state after the picture-in-picture window
                // closes.
                loadData();
            }
        }

        // 播放器的收藏和下载操作
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(PlayerClickEvent event) {
            PlayerOptionBean.OptionBean videoItemBean = event.getData();
            AppCompatActivity activity = event.getActivity();
            // The player's item is matched by id in the current list; nothing happens if it is not
            // found or has no data.
            ExtendedNode<FileCommon> node = materialModel.queryNode(videoItemBean.getId(),materialModel.getCourseDetailList().getValue());
            if(node == null)return;
            FileCommon bean = node.data;
            if(bean == null){
                return;
            }
            switch (videoItemBean.getName()) {
                case "playerCollect":
                    // 收藏或取消收藏，0-取消收藏，其他-收藏
                    if (materialModel == null){
                        return;
                    }
                    // Status 0 means cancel; any other value means collect.
                    if (videoItemBean.getStatus() == 0) {  // 取消收藏请求
                        // A cancel without a stored favorite id is dropped.
                        if (TextUtils.isEmpty(bean.getFavId())) {
                            return;
                        }
                        // The player activity owns these observers; on success the bean is changed
                        // in place and the same list reposted so its row redraws.
                        materialModel.cancelCollect(bean.getFavId()).observe(activity, new Observer<Object>() {
                            @Override
                            public void onChanged(Object object) {
                                bean.setCollect(false);
                                ToastUtil.showToastDialog(activity, R.string.can_collection_succ);
                                List<ExtendedNode<FileCommon>> list = materialModel.getCourseDetailList().getValue();
                                materialModel.getCourseDetailList().postValue(list);
                            }
                        });
                    } else {  // 收藏的请求
                        String parentDirId = TextUtils.isEmpty(bean.getParentDirId())?mId:bean.getParentDirId();
                        materialModel.collect(mDirId, parentDirId, bean.getMyid(),bean.getOriginFileCommonId()).observe(activity, new Observer<CollectionResponse>() {
                            @Override
                            public void onChanged(CollectionResponse collectionResponse) {
                                bean.setCollect(true);
                                // The returned id is kept as favId so a later cancel from the
                                // player can find this favorite.
                                bean.setFavId(collectionResponse.get_id());
                                ToastUtil.showToastDialog(activity, R.string.collection_succ);
                                List<ExtendedNode<FileCommon>> list = materialModel.getCourseDetailList().getValue();
                                materialModel.getCourseDetailList().postValue(list);
                            }
                        });
                    }
                    break;

                case "playerDownload":
                    // Type 1 files go through FileUtil; all others are queued in the local cache
                    // by downloadVideo.
                    if (1 == bean.getType()) {
                        FileUtil.downLoadFile(activity, bean.getName(), bean.getLocation(), bean.getLocationPath());
                    } else {
                        downloadVideo(activity, bean);
                    }
                    break;
            }
        }
    }

    /**
     * 定时刷新课程
     */
    private void startRefresh(long time) {
        // Returns if the shared handler is missing.
        if(mHandler == null) {
            return;
        }
        mHandler.postDelayed(mRefreshRunnable, time);
    }

    private void cancleRefresh() {
        if(mHandler == null) {
            return;
        }
        mHandler.removeCallbacks(mRefreshRunnable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_more:
                // 展示更多弹窗
                if (mCourseDetailPopupView == null) {
                    // Created on first use and reused, so the icon toggles one popup open and
                    // shut.
                    mCourseDetailPopupView = new CourseDetailPopupView(mContext);
                }

                if (mCourseDetailPopupView.isShowing()) {
                    mCourseDetailPopupView.dismiss();
                } else {
                    // Choosing an option in the popup reloads the list; the callback returns null
                    // because it is called as a function with no result.
                    mCourseDetailPopupView.show(mIvMore, canShowUnmastered -> {
                        loadData();
                        return null;
                    });
                }
                break;
            case R.id.ll_back:
                getFragmentManager().popBackStack();
                break;
            case R.id.prompt_button:
                // 展示课程刷新规则提示
                int tipTextId = LoginRespUtil.isStudent() ? R.string.tip_course_refresh_interval_student :
                        CourseUtil.INSTANCE.needShowCourseStudyCount() ? R.string.tip_course_refresh_interval : R.string.tip_course_refresh_interval_no_study_count;
                DialogUtil.INSTANCE.showIKnownDialog(requireContext(),R.string.tip, tipTextId);
                break;
            case R.id.tv_show_mastered:
                // The setting is switched off only around the loadData call and switched back
                // right after, so it stays on for every later load.
                SpUtil.setHideCourseMastered(false);  // 打开开关展示已掌握任务
                loadData();  // 重新加载课程列表
                SpUtil.setHideCourseMastered(true);  // 关闭开关
                break;
            default:
                break;
        }
    }

    /**
     * 跳转统计页面
     */
    private void enterStatistic(FileCommon materialDetail) {
        if (materialDetail == null) {
            return;
        }
        Intent i = new Intent(getContext(), FragmentContainerActivity.class);
        // These extras tell FragmentContainerActivity to show the statistics fragment without a
        // title bar at the given URL.
        i.putExtra("no_title_bar", true);
        i.putExtra("fragment_content", "fragment_statistic");
        String parentDirId = materialDetail.getParentDirId();
        String mediaId = materialDetail.get_id();
        int fileType = materialDetail.getType();
        // Empty parent dirs fall back to the course id, as in the other entry points.
        String statisticUrl = SingleUrlGetter.courseLearnStatisticsUrl(mContext, TextUtils.isEmpty(parentDirId)?mId:parentDirId, mediaId, fileType, materialDetail.getName(), mGroupId, mDirId);
        i.putExtra("statistic_url", statisticUrl);
        startActivity(i);
    }

    /**
     * 播放文件
     */
    protected void play(FileCommon fileDetail) {
        //作业直接跳转到作业详情页面
        if(fileDetail.isHomework()){
            // Homework opens the homework detail page in NavgationActivity and never reaches
            // playCourse.
            Intent intent = new Intent(getContext(), NavgationActivity.class);
            intent.putExtra("NAV_ID", R.id.fragment_homework);
            String url = SingleUrlGetter.getHomeworkDetail(mContext, mGroupId, fileDetail.get_id(), null);
            intent.putExtra("url_homework", url);
            startActivity(intent);
            return;
        }
        // The two fallbacks differ: the first falls back to mId and the second to mDirId; when the
        // file has a parent dir both equal it.
        String parentdirId = TextUtils.isEmpty(fileDetail.getParentDirId())?mId:fileDetail.getParentDirId();
        String oldparentdirId = TextUtils.isEmpty(fileDetail.getParentDirId())?mDirId:fileDetail.getParentDirId();
        materialModel.playCourse(this, parentdirId, oldparentdirId, mDirId, fileDetail);
    }

    private void showLearnMasteredDialog(DialogInterface.OnClickListener listener) {
        // Cancel closes the dialog and does nothing else; OK runs the listener passed in.
        new CommonDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.tip_learn_mastered))
                .setNegativeButton(mContext.getString(R.string.commonui_cancel), (dialog, which)->{})
                .setPositiveButton(mContext.getString(R.string.commonui_ok), listener)
                .create()
                .show();
    }

    /**
     * 下载视频文件
     */
    private void downloadVideo(AppCompatActivity activity, FileCommon bean) {
        // Empty parent dirs fall back to the course id; the request also carries mDirId, the file
        // id and its origin id.
        String dirId = TextUtils.isEmpty(bean.getParentDirId())?mId:bean.getParentDirId();
        LocalCacheRequest request = new LocalCacheRequest(mDirId, dirId, bean.getMyid(),
                Integer.valueOf(1), null, bean.getOriginFileCommonId(), null, null);
        LocalCacheUtil.getInstance().download(request, new LocalCacheUtil.OnStartDownloadListener() {
            @Override
            public void onStartSuccess() {
                // Toasts go to the player's activity, since the download was started from the
                // player.
                ToastUtil.showToastDialog(activity, R.string.download_toast_file_added);
            }

            @Override
            public void onStartFailed(String error) {
                ToastUtil.showToastDialog(activity, R.string.network_failed);
            }
        });
    }

}
