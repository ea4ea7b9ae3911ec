/*
 * The routes of the group "doccenter", as ARouter's annotation processor writes them from @Route.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

import cn.briretix.yxt.doccenter.phone.DataCenterActivity;
import cn.briretix.yxt.doccenter.phone.ResourceCenterActivity;

public class ARouter$$Group$$doccenter implements IRouteGroup {
    /**
     * Fills ARouter's path table. Each key is the path that callers route to, and its RouteMeta
     * names the activity, the same path lower-cased and the group doccenter, the name under which
     * ARouter$$Root$$app maps this class.
     */
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/doccenter/DataCenterActivity", RouteMeta.build(RouteType.ACTIVITY, DataCenterActivity.class,
                "/doccenter/datacenteractivity", "doccenter", null, -1, Integer.MIN_VALUE));
        atlas.put("/doccenter/ResourceCenterActivity", RouteMeta.build(RouteType.ACTIVITY, ResourceCenterActivity.class,
                "/doccenter/resourcecenteractivity", "doccenter", null, -1, Integer.MIN_VALUE));
    }
}
