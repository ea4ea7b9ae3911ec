/*
 * Builds a Theme from the app's color and boolean resources and publishes it through the static ct
 * field, which serves as the current theme. Until initTheme or switchToTheme runs, ct is a fresh
 * Theme whose colors are 0 apart from the avatar defaults. initTheme reads every resource first
 * and only then calls switchToTheme, and switching replaces the reference rather than copying
 * values.
 */
package cn.briretix.yxt.commonui.theme;

import android.content.Context;

import cn.briretix.yxt.commonui.R;
import cn.briretix.yxt.util.app.YxtAppUtil;
import cn.briretix.yxt.util.logger.YXTLog;

public class ThemeManager {

    private static final String TAG = ThemeManager.class.getSimpleName();

    /** 当前主题 */
    public static Theme ct = new Theme();

    /**
     * 切换到主题
     */
    public static void switchToTheme(Theme theme) {
        // There is no copy and no null check, so later edits to the passed object show up through
        // ct.
        ct = theme;
    }

    /**
     * 初始化主题
     */
    public static void initTheme() {
        Context context = YxtAppUtil.getContext();
        Theme theme = new Theme();

        theme.primaryColor = context.getColor(R.color.colorBrand);
        theme.primaryLightColor = context.getColor(R.color.primaryLightColor);

        theme.tagColorSimilar = context.getColor(R.color.tagColorSimilar);
        theme.tagColorSimilarLighter = context.getColor(R.color.tagColorSimilarLighter);
        theme.tagColorContrast = context.getColor(R.color.tagColorContrast);

        theme.titleColor = context.getColor(R.color.themeTitleColor);
        theme.textColor = context.getColor(R.color.themeTextColor);
        theme.subtextColor = context.getColor(R.color.themeSubtextColor);
        theme.tipsColor = context.getColor(R.color.themeTipsColor);

        theme.listTextColor = context.getColor(R.color.listTextColor);
        // The selected list text and background reuse the primary colors, so changing colorBrand
        // or primaryLightColor also changes them.
        theme.listTextColorSelected = theme.primaryColor;
        theme.listBg = context.getColor(R.color.listBg);
        theme.listBgSelected = theme.primaryLightColor;
        theme.navBgColor = context.getColor(R.color.navBgColor);

        theme.navTabTextColor = context.getColor(R.color.navTabTextColor);
        theme.navTabTextColorSelected = context.getColor(R.color.navTabTextColorSelected);

        theme.circleAvatarBg = context.getColor(R.color.circleAvatarBg);
        theme.circleAvatarBorder = context.getColor(R.color.circleAvatarBorder);
        theme.circleAvatarBorderSelected = context.getColor(R.color.circleAvatarBorderSelected);

        theme.homeTopLogoHidden = context.getResources().getBoolean(R.bool.homeTopLogoHidden);
        // The theme is fully filled before it becomes current, so ct never holds one with these
        // fields still unset from this call.
        switchToTheme(theme);
        YXTLog.i(TAG, "load theme primary=" + Integer.toHexString(theme.primaryColor) +
                " navBg=" + Integer.toHexString(theme.navBgColor));
    }

}
