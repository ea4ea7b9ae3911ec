/*
 * The route table of the base module, as ARouter's annotation processor writes it: the group
 * "common" and its class. MainApplication lists it for ARouter (which finds such tables by
 * scanning the APK's dex files, absent here).
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$base implements IRouteRoot {
    @Override
    public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
        routes.put("common", ARouter$$Group$$common.class);
    }
}
