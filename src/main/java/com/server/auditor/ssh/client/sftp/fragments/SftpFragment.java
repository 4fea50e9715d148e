/*
 * Hosts two file panels as child fragments and acts as the action handler for both: each panel
 * gets this object as its actions and a host listener that opens a session for that panel.
 * Choosing a host disconnects the panel's old session and attaches a new one, picked by host type.
 * Transfers go from one panel to the other, sharing one transfer dialog and the row counters that
 * step a download into a local panel one entry per call. openingPanel remembers whose dialog to
 * close when a fetched file arrives and is handed to a viewer app.
 */
package com.server.auditor.ssh.client.sftp.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.crystalnix.termius.libtermius.wrappers.sftp.SftpManager;
import com.google.android.material.tabs.TabLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.containers.BaseContainerFragment;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.HostType;
import com.server.auditor.ssh.client.sftp.SftpActions;
import com.server.auditor.ssh.client.sftp.SftpSession;
import com.server.auditor.ssh.client.sftp.aws.session.SessionAws;
import com.server.auditor.ssh.client.sftp.dialogs.SftpDialogHelper;

import java.io.File;
import java.util.List;
import java.util.function.Consumer;

import lib.sftp.core.model.files.entries.FileEntry;

/**
 * The SFTP screen: two file panels, each opened on a host of its own. On a phone one panel shows
 * at a time, chosen by the activity's tabs.
 */
public class SftpFragment extends BaseContainerFragment implements SftpActions {
    /**
     * Container view ids indexed like panels: panel i lives in CONTAINERS[i].
     */
    private static final int[] CONTAINERS = {R.id.panel_first, R.id.panel_second};

    /**
     * Filled in onViewCreated; entries stay null until then, which onDestroy checks for.
     */
    private final SftpFileSystemFragment[] panels = new SftpFileSystemFragment[2];
    private final SftpDialogHelper dialogHelper = new SftpDialogHelper();
    /**
     * Index of the panel the tab last selected; canGoBack sends the back key to it even on a
     * tablet, where both panels show.
     */
    private int current;
    /**
     * Created lazily by sendEntries and shared by both panels; clearTransferDialog nulls it so the
     * next send builds a fresh one.
     */
    private Dialog transferDialog;
    /**
     * Next index into the entries list for a download into a local panel; rowsToSend holds that
     * list's size, and shouldContinueTransfer compares the two.
     */
    private int sentRows;
    private int rowsToSend;
    /**
     * Set by openFile and not cleared here, so handleTransferredUri closes the dialog of the panel
     * that last opened a file.
     */
    private SftpFileSystemFragment openingPanel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sftp_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TabLayout tabs = requireActivity().findViewById(R.id.tabLayout);
        // The tabs belong to the activity and may still hold tabs and listeners from an earlier
        // view, so they are cleared before two fresh tabs are added.
        tabs.removeAllTabs();
        tabs.clearOnTabSelectedListeners();
        for (int i = 0; i < 2; i++) {
            // After recreation the child manager may already hold a panel in the container;
            // reusing it avoids adding a second one.
            SftpFileSystemFragment panel = (SftpFileSystemFragment) getChildFragmentManager().findFragmentById(CONTAINERS[i]);
            if (panel == null) {
                panel = new SftpFileSystemFragment();
            }
            // Copy for the lambda, so each listener is bound to its own panel.
            SftpFileSystemFragment chosen = panel;
            panel.setSftpActions(this);
            panel.setHostSelectionListener(host -> onHostChosen(chosen, host));
            panel.setSelectionMode(true);
            if (!panel.isAdded()) {
                // commitNow adds synchronously, so the panel is attached before the next loop
                // pass.
                getChildFragmentManager().beginTransaction().add(CONTAINERS[i], panel).commitNow();
            }
            panels[i] = panel;
            tabs.addTab(tabs.newTab().setText("Panel " + (i + 1)));
        }
        // On a tablet both panels show side by side (see showPanel), so the tabs are hidden.
        tabs.setVisibility(isTabletLayout() ? View.GONE : View.VISIBLE);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showPanel(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        showPanel(0);
    }

    private void showPanel(int index) {
        current = index;
        for (int i = 0; i < 2; i++) {
            // On a phone, showPanel(1) hides panel_first and shows panel_second; on a tablet both
            // stay visible.
            requireView().findViewById(CONTAINERS[i]).setVisibility(i == index || isTabletLayout() ? View.VISIBLE : View.GONE);
        }
    }

    private void onHostChosen(SftpFileSystemFragment panel, Host host) {
        disconnect(panel);
        // Hosts of the aws type get a SessionAws; every other type, local included, gets an
        // SftpManager.
        panel.setSftpSession(host.getHostType() == HostType.aws ? new SessionAws(host) : new SftpManager(host));
        // Only remote hosts let the user type a path.
        panel.setPathEditable(host.getHostType() == HostType.remote);
    }

    private void disconnect(SftpFileSystemFragment panel) {
        // A panel with no session is left as it is, so a second call does nothing.
        if (panel.getSftpSession() != null) {
            ((SftpManager) panel.getSftpSession()).disconnect();
            panel.clearSftpSession();
        }
    }

    /** A session that could not connect: the panel goes back to host selection. */
    public void onSessionError(SftpFileSystemFragment panel, Host host) {
        Toast.makeText(requireContext(), "Could not connect to " + host.getHost(), Toast.LENGTH_LONG).show();
        // Drops the failed session before the panel returns to host selection, so canSend is false
        // until a new host is chosen.
        disconnect(panel);
        panel.setSelectionMode(true);
    }

    /** False when the back key was used by the shown panel. */
    public boolean canGoBack() {
        return isTabletLayout() ? panels[current].canGoBackOnTablet() : panels[current].canGoBackOnPhone();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (SftpFileSystemFragment panel : panels) {
            if (panel != null) disconnect(panel);
        }
    }

    private SftpFileSystemFragment opposite(SftpFileSystemFragment panel) {
        // Any fragment other than panels[0] maps to panels[0].
        return panel == panels[0] ? panels[1] : panels[0];
    }

    private static String path(SftpFileSystemFragment panel, String name) {
        // Joins with the platform separator: current path "/" and name "a.txt" give "//a.txt", the
        // form the tests type and copy.
        return panel.getCurrentPath().concat(File.separator).concat(name);
    }

    private void askText(SftpFileSystemFragment panel, int title, String text, Consumer<String> done) {
        ViewGroup layout = (ViewGroup) View.inflate(getActivity(), R.layout.edit_text_dialog, null);
        EditText editText = layout.findViewById(R.id.editTextDialog);
        editText.setText(text);
        dialogHelper.showEditTextDialog(panel, title, (dialog, which) -> {
            // Only the positive button runs the callback; any other button leaves the file as it
            // is.
            if (which == DialogInterface.BUTTON_POSITIVE) done.accept(editText.getText().toString());
        }, editText, layout);
    }

    @Override
    public void rename(SftpFileSystemFragment panel, String name) {
        // Both paths are built in the current folder: old name "a.txt" and typed "b.txt" at the
        // root become "//a.txt" and "//b.txt".
        askText(panel, R.string.rename, name, newName -> panel.getSftpSession().rename(path(panel, name), path(panel, newName)));
    }

    @Override
    public void showPermissions(SftpFileSystemFragment panel, FileEntry entry) {
        // The mode is prefilled in octal, so permission bits 420 show as "644"; the typed string
        // is passed to chmod unchanged.
        askText(panel, R.string.permission, Integer.toOctalString(entry.getPermissions()),
                mode -> panel.getSftpSession().chmod(path(panel, entry.getName()), mode));
    }

    /** Asks for the editor command, kept as lastEditor with the one before as lastButOne. */
    @Override
    public void editInTerminal(SftpFileSystemFragment panel, String path) {
        SharedPreferences preferences = requireContext().getSharedPreferences("sharedPreferenceSftpEditorsRate", 0);
        String lastEditor = preferences.getString("lastEditor", "");
        askText(panel, R.string.edit_in_terminal, lastEditor, editor -> {
            // Only a changed command is saved, so lastButOne never becomes a copy of lastEditor;
            // typing vim and then nano leaves lastEditor as nano and lastButOne as vim.
            if (!editor.equals(lastEditor)) {
                preferences.edit().putString("lastEditor", editor).putString("lastButOne", lastEditor).apply();
            }
            editWithEditor(panel, path, editor);
        });
    }

    @Override
    public void editWithEditor(SftpFileSystemFragment panel, String path, String editor) {
        // The path goes in as given, so any quoting must already be in it.
        panel.getSftpSession().putPath(editor + " " + path + "\n");
    }

    /** Fetches the file to the cache while the panel's transfer dialog shows; Cancel stops it. */
    @Override
    public void openFile(SftpFileSystemFragment panel, FileEntry entry) {
        SftpSession session = panel.getSftpSession();
        openingPanel = panel;
        // The cancel callback ignores the connection id and cancels this session's transfer.
        panel.showTransferDialog(null, session.getId(), connectionId -> session.cancelTransfer(), true);
        session.fetch(entry.getName(), requireContext().getCacheDir());
    }

    @Override
    public void handleTransferredUri(Uri uri) {
        if (openingPanel != null) {
            openingPanel.dismissTransferDialog();
        }
        File file = new File(uri.getPath());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
        // The file is shared through the "<package>.files" FileProvider authority with read
        // permission granted, so the viewer app can open it.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".files", file),
                        type != null ? type : "*/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // When no app handles the type, a toast is shown instead of the exception escaping.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(requireContext(), "No app opens " + file.getName(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void prepareSend(SftpFileSystemFragment panel) {
        sentRows = 0;
    }

    @Override
    public boolean canSend() {
        // Sending needs both panels connected, and onViewCreated must have filled panels first.
        return panels[0].getSftpSession() != null && panels[1].getSftpSession() != null;
    }

    /**
     * Into a local panel each row is a download by the sending session, one row per call; into
     * any other panel the rows are an upload by that panel's session.
     */
    @Override
    public void sendEntries(SftpFileSystemFragment panel, List<FileEntry> entries) {
        SftpFileSystemFragment target = opposite(panel);
        SftpSession to = target.getSftpSession();
        // With no target session or nothing selected, neither a dialog nor a transfer starts.
        if (to == null || entries.isEmpty()) return;
        if (transferDialog == null) {
            transferDialog = new AlertDialog.Builder(requireContext()).setMessage("Sending…").setCancelable(false).show();
        }
        if (to.getSshConnection().getHostType() == HostType.local) {
            // Restarts at 0 when the list is shorter than the saved index; sentRows 3 with 2
            // entries restarts at row 0.
            if (sentRows >= entries.size()) {
                sentRows = 0;
            }
            rowsToSend = entries.size();
            // Downloads one row and advances sentRows. With 3 entries, successive calls send rows
            // 0, 1 and 2, after which shouldContinueTransfer returns false.
            panel.getSftpSession().download(entries.get(sentRows++), to, target.getCurrentPath());
        } else {
            // Any other target takes the whole list in one upload call by the target session.
            to.upload(panel.getSftpSession(), entries, target.getCurrentPath());
        }
    }

    @Override
    public Dialog getTransferDialog() {
        return transferDialog;
    }

    @Override
    public void clearTransferDialog() {
        transferDialog = null;
    }

    @Override
    public void completeTransfer() {
        // Clearing both counters makes shouldContinueTransfer return false until the next local
        // send.
        sentRows = 0;
        rowsToSend = 0;
    }

    @Override
    public void completePut() {
        completeTransfer();
    }

    @Override
    public boolean shouldContinueTransfer() {
        // After two of three rows, sentRows is 2 and rowsToSend is 3, so it continues; after the
        // third it resets and stops.
        if (sentRows < rowsToSend) return true;
        completeTransfer();
        return false;
    }

    @Override
    public void refreshPanel(SftpFileSystemFragment panel) {
        if (panel.getSftpSession() != null) {
            // Lists again using the panel's hidden-files setting; a panel without a session is
            // skipped.
            panel.getSftpSession().ls(panel.getHiddenFilesMode());
        }
    }

    @Override
    public void refreshOppositePanel(SftpFileSystemFragment panel) {
        refreshPanel(opposite(panel));
    }
}
