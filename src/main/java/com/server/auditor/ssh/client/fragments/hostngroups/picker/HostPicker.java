/*
 * Binds a title and an icon view inside a clickable root; a tap adds a HostsScreen to the given
 * container. When a host is chosen, the screen is removed and the title and icon are updated from
 * the host's address and os. The host is then passed to the listener given at construction. The
 * fixed tag is how closeIfOpen finds the screen again.
 */
package com.server.auditor.ssh.client.fragments.hostngroups.picker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.HostsScreen;
import com.server.auditor.ssh.client.fragments.hostngroups.picker.listeners.HostSelectionListener;
import com.server.auditor.ssh.client.icons.OsIcon;

/** Shows a panel's host; a tap opens HostsScreen in the container to choose another. */
public class HostPicker {
    private static final String TAG = "HostsScreen";

    private final Context context;
    private final FragmentManager fragmentManager;
    private final int containerId;
    private final HostsScreen.Mode mode;
    private final HostSelectionListener listener;
    private TextView title;
    private ImageView icon;

    public HostPicker(Context context, FragmentManager fragmentManager, int containerId, HostsScreen.Mode mode,
                      HostSelectionListener listener) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        this.mode = mode;
        this.listener = listener;
    }

    /**
     * Must run before setTitle or setIcon, because those views are looked up here.
     */
    public void attach(View root) {
        title = root.findViewById(R.id.host_picker_title);
        icon = root.findViewById(R.id.host_picker_icon);
        root.setOnClickListener(v -> open());
    }

    private void open() {
        HostsScreen screen = HostsScreen.newInstance(mode);
        screen.setHostSelectionListener(host -> {
            closeIfOpen();
            setTitle(host.getHost());
            // OsIcon.of falls back to UNKNOWN for an os it does not name.
            setIcon(OsIcon.of(host.getOsModelType()).getDrawable(context));
            listener.onHostChosen(host);
        });
        // commitNow adds the screen at once, so findFragmentByTag can find it straight away.
        fragmentManager.beginTransaction().add(containerId, screen, TAG).commitNow();
    }

    /**
     * Returns true only when a screen with the tag was found and removed.
     */
    public boolean closeIfOpen() {
        Fragment screen = fragmentManager.findFragmentByTag(TAG);
        if (screen == null) return false;
        fragmentManager.beginTransaction().remove(screen).commitNow();
        return true;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setIcon(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }
}
