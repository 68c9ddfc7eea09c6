/*
 * Keeps the app's language choice in step across the UI and the resources. One method styles a
 * pair of radio buttons to show the current language. Another reads the stored language, falling
 * back to the device locale when nothing is stored. A third switches the process default locale
 * and the given Resources to a language code.
 */
package com.cytera.barcode.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.widget.RadioButton;

import com.cytera.barcode.R;

import java.util.Locale;

public class LanguageSetting {
    public static void changeLanguage(RadioButton leftRb, RadioButton rightRb, String language, Resources resources) {
        // Only the exact code "en" selects the right button with its selected shape and white
        // text; any other code, including the device's own, selects the left one instead.
        if (language.equals("en")) {
            leftRb.setBackground(resources.getDrawable(R.drawable.rd_left_normal_shape));
            leftRb.setTextColor(resources.getColor(R.color.blue));
            rightRb.setBackground(resources.getDrawable(R.drawable.rd_right_select_shape));
            rightRb.setTextColor(resources.getColor(R.color.white));
            rightRb.setChecked(true);
            leftRb.setChecked(false);
        } else {
            rightRb.setTextColor(resources.getColor(R.color.blue));
            rightRb.setBackground(resources.getDrawable(R.drawable.rd_right_normal_shape));
            leftRb.setBackground(resources.getDrawable(R.drawable.rd_left_select_shape));
            leftRb.setTextColor(resources.getColor(R.color.white));
            leftRb.setChecked(true);
            rightRb.setChecked(false);
        }
    }

    public static String getLanguage(Context context) {
        String language = DMLDBHelper.getData("language", context);
        // An empty stored value means no choice was saved, so the language part of the current
        // configuration locale is used instead.
        if (language.isEmpty()) {
            Configuration configuration = context.getResources().getConfiguration();
            language = configuration.locale.getLanguage();
        }
        return language;
    }

    public static void changeLanguage(String language, Resources resources) {
        Locale myLocale = new Locale(language);
        // the screens' getResources() reset the configuration to defaults, whose locale is the default one
        Locale.setDefault(myLocale);
        // updateConfiguration needs display metrics, so the resources' current metrics are passed
        // back unchanged and only the locale is altered.
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        conf.locale = myLocale;
        resources.updateConfiguration(conf, dm);
    }
}
