/*
 * A single shared instance that reads the app's private "settings" preferences and counts events
 * in them. Each event adds one to an integer stored under its own key.
 */
package com.server.auditor.ssh.client.utils.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.server.auditor.ssh.client.app.App;

public class SettingsManager {
    private static final SettingsManager instance = new SettingsManager();

    /**
     * The instance is created with the class, so every caller gets the same one.
     */
    public static SettingsManager getInstance() {
        return instance;
    }

    public SharedPreferences getPreferences() {
        return App.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public void onConnectionPickerOpened() {
        count("connection_picker_opened");
    }

    public void onContextMenuOpened(SettingsEvents.Screen screen) {
        count("context_menu_opened_" + screen);
    }

    private void count(String key) {
        SharedPreferences preferences = getPreferences();
        // A missing key starts at 0, so the first call stores 1 and the next stores 2.
        preferences.edit().putInt(key, preferences.getInt(key, 0) + 1).apply();
    }
}
