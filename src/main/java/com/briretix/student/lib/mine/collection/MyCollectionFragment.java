/*
 * The student's collection (mine page -> collection, FragmentContainerActivity key
 * "my_collection", layout layout_my_collection): the collected files as CollectionBean, newest
 * first, with how long each recording may still be watched. Pull to refresh loads them again.
 */
package com.briretix.student.lib.mine.collection;

import com.briretix.student.lib.R;
import com.briretix.student.lib.model.CollectionBean;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.api.request.BasicReq;
import io.reactivex.rxjava3.core.Observable;

public class MyCollectionFragment extends BrowseListFragment {

    @Override
    Observable<JsonArray> request() {
        return RetrofitHelper.getService().getMyCollection(new BasicReq());
    }

    @Override
    BrowseListAdapter.Row row(Gson gson, JsonElement item) {
        CollectionBean bean = gson.fromJson(item, CollectionBean.class);
        String name = bean.getFileCommon() == null ? "" : bean.getFileCommon().getName();
        return new BrowseListAdapter.Row(name, join(bean.getClass_name(), bean.getClass_teacher()),
                bean.isExpire(), bean.getSurplusTime());
    }

    @Override
    int emptyText() {
        return R.string.mine_collection_empty;
    }
}
