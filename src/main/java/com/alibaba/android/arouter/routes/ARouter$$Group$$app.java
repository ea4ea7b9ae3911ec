/*
 * The routes of the group "app", as ARouter's annotation processor writes them from @Route: each
 * path the code routes to, with its screen.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.briretix.student.lib.login.LoginActivity;
import com.briretix.student.lib.mine.order.MarketOrderDetailActivity;

import java.util.Map;

public class ARouter$$Group$$app implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/app/LoginActivity", RouteMeta.build(RouteType.ACTIVITY, LoginActivity.class,
                "/app/loginactivity", "app", null, -1, Integer.MIN_VALUE));
        atlas.put("/app/MarketOrderDetailActivity", RouteMeta.build(RouteType.ACTIVITY, MarketOrderDetailActivity.class,
                "/app/marketorderdetailactivity", "app", null, -1, Integer.MIN_VALUE));
    }
}
