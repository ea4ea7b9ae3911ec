/*
 * The files the student opened lately (mine page -> recent browse, FragmentContainerActivity key
 * "recent_browse", layout layout_my_collection): the opened files as RecentBrowseBean, newest
 * first, with how long each recording may still be watched. Pull to refresh loads them again.
 */
package com.briretix.student.lib.mine.collection;

import com.briretix.student.lib.R;
import com.briretix.student.lib.model.RecentBrowseBean;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.api.request.BasicReq;
import io.reactivex.rxjava3.core.Observable;

public class RecentBrowseFragment extends BrowseListFragment {

    @Override
    Observable<JsonArray> request() {
        return RetrofitHelper.getService().getRecentBrowse(new BasicReq());
    }

    @Override
    BrowseListAdapter.Row row(Gson gson, JsonElement item) {
        RecentBrowseBean bean = gson.fromJson(item, RecentBrowseBean.class);
        String name = bean.getFileCommon() == null ? "" : bean.getFileCommon().getName();
        return new BrowseListAdapter.Row(name, join(bean.getClassName(), bean.getTeacher()),
                bean.isExpire(), bean.getSurplusTime());
    }

    @Override
    int emptyText() {
        return R.string.mine_browse_empty;
    }
}
