/*
 * Keeps two static BackListener slots, one for the main screen and one for the study center, which
 * pages set and clear and the back-key handler reads through the getters.
 */
package cn.briretix.yxt.base.base;

/**
 * 返回键交给当前显示的网页页面：主界面与学习中心各有一个位置，页面显示时登记、隐藏或离开时清除。
 */
public class BackManager {

    public interface BackListener {
        /** @return true 表示页面已处理返回 */
        boolean onBackPressed();
    }

    /**
     * Static, so a listener stays referenced after its page is gone unless the page sets the slot
     * back to null.
     */
    private static BackListener sBackListener;
    private static BackListener sStudyCenterBackListener;

    public static void setBackListener(BackListener listener) {
        sBackListener = listener;
    }

    public static void setStudyCenterBackListener(BackListener listener) {
        sStudyCenterBackListener = listener;
    }

    public static BackListener getBackListener() {
        return sBackListener;
    }

    public static BackListener getStudyCenterBackListener() {
        return sStudyCenterBackListener;
    }
}
