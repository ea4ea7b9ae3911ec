/*
 * The routes of the group "homework", as ARouter's annotation processor writes them from @Route.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

import cn.briretix.yxt.homework.CheckHomeWorkActivity;

public class ARouter$$Group$$homework implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/homework/CheckHomeWorkActivity", RouteMeta.build(RouteType.ACTIVITY, CheckHomeWorkActivity.class,
                "/homework/checkhomeworkactivity", "homework", null, -1, Integer.MIN_VALUE));
    }
}
