/*
 * Maps an os string to a drawable resource, with UNKNOWN as the fallback.
 */
package com.server.auditor.ssh.client.icons;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.R;

public enum OsIcon {
    UNKNOWN(R.drawable.os_unknown),
    LINUX(R.drawable.os_linux);

    private final int drawable;

    OsIcon(int drawable) {
        this.drawable = drawable;
    }

    /**
     * Compares constant names ignoring case: linux or LINUX gives LINUX, while null or any other
     * text gives UNKNOWN.
     */
    public static OsIcon of(String os) {
        for (OsIcon icon : values()) {
            if (icon.name().equalsIgnoreCase(os)) return icon;
        }
        return UNKNOWN;
    }

    public Drawable getDrawable(Context context) {
        return ContextCompat.getDrawable(context, drawable);
    }
}
