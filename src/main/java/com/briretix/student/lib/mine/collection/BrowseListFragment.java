/*
 * The list the collection and recent-browse screens share (layout layout_my_collection): the
 * server's files, one row each as the screen reads its bean, newest first; pull to refresh loads
 * them again, and an empty list says the screen's own empty text.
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
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import cn.briretix.yxt.base.base.BaseFragment;
import cn.briretix.yxt.util.logger.YXTLog;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

abstract class BrowseListFragment extends BaseFragment {

    private LayoutMyCollectionBinding binding;
    private final BrowseListAdapter adapter = new BrowseListAdapter();

    /** The server's list of the screen's files. */
    abstract Observable<JsonArray> request();

    /** One file of the list as its row. */
    abstract BrowseListAdapter.Row row(Gson gson, JsonElement item);

    abstract int emptyText();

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
        request()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(list -> {
                    binding.refreshCollection.setRefreshing(false);
                    List<BrowseListAdapter.Row> rows = new ArrayList<>();
                    Gson gson = new Gson();
                    for (JsonElement item : list) {
                        rows.add(row(gson, item));
                    }
                    adapter.setRows(rows);
                    if (rows.isEmpty()) {
                        binding.slError.showEmpty(emptyText());
                    } else {
                        binding.slError.showContent();
                    }
                }, throwable -> {
                    binding.refreshCollection.setRefreshing(false);
                    YXTLog.e(getClass().getSimpleName(), "list: " + throwable);
                    binding.slError.showError();
                });
    }

    /** The class and the teacher of a row, whichever of them is known. */
    static String join(String first, String second) {
        if (TextUtils.isEmpty(first)) {
            return second == null ? "" : second;
        }
        return TextUtils.isEmpty(second) ? first : first + " · " + second;
    }
}
