/*
 * The route table of the app module, as ARouter's annotation processor writes it: the group "app"
 * and its class. MainApplication lists it for ARouter (which finds such tables by scanning the APK's
 * dex files, absent here).
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$app implements IRouteRoot {
    @Override
    public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
        routes.put("app", ARouter$$Group$$app.class);
        routes.put("doccenter", ARouter$$Group$$doccenter.class);
        routes.put("homework", ARouter$$Group$$homework.class);
    }
}
