/*
 * Whether the user's organisation has the mall (orders, coupons, followed teachers) switched on.
 */
package com.briretix.student.lib.app.util;

import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil;

public final class MallTabUtil {

    private MallTabUtil() {
    }

    public static boolean shouldShowMall() {
        return OrgSettingUtil.Companion.getInstance().isEnableMall();
    }
}
