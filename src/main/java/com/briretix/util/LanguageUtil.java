/*
 * Wraps a Context in the app's language. The app ships Chinese texts and their translations;
 * a device set to Chinese keeps Chinese, and any other device language is shown in the language
 * given as the default (BaseActivity passes "en").
 */
package com.briretix.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LanguageUtil {

    public static Context initAppLanguage(Context context, String defaultLanguage) {
        Configuration current = context.getResources().getConfiguration();
        Locale locale = current.getLocales().isEmpty() ? Locale.getDefault() : current.getLocales().get(0);
        if ("zh".equals(locale.getLanguage()) || defaultLanguage == null
                || defaultLanguage.equals(locale.getLanguage())) {
            return context;
        }
        Configuration configuration = new Configuration(current);
        configuration.setLocale(new Locale(defaultLanguage));
        return context.createConfigurationContext(configuration);
    }
}
