/*
 * Static helpers for screen size, density, system UI flags and the on-screen position of views,
 * all read from a Context's display metrics or the WindowManager. isInLocation builds on
 * getLocationInScreen and ViewUtil.dp2px to decide whether a dragged bubble sits inside an allowed
 * vertical band.
 */
package cn.briretix.yxt.commonui.util.screen;

import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import cn.briretix.yxt.commonui.util.view.ViewUtil;
import cn.briretix.yxt.util.logger.YXTLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 屏幕大小工具类
 *
 */
public class ScreenUtils {

    private static final String TAG = ScreenUtils.class.getName();

    /**
     * Throws so that even a reflective call cannot make an instance; the class is used only
     * through its static methods.
     */
    private ScreenUtils() {
        throw new AssertionError();
    }

    /**
     * dp转px
     */
    public static int dp2px(Context context, int dpVal) {
        // Truncates instead of rounding: at density 2.75, 5dp gives 13.75 and returns 13, whereas
        // ViewUtil.dp2px would return 14.
        return (int) (context.getResources().getDisplayMetrics().density * dpVal);
    }

    /**
     * 获取屏幕宽度
     *
     * @return 宽度Pixels
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 获取屏幕高度
     *
     * @return 高度Pixels
     */
    public static int getScreenHeight(Context context) {
        // Resource metrics can leave out system decorations, so this can be smaller than
        // getScreenHeightPixels, which uses the real display metrics.
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 获取屏幕宽度像素
     */
    public static int getScreenWidthPixels(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 获取屏幕真实高度像素
     */
    public static int getScreenHeightPixels(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics reports the full display size, including areas covered by system bars.
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }


    /**
     * Pad适配隐藏底部虚拟按键
     * @param view 必须传入最外层的布局
     */
    public static void padHideNavigation(View view) {
        int uiOptions =  View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // The layout flags let content draw where the bars would be, so it does not shift when
        // they appear; the sticky immersive flag keeps them hidden again after a swipe reveals
        // them briefly.
        view.setSystemUiVisibility(uiOptions);
     }

     /**
      * Returns the position as a two-element list of pixels, with x at index 0 and y at index 1.
      */
     public static List<Integer> getLocationInScreen(View v) {
        List<Integer> list = new ArrayList<>();

        int[] location = new int[2];
        v.getLocationOnScreen(location);
        //v在屏幕中的x坐标
        int x = location[0];
        //v在屏幕中的y坐标
        int y = location[1];
        list.add(x);
        list.add(y);
        return list;
    }

    /**
     * 停止拖动时 判断气泡所处位置是否在可用区域单开 true 在可用区
     * @param locationY 第一个气泡y轴坐标
     * @param view 需要计算的气泡
     * @param whichClass 通讯录/消息 不同页的气泡加高范围不同 true 消息的气泡
     */
    public static boolean isInLocation(int locationY, View view, boolean whichClass, Context context) {
        //第一个气泡出现的位置默认+100  消息页的气泡出现的位置默认+60
        int max = ViewUtil.dp2px(context , whichClass ? 60.f : 100.f);
        // Index 1 of the list is the view's top y on screen in pixels.
        List<Integer> list = getLocationInScreen(view);
        int tmpY = list.get(1);

        //view在屏幕中的y坐标
        if (tmpY <= max) {
            YXTLog.e("气泡位置" ,"isInLocation 对比 " + tmpY + "  " + max + "  " + locationY);
            // Example at density 2 on the message page: max is 120px, so a bubble whose top is at
            // 100px is rejected.
            return false;
        }
        //气泡View实际的高度 需要重新计算
        int tmpHeight = ViewUtil.dp2px( context , whichClass ? 35.f : 25.f);
        // The bubble height comes from a fixed dp size and not from the view, so the bottom edge
        // is estimated.
        int tmpBottom = tmpY + tmpHeight;
        //-5留出些许空隙 不要紧贴底部边缘
        YXTLog.e("气泡位置" ,"isInLocation 对比 " + tmpHeight + "  " + tmpBottom + "  " + max + "  " + locationY);
        // Example at density 2 on the message page: a 70px height with its top at 300 gives a
        // bottom of 370, which is rejected when locationY is 372 (limit 367) and passes when it is
        // 400. The 5 is raw pixels, not dp.
        if (tmpBottom > locationY -5) {
            return false;
        }
        return true;
    }

    /**
     * 获取屏幕密度，context为空时返回0
     */
    public static float getDpi(Context context) {
        // A null context gives 0 instead of throwing, so callers that divide by the result must
        // check for 0.
        if (context == null) {
            return 0;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.density;
    }

    /**
     * 是否开启了自动旋转屏幕
     */
    public static boolean isAutoRotationEnabled(Context context) {
        try {
            // The setting is 1 when auto-rotate is on, and a missing setting counts as off.
            return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        //获取status_bar_height资源的ID
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimen, and in that case the height
        // is reported as 0.
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

}
