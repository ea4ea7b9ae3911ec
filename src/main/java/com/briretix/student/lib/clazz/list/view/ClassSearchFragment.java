/*
 * Shows a search screen for picking a class, searching either by class or, for teachers and
 * assistants, by student, with a pad or phone layout. onCreateView runs initView, initData and
 * initListener in that order: the tab switch in initData needs the adapter and tab views from
 * initView and the view model created just before it. Text changes, tab switches, pull-to-refresh
 * and scrolling to the bottom all call ClassGroupViewModel.queryClassList. The single observer
 * replaces or appends mClassList from each response and drives the adapter and the empty state.
 * Picking a row reports it through Listener and pops this fragment off the back stack.
 */
package com.briretix.student.lib.clazz.list.view;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.briretix.yxt.base.base.BaseWebViewFragment;
import cn.briretix.yxt.base.event.SyncEvent;
import cn.briretix.yxt.commonui.recycleview.SlideRecyclerView;
import cn.briretix.yxt.commonui.util.view.ViewUtil;
import cn.briretix.yxt.commonui.view.state.StateLayout;
import cn.briretix.yxt.http.api.response.GetGroupByActiveResp;
import cn.briretix.yxt.http.model.TeacherGroupEntity;
import cn.briretix.yxt.http.util.login.LoginRespUtil;
import cn.briretix.yxt.util.ObjectUtils;
import cn.briretix.yxt.util.sp.SpUtil;
import cn.briretix.yxt.util.system.DeviceUtil;
import cn.briretix.yxt.util.system.SoftKeyboardUtil;

import com.briretix.student.lib.R;
import com.briretix.student.lib.clazz.list.viewmodel.ClassGroupViewModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click handler for the cancel, clear, add and both tab views, dispatched by view
 * id in onClick.
 */
public class ClassSearchFragment extends BaseWebViewFragment implements View.OnClickListener {

    private static final String TAG = "ClassSearchFragment";

    private TextView mTitleView;
    private StateLayout mEmptyView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ClassGroupViewModel mClassGroupViewModel;
    private SlideRecyclerView mRecyclerview;
    private ClassSearchListAdapter mPadAdapter;

    private ImageView mAddBtn;
    private TextView mCancelBtn;
    private ImageView mClear;
    private LinearLayoutManager manager;

    private String mTitle;
    /**
     * Id of the chosen group; getSelectedIndex uses it to mark the matching row, and a row click
     * overwrites it.
     */
    private long mSelectedId;
    /**
     * Only the argument constructor sets this, so with the no-arg constructor selection and add
     * callbacks are skipped.
     */
    private Listener mListener;

    public int mYear;
    public int mActive;

    /**
     * Paging and sort values are passed unchanged to every queryClassList call.
     */
    public int mPageSize = 50;
    public int mSortKey = 2;
    public int mSortType = 1;

    /**
     * Holds the last trimmed non-blank query; blank input leaves it unchanged, and tab switches
     * re-run refreshData with it.
     */
    public String mSearchKey = "";

    // 1班级 2学生
    public int mSearchType = 1;

    /**
     * Zero-based page index: reset to 0 for a new query or refresh, raised by one per bottom
     * scroll.
     */
    public int mPageNum;
    /**
     * Total from the last response; paging stops once mClassList holds this many entries.
     */
    private int mTotal;
    /**
     * True while a next-page request from a bottom scroll awaits its response.
     */
    private boolean mLoadingMore;

    /**
     * Accumulates every loaded page; this same list instance is handed to the adapter.
     */
    private List<TeacherGroupEntity> mClassList = new ArrayList<>();
    private LinearLayout mSearchBg;
    private ImageView mSearchIcon;
    private TextView mSearchBtn;
    private EditText mSearchInput;

    private View mLlClassSearchTab;
    private TextView mTvClassSearchTabClass;
    private TextView mTvClassSearchTabStudent;

    public ClassSearchFragment() {
    }

    /**
     * mSearchType is not set here; it stays 1 until initData restores the saved tab.
     */
    public ClassSearchFragment(String title, long selectClassId, int year, int active, int sortKey, int sortType, Listener listener) {
        super();
        this.mTitle = title;
        this.mSelectedId = selectClassId;
        this.mListener = listener;
        this.mYear = year;
        this.mActive = active;
        this.mSortKey = sortKey;
        this.mSortType = sortType;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both layouts must contain every id that initView looks up, because the views are used
        // without null checks.
        View view = inflater.inflate(DeviceUtil.isPad() ? R.layout.fragment_pad_class_search : R.layout.fragment_phone_class_search, container, false);
        initView(view);
        initData();
        initListener();
        return view;
    }

    private void initView(View view) {
        mTitleView = view.findViewById(R.id.group_count);
        mAddBtn = view.findViewById(R.id.group_add);
        mSearchBg = view.findViewById(R.id.search_bg);
        mSearchIcon = view.findViewById(R.id.search_icon);
        mSearchBtn = view.findViewById(R.id.search_btn);
        mSearchInput = view.findViewById(R.id.search_input);
        mClear = view.findViewById(R.id.clear);
        mCancelBtn = view.findViewById(R.id.cancel);
        mSwipeRefreshLayout = view.findViewById(R.id.refresh);
        mRecyclerview = view.findViewById(R.id.search_list);
        mEmptyView = view.findViewById(R.id.empty_tip);
        mLlClassSearchTab = view.findViewById(R.id.ll_class_search_tab);
        // The tab row is made visible only for teachers or assistants; the tab views are still
        // wired and used for other users.
        if (LoginRespUtil.isTeacherOrAssistant()) {
            mLlClassSearchTab.setVisibility(View.VISIBLE);
        }
        mTvClassSearchTabClass = view.findViewById(R.id.tv_class_search_tab_class);
        mTvClassSearchTabStudent = view.findViewById(R.id.tv_class_search_tab_student);

        mSearchBtn.setVisibility(View.GONE);
        mSearchInput.setVisibility(View.VISIBLE);

        manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerview.setLayoutManager(manager);
        if (DeviceUtil.isPad()) {
            mTitleView.setText(mTitle);
            mSearchBg.setBackground(getResources().getDrawable(R.drawable.class_filter_pad_rl));
            mSearchIcon.setImageDrawable(getResources().getDrawable(R.drawable.search_history_class));
            mPadAdapter = new ClassSearchListAdapter(getContext());
            mRecyclerview.setAdapter(mPadAdapter);
        } else {
            mSearchBg.setBackground(getResources().getDrawable(R.drawable.bg_radius_6dp_primary));
            mSearchIcon.setImageDrawable(getResources().getDrawable(R.drawable.class_search));
            // The cast expects the phone background to be a GradientDrawable; mutate() keeps the
            // colour change from reaching other users of the same drawable.
            GradientDrawable gradientDrawable = (GradientDrawable) mSearchBg.getBackground();
            gradientDrawable.mutate();
            gradientDrawable.setColor(getContext().getColor(R.color.history_bg_notValid));
            mPadAdapter = new ClassSearchListAdapter(getContext());
            mRecyclerview.setAdapter(mPadAdapter);
        }
    }

    private void initData() {
        mClassGroupViewModel = new ClassGroupViewModel();
        // Starts with the list hidden and the empty view showing the class-search tip.
        mSwipeRefreshLayout.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
        mSearchBg.setSelected(true);
        mEmptyView.setEmptyDrawable(getResources().getDrawable(R.drawable.search_empty));
        mEmptyView.setEmptyImageSize(ViewUtil.dp2px(getContext(), 120), ViewUtil.dp2px(getContext(), 120));
        mEmptyView.showEmptyText(R.string.class_search_class_tip);
        // 切换doTab页初始化展示
        if (SpUtil.getClassSearchTabIsStudent()) {
            switch2StudentTab();
        } else {
            switch2ClassTab();
        }
        observerData();
    }

    private void initListener() {
        EventBus.getDefault().register(mEventListener);
        mCancelBtn.setOnClickListener(this);
        mClear.setOnClickListener(this);
        mTvClassSearchTabClass.setOnClickListener(this);
        mTvClassSearchTabStudent.setOnClickListener(this);
        mSearchInput.addTextChangedListener(mTextChangedListener);
        // The search key only hides the keyboard and drops focus; the query already ran on each
        // text change.
        mSearchInput.setOnEditorActionListener((v, actionId, event) -> {
            if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                // 先隐藏键盘
                SoftKeyboardUtil.closeSoftKeyboard(requireContext(), v);
                // 清除文本框焦点
                v.clearFocus();
                return true;
            }
            return false;
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh asks for page 0, and the observer clears the list before adding, so the
                // result replaces the old one.
                mPageNum = 0;
                if (mClassGroupViewModel != null) {
                    // 设置mSearchKey
                    setSearchKey();
                    mClassGroupViewModel.queryClassList(mYear, mActive, mPageNum, mPageSize, mSortKey, mSortType, mSearchType, mSearchKey);
                }
            }
        });

        mRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging example: total 120 and page size 50 load pages 0, 1 and 2 as the user
                // reaches the bottom; at 120 entries the size check stops further requests.
                boolean isSlideToBottom = isSlideToBottom(recyclerView);
                if (isSlideToBottom && mClassList != null && !mLoadingMore) {
                    if (mClassList.size() < mTotal) {
                        mLoadingMore = true;
                        mPageNum++;
                        if (mClassGroupViewModel != null) {
                            // 设置mSearchKey
                            setSearchKey();
                            mClassGroupViewModel.queryClassList(mYear, mActive, mPageNum, mPageSize, mSortKey, mSortType, mSearchType, mSearchKey);
                        }
                    }
                }
            }
        });
        if (DeviceUtil.isPad()) {
            mAddBtn.setOnClickListener(this);
        }
        mPadAdapter.setListener(new ClassSearchListAdapter.ClickListener() {
            @Override
            public void click(int position, int type, String content, View view) {
                // Clicks are ignored while a refresh is running, because the adapter data may be
                // about to be replaced.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    return;
                }
                if (mPadAdapter != null) {
                    mPadAdapter.setSelectedPositon(position);
                    List<TeacherGroupEntity> data = mPadAdapter.getData();
                    if (ObjectUtils.isOutOfBounds(data, position)) {
                        return;
                    }
                    TeacherGroupEntity entity = data.get(position);
                    if (entity == null)
                        return;
                    mSelectedId = entity.getId();

                    if (mListener != null) {
                        // Only the student search passes the clicked content on; class search
                        // passes an empty string.
                        if (mSearchType == 2) {
                            mListener.onSelect(content, entity);
                        } else {
                            mListener.onSelect("", entity);
                        }
                    }
                    getFragmentManager().popBackStack();
                }
            }
        });
    }

    private void observerData() {
        // The fragment's view is the lifecycle owner, so this observer is removed when the view
        // is destroyed.
        mClassGroupViewModel.getMClassListResponse().observe(getViewLifecycleOwner(), new Observer<GetGroupByActiveResp>() {
            @Override
            public void onChanged(GetGroupByActiveResp response) {
                mLoadingMore = false;
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                if (response != null && mClassList != null) {
                    // A page number of 0 or less marks a first page, so earlier results are
                    // dropped; later pages are appended.
                    if (response.curPageNum <= 0) {
                        mClassList.clear();
                    }
                    // 保存总共数量
                    mTotal = response.total;
                    mClassList.addAll(response.list);
                    // The selected index is computed from the full merged list before the adapter
                    // receives it.
                    mPadAdapter.setSelectIndex(getSelectedIndex(mClassList));
                    mPadAdapter.setData(mClassList);
                    updateView(mClassList);
                }
            }
        });
    }

    /**
     * Returns the first index whose id equals mSelectedId, or -1 for a null list or no match; null
     * entries are skipped.
     */
    private int getSelectedIndex(List<TeacherGroupEntity> list) {
        int position = -1;
        if (list == null) {
            return position;
        }
        for (int i = 0; i < list.size(); i++) {
            TeacherGroupEntity entity = list.get(i);
            if (entity != null) {
                if (mSelectedId == entity.getId()) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Picks one of three states: text with no results shows the no-result message, text with
     * results shows the list, and empty text shows the tip for the current tab.
     */
    private void updateView(List<TeacherGroupEntity> list) {
        boolean inputIsEmpty = ObjectUtils.isEmpty(mSearchInput.getText().toString());
        if (!inputIsEmpty && ObjectUtils.isEmpty(list)) {
            mSwipeRefreshLayout.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyView.showEmptyCustom(getResources().getString(R.string.search_no_result));
        } else if (!inputIsEmpty && !ObjectUtils.isEmpty(list)) {
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        } else {
            mSwipeRefreshLayout.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            // 区分搜索班级还是搜索学生
            if (getTabType() == 2) {
                mEmptyView.showEmptyText(R.string.class_search_stu_tip);
            } else if (getTabType() == 1) {
                mEmptyView.showEmptyText(R.string.class_search_class_tip);
            } else {
                // Reached only when getTabType returns -1, meaning neither tab is selected.
                mEmptyView.showEmptyCustom(getResources().getString(R.string.search_no_result));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focuses the input and opens the keyboard each time the fragment resumes.
        mSearchInput.requestFocus();
        SoftKeyboardUtil.openSoftKeyboard(mSearchInput);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 隐藏 键盘
        SoftKeyboardUtil.closeSoftKeyboard(getContext());
        // Matches the register call in initListener, which runs once per created view.
        EventBus.getDefault().unregister(mEventListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                getFragmentManager().popBackStack();
                break;
            case R.id.clear:
                // setText(null) fires the text watcher, which already calls refreshData with empty
                // text; the explicit clear and update below repeat that result.
                mSearchInput.setText(null);
                if (mClassList != null) {
                    mClassList.clear();
                }
                mPadAdapter.notifyDataSetChanged();
                updateView(mClassList);
                break;
            case R.id.group_add:
                // The fragment is popped before onAdd is called on the listener.
                getFragmentManager().popBackStack();
                if (mListener != null) {
                    mListener.onAdd();
                }
                break;
            case R.id.tv_class_search_tab_class:
                switch2ClassTab();
                break;
            case R.id.tv_class_search_tab_student:
                switch2StudentTab();
                break;
            default:
                break;
        }
    }


    /**
     * A separate subscriber object receives events; a CLOSE_CLASS_SEARCH_PAGE event pops this
     * fragment.
     */
    private Object mEventListener = new Object() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(SyncEvent message) {
            if (message == null)
                return;
            if (SyncEvent.CLOSE_CLASS_SEARCH_PAGE == message) {
                getFragmentManager().popBackStack();
            }
        }
    };

    private TextWatcher mTextChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // 设置删除图标
            if (mClear != null) {
                // The clear icon shows only while the input has text.
                mClear.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
            // 重新加载数据
            refreshData(s.toString());
        }
    };

    /**
     * onSelect receives the clicked content (only for student search, otherwise empty) together
     * with the chosen group; onAdd is called after the fragment is popped.
     */
    public interface Listener {
        void onSelect(String studentId, TeacherGroupEntity group);

        void onAdd();
    }

    /**
     * Selects and bolds the class tab, sets search type 1, re-queries with the current key and
     * saves the choice so the next screen opens on this tab.
     */
    private void switch2ClassTab() {
        mTvClassSearchTabClass.setSelected(true);
        mTvClassSearchTabStudent.setSelected(false);
        mTvClassSearchTabClass.setTypeface(null, mTvClassSearchTabClass.isSelected() ? Typeface.BOLD : Typeface.NORMAL);
        mTvClassSearchTabStudent.setTypeface(null, mTvClassSearchTabStudent.isSelected() ? Typeface.BOLD : Typeface.NORMAL);
        setSearchType(1);
        refreshData(mSearchKey);
        // 记录doTab页最新展示
        SpUtil.setClassSearchTabIsStudent(false);
    }

    /**
     * Mirror of switch2ClassTab for the student tab with search type 2.
     */
    private void switch2StudentTab() {
        mTvClassSearchTabClass.setSelected(false);
        mTvClassSearchTabStudent.setSelected(true);
        mTvClassSearchTabClass.setTypeface(null, mTvClassSearchTabClass.isSelected() ? Typeface.BOLD : Typeface.NORMAL);
        mTvClassSearchTabStudent.setTypeface(null, mTvClassSearchTabStudent.isSelected() ? Typeface.BOLD : Typeface.NORMAL);
        setSearchType(2);
        refreshData(mSearchKey);
        // 记录doTab页最新展示
        SpUtil.setClassSearchTabIsStudent(true);
    }

    /**
     * Reads the tab from the views' selected state: 1 for class, 2 for student, -1 when neither is
     * selected.
     */
    private int getTabType() {
        if (mTvClassSearchTabClass.isSelected()) {
            return 1;
        } else if (mTvClassSearchTabStudent.isSelected()) {
            return 2;
        } else {
            return -1;
        }
    }

    private boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return false;
        }
        // At the bottom when visible extent plus scroll offset reaches the range: range 2000,
        // extent 800 and offset 1200 give true.
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange()) {
            return true;
        }
        return false;
    }

    private void setSearchType(int searchType) {
        mSearchType = searchType;
        // The adapter receives the same search type, so it shows rows for the active tab.
        mPadAdapter.setSearchType(searchType);
    }

    private void setSearchKey() {
        // Hands the current key to the adapter right before each query is sent.
        mPadAdapter.setSearchKey(mSearchKey);
    }

    private void refreshData(String searchKey) {
        // Null, empty or whitespace-only text clears the list locally without a request; otherwise
        // "  abc " becomes key "abc" and page 0 is requested.
        if (TextUtils.isEmpty(searchKey) || TextUtils.isEmpty(searchKey.trim())) {
            if (mClassList != null) {
                mClassList.clear();
            }
            mPadAdapter.notifyDataSetChanged();
            updateView(mClassList);
        } else {
            mPageNum = 0;
            mSearchKey = searchKey.trim();
            if (mClassGroupViewModel != null) {
                // 设置mSearchKey
                setSearchKey();
                mClassGroupViewModel.queryClassList(mYear, mActive, mPageNum, mPageSize, mSortKey, mSortType, mSearchType, mSearchKey);
            }
        }
    }
}
