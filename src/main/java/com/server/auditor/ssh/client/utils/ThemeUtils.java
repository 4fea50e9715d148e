/*
 * Static theming helpers that grey out the titles of disabled menu items and read a colour from a
 * theme attribute.
 */
package com.server.auditor.ssh.client.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;

public final class ThemeUtils {
    public static void tintDisabledItem(MenuItem item) {
        SpannableString title = new SpannableString(item.getTitle());
        // The span covers the whole title, so it overrides any earlier colour on the text.
        title.setSpan(new ForegroundColorSpan(Color.GRAY), 0, title.length(), 0);
        item.setTitle(title);
    }

    public static int getColorFromAttr(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        // Returns the raw data, which for a colour attribute is the ARGB value; an unresolved
        // attribute leaves it at 0.
        return value.data;
    }

    public static void tintMenu(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            // Only disabled items are greyed; enabled ones keep their titles.
            if (!menu.getItem(i).isEnabled()) {
                tintDisabledItem(menu.getItem(i));
            }
        }
    }
}
