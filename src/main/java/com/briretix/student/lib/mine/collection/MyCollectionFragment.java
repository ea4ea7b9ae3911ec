/*
 * The student's collection (mine page -> collection, FragmentContainerActivity key
 * "my_collection", layout layout_my_collection): the collected files as CollectionBean, newest
 * first, with how long each recording may still be watched. Pull to refresh loads them again.
 */
package com.briretix.student.lib.mine.collection;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.briretix.student.lib.R;
import com.briretix.student.lib.databinding.LayoutMyCollectionBinding;
import com.briretix.student.lib.model.CollectionBean;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import cn.briretix.yxt.base.base.BaseFragment;
import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.api.request.BasicReq;
import cn.briretix.yxt.util.logger.YXTLog;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class MyCollectionFragment extends BaseFragment {

    private static final String TAG = "MyCollectionFragment";

    private LayoutMyCollectionBinding binding;
    private final BrowseListAdapter adapter = new BrowseListAdapter();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = LayoutMyCollectionBinding.inflate(inflater, container, false);
        binding.rlCollectionTip.setVisibility(View.GONE);
        binding.recycleViewCollection.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.recycleViewCollection.setAdapter(adapter);
        binding.refreshCollection.setOnRefreshListener(this::load);
        binding.slError.setEmptyImage(R.drawable.bg_empty_collect);
        load();
        return binding.getRoot();
    }

    private void load() {
        RetrofitHelper.getService().getMyCollection(new BasicReq())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(list -> {
                    binding.refreshCollection.setRefreshing(false);
                    List<BrowseListAdapter.Row> rows = new ArrayList<>();
                    Gson gson = new Gson();
                    for (JsonElement item : list) {
                        CollectionBean bean = gson.fromJson(item, CollectionBean.class);
                        String name = bean.getFileCommon() == null ? "" : bean.getFileCommon().getName();
                        rows.add(new BrowseListAdapter.Row(name, join(bean.getClass_name(), bean.getClass_teacher()),
                                bean.isExpire(), bean.getSurplusTime()));
                    }
                    adapter.setRows(rows);
                    if (rows.isEmpty()) {
                        binding.slError.showEmpty(R.string.mine_collection_empty);
                    } else {
                        binding.slError.showContent();
                    }
                }, throwable -> {
                    binding.refreshCollection.setRefreshing(false);
                    YXTLog.e(TAG, "collection: " + throwable);
                    binding.slError.showError();
                });
    }

    static String join(String first, String second) {
        if (TextUtils.isEmpty(first)) {
            return second == null ? "" : second;
        }
        return TextUtils.isEmpty(second) ? first : first + " · " + second;
    }
}
