/*
 * Keeps a panel header's text in step with it, showing the localized count while rows are selected
 * and the stored path otherwise. The action popup reads the file adapter's selection count when it
 * opens and offers a leading slice of ACTIONS based on that count, each item's id being its index
 * there and -1 being the hidden-files toggle. A picked item is forwarded to the
 * FileActionsListener, and New folder also asks the session for its path, so a file adapter and a
 * session have to be set before the menu button is used.
 */
package com.server.auditor.ssh.client.sftp.adapters;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.fragments.hostngroups.picker.HostPicker;
import com.server.auditor.ssh.client.sftp.FileActionsListener;
import com.server.auditor.ssh.client.sftp.SftpSession;

import lib.sftp.core.model.files.entries.FileEntry;
import lib.sftp.core.model.files.options.HiddenFilesMode;

/**
 * The panel's header: the folder, or the count of selected rows, and a button with the file
 * actions.
 */
public class PathHeaderAdapter {
    /**
     * The order matters: the menu shows the first 1, 3 or all 8 of these, and each item's id is
     * its index, which the click switch maps back to an action.
     */
    private static final String[] ACTIONS = {"New folder", "Delete", "Send", "Permissions", "Edit",
            "Copy name", "Put path", "Script path"};

    private final Activity activity;
    private final TextView text;
    private final FileActionsListener listener;
    private SftpSession session;
    private FileListAdapter fileAdapter;
    /**
     * Empty until setPath runs; shown whenever nothing is selected.
     */
    private String path = "";
    private int selectedCount;

    public PathHeaderAdapter(Activity activity, ViewGroup header, HostPicker hostPicker, FileActionsListener listener,
                             SftpSession session) {
        this.activity = activity;
        this.listener = listener;
        this.session = session;
        text = header.findViewById(R.id.header_text);
        // The popup is anchored on the header's action button.
        header.findViewById(R.id.buttonActionMenuHeader).setOnClickListener(this::showActions);
    }

    public void setFileAdapter(FileListAdapter fileAdapter) {
        this.fileAdapter = fileAdapter;
    }

    public void setSession(SftpSession session) {
        this.session = session;
    }

    public void setPath(String path) {
        this.path = path;
        show();
    }

    public void updatePath(String current, String home) {
        // A current path of /home/me with home /home/me shows as ~, while any other path is shown
        // in full.
        setPath(current.equals(home) ? "~" : current);
    }

    public void refresh() {
        // Without a file adapter the last count is kept and only the text is redrawn.
        if (fileAdapter != null) {
            selectedCount = fileAdapter.getSelectedCount();
        }
        show();
    }

    public void onActionModeFinished() {
        // Setting the count to 0 brings the path back into the header.
        setSelectedCount(0);
    }

    public void setSelectedCount(int count) {
        selectedCount = count;
        show();
    }

    private void show() {
        // A positive count wins over the path, and d_selected is formatted with the count.
        text.setText(selectedCount > 0 ? activity.getString(R.string.d_selected, selectedCount) : path);
    }

    private void showActions(View anchor) {
        PopupMenu popup = new PopupMenu(activity, anchor);
        Menu menu = popup.getMenu();
        SharedPreferences preferences = AppPreferences.getInstance().getPreferences();
        // Defaults to true, so with no stored setting the first item offers to hide hidden files.
        boolean showHidden = preferences.getBoolean("show_hidden_settings", true);
        menu.add(0, -1, 0, showHidden ? "Hide hidden files" : "Show hidden files");
        int count = fileAdapter.getSelectedCount();
        // No selection offers only New folder, one selected row offers all eight actions, and two
        // or more offer New folder, Delete and Send, so 2 selected rows give ids 0 to 2.
        int actions = count == 0 ? 1 : count == 1 ? ACTIONS.length : 3;
        for (int i = 0; i < actions; i++) {
            menu.add(0, i, 0, ACTIONS[i]);
        }
        popup.setOnMenuItemClickListener(item -> {
            // entry is the lowest selected row, or null with none; ids 5 to 7, which use it,
            // appear only with exactly one selection.
            FileEntry entry = count > 0 ? fileAdapter.getItem(fileAdapter.getSelectedPositions().get(0)) : null;
            switch (item.getItemId()) {
                case -1:
                    // The stored flag is flipped, and the listener gets the matching mode:
                    // Abc_hide when files were shown, Abc_show when they were hidden.
                    preferences.edit().putBoolean("show_hidden_settings", !showHidden).apply();
                    listener.onHiddenFilesModeChanged(showHidden ? HiddenFilesMode.Abc_hide : HiddenFilesMode.Abc_show);
                    break;
                case 0:
                    // The folder comes from the session when the item is clicked, not from the
                    // header text.
                    listener.onNewFolderClicked(session.getChannelPath());
                    break;
                case 1:
                    listener.onDeleteClicked();
                    break;
                case 2:
                    listener.onSendClicked();
                    break;
                case 3:
                    listener.onPermissionsClicked();
                    break;
                case 4:
                    listener.onEditClicked();
                    break;
                case 5:
                    listener.onCopyName(entry);
                    break;
                case 6:
                    listener.onPutPathClicked(entry.getName());
                    break;
                // Id 7, Script path, is the only id left for default to handle.
                default:
                    listener.onScriptPathClicked(entry.getName());
            }
            return true;
        });
        popup.show();
    }
}
