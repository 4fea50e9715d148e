/*
 * Eager singleton whose getPreferences() opens the private preferences file named after the
 * package plus _preferences, so it works only after App.onCreate.
 */
package com.server.auditor.ssh.client.app;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    private static final AppPreferences instance = new AppPreferences();

    public static AppPreferences getInstance() {
        return instance;
    }

    public SharedPreferences getPreferences() {
        App app = App.getInstance();
        return app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
