/*
 * Where an avatar tile stands over the board, in pixels of the screen, with its stacking order,
 * its watermark and its user. Dart gives positions in the board's standard units; UpimeHelper's
 * boardScale converts between the two.
 */
package cn.briretix.prtcw.model;

import cn.briretix.prtcw.UpimeHelper;

public class HeaderLocation {
    public int uid;
    public int left;
    public int top;
    public int width;
    public int height;
    public int zindex;
    public String loginName;
    public boolean isAnnotationByButtonClick;
    public final WaterMarkOption waterMarkOption = new WaterMarkOption();

    public HeaderLocation() {
    }

    public HeaderLocation(int uid, String loginName) {
        this.uid = uid;
        this.loginName = loginName;
    }

    /** A location with a size puts the tile onto the board; one without sends it back to the strip. */
    public boolean shouldMoveOut() {
        return width > 0 && height > 0;
    }

    public static double getStandardValue(int pixels) {
        return pixels / UpimeHelper.getInstance().boardScale;
    }

    public static int getActualValue(double standard) {
        return (int) Math.round(standard * UpimeHelper.getInstance().boardScale);
    }

    public static class WaterMarkOption {
        public boolean mShowWaterMark;
        public String mText;
        public double mFontSize;
        public double mOpacity;
        public boolean mDynamic;
    }
}
