/*
 * The board's (upime's) rectangle on the screen in pixels, as the UPIME_RECT command reports it,
 * and the avatar strip's height. boardScale is the board's width over its standard width.
 */
package cn.briretix.prtcw;

import cn.briretix.Globals;

public class UpimeHelper {
    public static final double STANDARD_WIDTH = 1280;
    private static final UpimeHelper sInstance = new UpimeHelper();
    public double boardScale = 1;
    private int upimeLeft;
    private int upimeTop;
    private int upimeWidth;
    private int upimeHeight;
    private int headHeight;

    public static UpimeHelper getInstance() {
        return sInstance;
    }

    public void setUpimeRect(int left, int top, int width, int height) {
        upimeLeft = left;
        upimeTop = top;
        upimeWidth = width;
        upimeHeight = height;
        boardScale = width > 0 ? width / STANDARD_WIDTH : 1;
    }

    public void setHeadHeight(int headHeight) {
        this.headHeight = headHeight;
    }

    public int getUpimeLeft() {
        return upimeLeft;
    }

    public int getUpimeTop() {
        return upimeTop;
    }

    public int getUpimeWidth() {
        return upimeWidth;
    }

    public int getUpimeHeight() {
        return upimeHeight;
    }

    /** The tiles' width over height (16:9). */
    public double standardRatio() {
        return 16.0 / 9.0;
    }

    /** The board's height in pixels, which a tile covering the board takes. */
    public int getStandardBoardHeight() {
        return upimeHeight;
    }

    public boolean supportVideoMark() {
        return Globals.INSTANCE.supportVideoMark();
    }

    public int getHeadHeight() {
        return headHeight;
    }
}
