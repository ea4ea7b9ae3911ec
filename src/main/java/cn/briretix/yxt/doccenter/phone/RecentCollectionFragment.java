/*
 * Shows the current user's collected files in a grid, newest first, and drives the send button of
 * the hosting DataCenterActivity from the selection. The list is read from a per-user JSON file on
 * the first onResume; later resumes only refresh the conversion status of the loaded entries.
 * Items can be selected in two ways: the select-all row, or a per-item check listener. Both update
 * each entity's selected flag, mSelectedList, the select-all checkbox and the send highlight.
 * Search sends the list to a separate search screen and finishes the host activity when that
 * screen returns RESULT_OK.
 */
package cn.briretix.yxt.doccenter.phone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.briretix.yxt.base.base.BaseWebViewFragment;
import cn.briretix.yxt.base.global.FragmentContainerActivity;
import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.doccenter.R;
import cn.briretix.yxt.doccenter.base.PdfConvertPagesRefreshUtil;
import cn.briretix.yxt.http.model.CommonFileEntity;
import cn.briretix.yxt.http.util.login.LoginRespUtil;
import cn.briretix.yxt.util.ObjectUtils;
import cn.briretix.yxt.util.file.FileUtils;
import cn.briretix.yxt.util.system.DeviceUtil;

import com.google.gson.Gson;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class RecentCollectionFragment extends BaseWebViewFragment implements View.OnClickListener {
    /**
     * Set to the host activity in onCreateView and cast to DataCenterActivity in several places,
     * so the fragment only works inside that activity.
     */
    Context mContext;

    /**
     * Request code for the search screen; onActivityResult finishes the host only for this code.
     */
    final int FILE_REQUEST = 273;

    private String mScene;

    /**
     * Null until the first onResume calls getLocalData; both branches there assign it, so
     * afterwards it is never null and onResume takes the refresh path.
     */
    public ArrayList<CommonFileEntity> localDataList;
    RelativeLayout noDataRl;

    private boolean mIsSupportMultiSelect;



    // 设为Set：不重复且顺序不变；甚至可以通过TreeSet进行排序
    private Set<CommonFileEntity> mSelectedList = new LinkedHashSet<>();

    private boolean mIsShowAi;

    BroadcastReceiver receiver;
    private LinearLayout mSelectAll;
    private CheckBox mCheckBox;

    public QuoteZyAdapter quoteAdapter;

    /**
     * Leaves multi-select and AI display off and the scene null.
     */
    public RecentCollectionFragment() {
        //空的构造函数哦
    }

    public RecentCollectionFragment(boolean mIsSupportMultiSelect, boolean isShowAi, String scene) {
        this.mIsSupportMultiSelect = mIsSupportMultiSelect;
        this.mIsShowAi = isShowAi;
        this.mScene = scene;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContext must be assigned before initView, which casts it. initListener must follow
        // initView because it uses mSelectAll and quoteAdapter.
        View inflate = inflater.inflate(R.layout.recent_collection_layout, container, false);
        mContext = this.getActivity();
        initView(inflate);
        initListener();
        return inflate;
    }

    private void initView(View inflate) {
        noDataRl = inflate.findViewById(R.id.no_data_rl);
        inflate.findViewById(R.id.search).setOnClickListener(this);
        RecyclerView recyclerView = inflate.findViewById(R.id.recycleView);
        mSelectAll = inflate.findViewById(R.id.select_all);
        mCheckBox =  inflate.findViewById(R.id.checkbox);
        ((DataCenterActivity) mContext).setCanSend(false);//设置为不高亮

        GridLayoutManager layoutManager;
        // Pads get 6 columns and other devices 3, so the same list wraps into rows of 6 or 3.
        if (DeviceUtil.isPad()) {
            layoutManager = new GridLayoutManager(RecentCollectionFragment.this.getActivity(), 6);
        } else {
            layoutManager = new GridLayoutManager(RecentCollectionFragment.this.getActivity(), 3);
        }
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        quoteAdapter = new QuoteZyAdapter(mContext);
        quoteAdapter.setIsUploadFileTo(true);
        recyclerView.setLayoutManager(layoutManager);
        //关闭recyclerview的change动画效果
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(quoteAdapter);

        // 多选设置
        quoteAdapter.setIsSupportMultiSelect(this.mIsSupportMultiSelect);
        quoteAdapter.setIsShowAi(mIsShowAi);
        quoteAdapter.setScene(mScene);

        // Single-tap mode: the adapter's checkedPosition is negative when nothing is chosen, so
        // any value of 0 or more lights the send button.
        quoteAdapter.setListener(new QuoteZyAdapter.ClickListener() {
            @Override
            public void click(int position) {
                if (quoteAdapter.checkedPosition >= 0) {
                    //选中任意一个都应该给加上高亮
                    ((DataCenterActivity) mContext).setCanSend(true);
                } else {
                    ((DataCenterActivity) mContext).setCanSend(false);
                }
            }
        });

    }

    private void initListener() {
        // Toggles the checkbox first; the loop below reads the new checkbox state back, so every
        // non-null entry ends up with that state.
        mSelectAll.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // 当前全选状态
                boolean isChecked = mCheckBox.isChecked();
                // 取反变成新状态
                isChecked = !isChecked;

                mCheckBox.setChecked(isChecked);

                // 是否高亮发送按钮
                setCanSend(isChecked);

                if (quoteAdapter == null) {
                    return;
                }

                List<CommonFileEntity> dataList = quoteAdapter.getData();
                if (ObjectUtils.isEmpty(dataList)) {
                    return;
                }

                // 通知UI更新勾选状态
                for (CommonFileEntity model : dataList) {
                    if (model == null) {
                        continue;
                    }

                    model.setSelected(mCheckBox.isChecked());
                }
                quoteAdapter.notifyDataSetChanged();

                // 并同步存储到选中的数据集合中
                if (mSelectedList != null) {
                    // The set is emptied and rebuilt rather than patched, so unselecting all
                    // leaves it empty.
                    mSelectedList.clear();
                }

                // 全选时，将所有的有效数据添加到已选择的数据里面
                if (isChecked) {
                    // Only selected, non-type-0 entries that the adapter calls useful are added.
                    // For example, with 4 entries where one has type 0 and one is not useful, all
                    // 4 are marked selected but the set gets 2.
                    for (CommonFileEntity model : dataList) {
                        if (model == null) {
                            continue;
                        }

                        // 忽略类型为0的条目
                        if (model.getType() == 0) {
                            continue;
                        }

                        if (!model.isSelected()) {
                            continue;
                        }

                        // 不接受的文件类型——跳过
                        if (!quoteAdapter.isUseful(model)) {
                            continue;
                        }

                        mSelectedList.add(model);
                    }
                }
            }
        });

        // Per-item toggle. It keeps the set, the select-all checkbox and the send highlight
        // consistent with a single changed entry.
        quoteAdapter.setCheckListener(new QuoteZyAdapter.OnCheckListener(){
            @Override
            public void onCheck(int position) {
                if (quoteAdapter == null) {
                    return;
                }

                List<CommonFileEntity> dataList = quoteAdapter.getData();
                // Positions outside the adapter's list are ignored, so stale clicks change
                // nothing.
                if (ObjectUtils.isOutOfBounds(dataList, position)) {
                    return;
                }
                CommonFileEntity m = dataList.get(position);

                // 更新UI状态，取反
                m.setSelected(!m.isSelected());
                // 通知当前位置数据更新
                quoteAdapter.notifyItemChanged(position);

                // 并同步存储到选中的数据集合中
                if (m.isSelected()) {
                    // 类型为0的条目不加入已选集合
                    if (m.getType() != 0) {
                        mSelectedList.add(m);
                    }
                } else {
                    if (mSelectedList.contains(m)) {
                        mSelectedList.remove(m);
                    }
                }

                // Ends true only if every non-null entry is selected, with type-0 entries counted.
                // For [selected, unselected] it stops false at the second entry. A list holding
                // only nulls keeps the checkbox's current state.
                boolean isAllSelected = mCheckBox.isChecked();
                // 判断是否全部选中
                for (CommonFileEntity model : dataList) {
                    if (model == null) {
                        continue;
                    }

                    if (!model.isSelected()) {
                        isAllSelected = false;
                        break;
                    }

                    isAllSelected = true;
                }

                mCheckBox.setChecked(isAllSelected);

                // 是否高亮发送按钮
                boolean canSend = false;
                // Any selected entry, including a type-0 one that is not in the set, enables
                // sending.
                for (CommonFileEntity model : dataList) {
                    if (model == null) {
                        continue;
                    }

                    if (model.isSelected()) {
                        canSend = true;
                        break;
                    }
                }

                setCanSend(canSend);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume loads from disk. Later resumes reuse the loaded entries and only
        // re-check their conversion status.
        if (localDataList == null) {
            getLocalData();
        } else {
            refreshRecentPdfWordConvertStatus();
        }

        // onResume can run before the views exist.
        if (mSelectAll == null) {
            return;
        }

        int visibility = View.GONE;
        // The select-all row appears only in multi-select mode and when at least one entry is
        // useful to the adapter.
        if (mIsSupportMultiSelect && hasOptionalFile(localDataList)) {
            visibility = View.VISIBLE;
        }
        mSelectAll.setVisibility(visibility);
    }

    private void refreshRecentPdfWordConvertStatus() {
        if (ObjectUtils.isEmpty(localDataList)) {
            return;
        }
        // The adapter is redrawn only when the helper reports that something changed.
        PdfConvertPagesRefreshUtil.refreshRecentItemsIfNeeded(mContext, mScene, localDataList, refreshed -> {
            if (!refreshed || quoteAdapter == null) {
                return;
            }
            quoteAdapter.notifyDataSetChanged();
        });
    }

    public void getLocalData() {
        File dir = mContext.getFilesDir();
        // Per-user file: <filesDir>/collection/<user id>.txt, so each account sees only its own
        // collection.
        File file = new File(dir.getAbsolutePath() + "/collection/" + LoginRespUtil.getBriretixUserId() + ".txt");
        if (file.exists()) {
            localDataList = new ArrayList<>();
            String content = FileUtils.readFile(file.getAbsolutePath(), "UTF-8");
            // Each array element is turned back into a string and parsed by Gson. If any element
            // fails, the entries parsed so far are kept and still handed to the adapter.
            try {
                JSONArray jsonArray = new JSONArray(content);
                for (int i = 0; i < jsonArray.length(); i++) {
                    Object item = jsonArray.get(i);
                    CommonFileEntity m = new Gson().fromJson(item.toString(), CommonFileEntity.class);
                    localDataList.add(m);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reversed so that the most recently appended entry is shown first.
            Collections.reverse(localDataList);
            if (localDataList.isEmpty()) {
                noDataRl.setVisibility(View.VISIBLE);
            }
            quoteAdapter.setData(localDataList);
            refreshRecentPdfWordConvertStatus();
        } else {
            //没本地数据——显示无数据布局
            localDataList = new ArrayList<>();
            noDataRl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        if (receiver != null)
            mContext.unregisterReceiver(receiver);
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        final FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return;
        }

        // Selection is cleared before leaving so the search screen starts unselected. The checkbox
        // and send highlight are reset to match.
        if (view.getId() == R.id.search) {
            if (quoteAdapter == null) {
                return;
            }

            // 搜索前清除已经选中的值
            resetMultiSelectedData(quoteAdapter.dataList);
            mSelectedList.clear();
            quoteAdapter.notifyDataSetChanged();
            // 全选不勾选
            mCheckBox.setChecked(false);
            // 不高亮发送按钮
            setCanSend(false);

            if (quoteAdapter.dataList.size() <= 0) {
                ToastUtil.showShort(RecentCollectionFragment.this.getActivity(), R.string.collect_folder_empty);
            } else {
                // 跳转到搜索页
                Intent searchIntent = new Intent(activity, FragmentContainerActivity.class);
                searchIntent.putExtra("fragment_content", "search_collection");
                searchIntent.putExtra("no_title_bar", true);
                // The cast requires the adapter's runtime list to be Serializable; otherwise it
                // throws ClassCastException.
                searchIntent.putExtra("dataBean", (Serializable) quoteAdapter.dataList);
                searchIntent.putExtra("multi_select", mIsSupportMultiSelect);
                searchIntent.putExtra("data_center_scene", mScene);
                startActivityForResult(searchIntent, FILE_REQUEST);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful pick on the search screen closes the whole host activity. Any other result
        // leaves this page open.
        if (resultCode == Activity.RESULT_OK && requestCode == FILE_REQUEST) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    public QuoteZyAdapter getQuoteAdapter() {
        return quoteAdapter;
    }

    private void setCanSend(boolean canSend) {
        ((DataCenterActivity) mContext).setCanSend(canSend);
    }

    /**
     * Clears the flags in place and returns the same list. A null or empty list is returned
     * untouched.
     */
    private List<CommonFileEntity> resetMultiSelectedData(List<CommonFileEntity> list) {
        if (ObjectUtils.isEmpty(list)) {
            return list;
        }

        for (CommonFileEntity model : list) {
            if (model == null) {
                continue;
            }

            model.setSelected(false);
        }

        return list;
    }

    /**
     * Stops at the first entry the adapter calls useful. Returns false for a null or empty list,
     * or while the adapter is null.
     */
    private boolean hasOptionalFile(List<CommonFileEntity> list) {
        if (ObjectUtils.isEmpty(list)) {
            return false;
        }

        boolean existsOptionFile = false;
        for (CommonFileEntity model : list) {
            if (model == null) {
                continue;
            }

            if (quoteAdapter != null && quoteAdapter.isUseful(model)) {
                existsOptionFile = true;
                break;
            }
        }

        return existsOptionFile;
    }

    /**
     * Returns the live set, not a copy, so callers see later selection changes.
     */
    public Set<CommonFileEntity> getSelectedList() {
        return mSelectedList;
    }
}
