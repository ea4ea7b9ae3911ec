/*
 * The organisation's own names for the app's menu entries, by menu key ("group", "liveclass",
 * "homework", ...) and language. The current menu is set for the logged-in organisation and
 * cleared at logout; without one every entry keeps the app's own name.
 */
package cn.briretix.yxt.http.global;

import java.util.Collections;
import java.util.Map;

public class Menu {

    private static Menu currentMenu;

    /** The organisation's H5 links of the session; cleared at logout. */
    private static java.util.List<String> h5Links;

    /** key -> language -> text. */
    private final Map<String, Map<String, String>> texts;

    public Menu(Map<String, Map<String, String>> texts) {
        this.texts = texts == null ? Collections.emptyMap() : texts;
    }

    public static Menu getCurrentMenu() {
        Menu menu = currentMenu;
        return menu != null ? menu : new Menu(null);
    }

    public static void setCurrentMenu(Menu menu) {
        currentMenu = menu;
    }

    public static void setH5Links(java.util.List<String> links) {
        h5Links = links;
    }

    /** The organisation's text of the entry in the language, null when it has none. */
    public String getMenuText(String key, String language) {
        Map<String, String> byLanguage = texts.get(key);
        return byLanguage == null ? null : byLanguage.get(language);
    }
}
