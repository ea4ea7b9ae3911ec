/*
 * Plain holder of ARGB color ints and a few flags for the current look. ThemeManager.initTheme
 * fills most fields from resources, and other code reads the result through ThemeManager.ct.
 */
package cn.briretix.yxt.commonui.theme;

public class Theme {
    public int primaryColor;
    public int primaryLightColor;
    public int tagColorSimilar;
    public int tagColorSimilarLighter;
    public int tagColorContrast;
    public int titleColor;
    public int textColor;
    public int subtextColor;
    public int tipsColor;
    public int listTextColor;
    public int listTextColorSelected;
    public int listBg;
    /**
     * initTheme does not load this from its own resource; it copies primaryLightColor into it.
     */
    public int listBgSelected;
    public int navBgColor;

    /** 导航非选中 tab 文字颜色 */
    public int navTabTextColor;
    /** 导航选中 tab 文字/图标颜色 */
    public int navTabTextColorSelected;
    public int dividerColor;
    /** 圆头像\圆角矩形头像无背景时的背景色*/
    public int circleAvatarBg = 0xFF2AA6C6;
    /** 圆头像边框色*/
    public int circleAvatarBorder = 0xFF004D47;
    /** 圆头像用户选择时边框色*/
    public int circleAvatarBorderSelected = 0xFFFFFFFF;

    /** 导航栏模拟海拔阴影效果 */
    public int navElevation = 0;

    /**
     * 是否隐藏首页头部 LOGO
     */
    public boolean homeTopLogoHidden;

    public int viewBgColor;

    /**
     * Defaults to 1, and initTheme never assigns it, so a theme built there keeps 1.
     */
    public int showGuidePageCounts = 1;
}
