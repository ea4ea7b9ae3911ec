/*
 * The organisation's menu configuration for the signed-in session: the names it gives to the
 * app's modules (per language) and the H5 links it adds. Cleared at logout.
 */
package cn.briretix.yxt.http.global;

import java.util.HashMap;
import java.util.Map;

public class Menu {

    private static Menu sCurrentMenu;
    private static Map<String, String> sH5Links;

    /** Module key -> (language -> name). */
    public Map<String, Map<String, String>> texts = new HashMap<>();

    /** The session's menu; an empty one when none was loaded. */
    public static Menu getCurrentMenu() {
        if (sCurrentMenu == null) {
            sCurrentMenu = new Menu();
        }
        return sCurrentMenu;
    }

    public static void setCurrentMenu(Menu menu) {
        sCurrentMenu = menu;
    }

    public static Map<String, String> getH5Links() {
        return sH5Links;
    }

    public static void setH5Links(Map<String, String> links) {
        sH5Links = links;
    }

    /** The organisation's name for module key in language; null keeps the app's own. */
    public String getMenuText(String key, String language) {
        Map<String, String> names = texts.get(key);
        return names == null ? null : names.get(language);
    }
}
