/*
 * The routes of the group "common", as ARouter's annotation processor writes them from @Route:
 * each path the code routes to, with its screen.
 */
package com.alibaba.android.arouter.routes;

import cn.briretix.yxt.base.activity.QrCodeActivity;
import cn.briretix.yxt.base.liveclass.upload.selectfolder.SelectFolderActivity;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

public class ARouter$$Group$$common implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        String selectFolder = "/common/base/src/main/java/cn/briretix/yxt/base/liveclass/upload/selectfolder/SelectFolderActivity";
        atlas.put(selectFolder, RouteMeta.build(RouteType.ACTIVITY, SelectFolderActivity.class,
                selectFolder.toLowerCase(), "common", null, -1, Integer.MIN_VALUE));
        String qrCode = "/common/base/src/main/java/cn/briretix/yxt/base/activity/QrCodeActivity";
        atlas.put(qrCode, RouteMeta.build(RouteType.ACTIVITY, QrCodeActivity.class,
                qrCode.toLowerCase(), "common", null, -1, Integer.MIN_VALUE));
    }
}
