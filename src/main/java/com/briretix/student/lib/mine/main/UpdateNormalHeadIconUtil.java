/*
 * Sends a chosen default-avatar path to the server and reports the outcome through UpdateResult on
 * the main thread.
 */
package com.briretix.student.lib.mine.main;

import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.api.request.UpdateHeadIconNormalReq;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class UpdateNormalHeadIconUtil {

    //更新默认目录下的头像
    public static void updateHead(String path, UpdateResult updateResult) {
        UpdateHeadIconNormalReq req = new UpdateHeadIconNormalReq();
        req.path = path;
        RetrofitHelper.getService().updateHeadIconDefault(req)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    updateResult.succeed();
                }, o -> {
                    updateResult.failed();
                });
    }

    public interface UpdateResult {
        void succeed();

        void failed();
    }
}
