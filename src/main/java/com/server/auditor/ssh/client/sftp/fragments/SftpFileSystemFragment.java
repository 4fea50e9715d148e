/*
 * Drives one file panel of the SFTP screen, which either shows a host-selection list or the
 * listing of the current session's working directory. Navigation is asynchronous: a tap or path
 * entry asks the session for its real path or a cd, and CallbackListener answers with results that
 * lead to an ls and finally to setEntries. The fields currentPath, pendingPath, homePath and
 * hiddenFilesMode are shared between the UI handlers and those callbacks, and entries is the same
 * list the file adapter renders. onCreateView has to build the views and adapters before
 * setSftpSession starts the home-path request. setSftpActions also has to be called before any
 * file action or action-mode menu is used.
 */
package com.server.auditor.ssh.client.sftp.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.StandaloneActionMode;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.services.s3.model.StorageClass;
import com.crystalnix.termius.libtermius.wrappers.sftp.OnLibTermiusSftpSessionActionListener;
import com.crystalnix.termius.libtermius.wrappers.sftp.SftpManager;
import com.google.android.material.tabs.TabLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.fragments.containers.BaseContainerFragment;
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout;
import com.server.auditor.ssh.client.fragments.hostngroups.AwsStorageItem;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem;
import com.server.auditor.ssh.client.fragments.hostngroups.HostItem;
import com.server.auditor.ssh.client.fragments.hostngroups.HostsListItem;
import com.server.auditor.ssh.client.fragments.hostngroups.HostsScreen;
import com.server.auditor.ssh.client.fragments.hostngroups.ItemClickListener;
import com.server.auditor.ssh.client.fragments.hostngroups.LocalStorageItem;
import com.server.auditor.ssh.client.fragments.hostngroups.NewHostItem;
import com.server.auditor.ssh.client.fragments.hostngroups.SelectableViewHolder;
import com.server.auditor.ssh.client.fragments.hostngroups.picker.HostPicker;
import com.server.auditor.ssh.client.fragments.hostngroups.picker.listeners.HostSelectionListener;
import com.server.auditor.ssh.client.fragments.snippets.ConnectionItemsView;
import com.server.auditor.ssh.client.icons.OsIcon;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.breadcrumbs.BreadcrumbItem;
import com.server.auditor.ssh.client.models.connections.HostType;
import com.server.auditor.ssh.client.navigation.sftp.HostsAdapter;
import com.server.auditor.ssh.client.navigation.sftp.HostsNavigator;
import com.server.auditor.ssh.client.sftp.FileActionsListener;
import com.server.auditor.ssh.client.sftp.OnPathEnteredListener;
import com.server.auditor.ssh.client.sftp.PathBar;
import com.server.auditor.ssh.client.sftp.SftpActions;
import com.server.auditor.ssh.client.sftp.SftpConnectionPickerActivity;
import com.server.auditor.ssh.client.sftp.SftpSession;
import com.server.auditor.ssh.client.sftp.adapters.FileListAdapter;
import com.server.auditor.ssh.client.sftp.adapters.PathHeaderAdapter;
import com.server.auditor.ssh.client.sftp.aws.session.SessionAws;
import com.server.auditor.ssh.client.sftp.dialogs.SftpDialogHelper;
import com.server.auditor.ssh.client.sftp.dialogs.SftpProgressDialog;
import com.server.auditor.ssh.client.ssh.terminal.list.decorations.DividerDecoration;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.dialogs.DialogBuilder;
import com.server.auditor.ssh.client.utils.settings.SettingsEvents;
import com.server.auditor.ssh.client.utils.settings.SettingsManager;
import com.server.auditor.ssh.client.widget.SwipeRefreshStyle;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lib.sftp.core.model.files.entries.FileEntry;
import lib.sftp.core.model.files.options.HiddenFilesMode;

/**
 * Implements four roles. It is the contextual action-mode callback for the file list and the
 * ItemClickListener for both the file list and the hosts list. It also receives paths typed into
 * the path bar and takes the HostsNavigator callbacks that fill the hosts list.
 */
public class SftpFileSystemFragment extends BaseContainerFragment implements ActionMode.Callback, ItemClickListener, OnPathEnteredListener, HostsNavigator.Callback {
    private ImageView actionMenuButton;
    private View bottomPathLayout;
    private PathBar pathView;
    private RecyclerView fileList;
    private MultiSwipeRefreshLayout swipeRefreshLayout;
    /**
     * Passed to FileListAdapter in initRecyclerView, so setEntries clears and refills this one
     * instance in place. Assigning a new list here would leave the adapter showing the old one.
     */
    private List<FileEntry> entries = new ArrayList<>();
    private SftpSession sftpSession;
    private ConnectionItemsView connectionItemsView;
    private PathHeaderAdapter pathAdapter;
    private FileListAdapter fileAdapter;
    private ActionMode actionMode;

    /**
     * Updated only when onGetPathRequestFinished reports a non-null path. It is the base for every
     * path built from a file name, for example "/srv" + separator + "run.sh".
     */
    private String currentPath = "";
    /**
     * The starting value is replaced by loadHiddenSettings in onCreateView and by
     * setHiddenFilesMode. It is passed to every ls call.
     */
    private HiddenFilesMode hiddenFilesMode = HiddenFilesMode.Abc_show;

    /**
     * Set by onGetHomePathRequestFinished, then used to seed the session history and to render the
     * path header.
     */
    private String homePath;
    /**
     * Name of an entry to cd into, relative to the path that the next onGetPathRequestFinished
     * reports. Taps on directories set it to the entry name, going up sets it to "..", and that
     * callback sets it back to null before the cd.
     */
    private String pendingPath;

    /**
     * When false, the script-path and put-path menu items stay hidden even with a single entry
     * selected.
     */
    private boolean pathEditable;
    /**
     * True from onCreateActionMode until onDestroyActionMode. While it is set, taps toggle
     * selection instead of opening entries.
     */
    private boolean inActionMode;
    /**
     * Set by the long click that starts the action mode, so that the same click cannot finish the
     * new mode when the selection count reads zero. It is reset on the next toggle.
     */
    private boolean multiSelectStarted;
    private SftpActions sftpActions;

    /**
     * Shared by navigation, mkdir and delete. Each path that dismisses it also makes
     * actionMenuButton visible again.
     */
    private final SftpProgressDialog progressDialog = new SftpProgressDialog();

    /**
     * Entries most recently handed to sendEntries. onGetRequestFinished passes them to sendEntries
     * again while shouldContinueTransfer holds, and clears them otherwise.
     */
    private final List<FileEntry> transferList = new ArrayList<>();

    /**
     * A separate dialog instance from progressDialog, driven only by showTransferDialog and
     * dismissTransferDialog.
     */
    private final SftpProgressDialog transferDialog = new SftpProgressDialog();

    private final SftpDialogHelper dialogHelper = new SftpDialogHelper();

    private HostSelectionListener hostSelectionListener;

    /**
     * Set in onActivityResult for request code 457 and reset in onResume.
     */
    private boolean returnedFromPicker = false;
    private ActivityResultLauncher<Intent> activityLauncher;

    /**
     * While true, the host-selection layout replaces the file panel and item clicks go to
     * navigationController instead of the file list.
     */
    private boolean selectionMode = false;

    /**
     * Read from resources in onCreate. When true, onCreateActionMode inflates no menu and
     * onPrepareActionMode stops after setting the title.
     */
    boolean isTablet = false;

    /**
     * Built during field initialization, so App.getInstance() and its repositories must already be
     * available when the fragment is constructed. Its results come back through onHostsLoaded and
     * onHostsUpdated.
     */
    HostsNavigator navigationController =
            new HostsNavigator(
                    App.getInstance().getHostsRepository(),
                    App.getInstance().getGroupsRepository(),
                    App.getInstance().getSshConfigsRepository(),
                    this);
    private RecyclerView hostsList;
    private HostsAdapter hostsAdapter;
    private HostPicker hostPicker;
    private View hostPickerContainer;
    private View topPickerView;
    private View hostSelectionLayout;

    /**
     * The adapter receives the shared entries list and this fragment as its click listener. Item
     * taps therefore come back to onItemClicked and onItemLongClicked.
     */
    private void initRecyclerView(View rootView) {
        fileAdapter = new FileListAdapter(getActivity(), entries, this);
        fileList = rootView.findViewById(R.id.sftp_recyclerView);
        fileList.setAdapter(fileAdapter);
        fileList.addItemDecoration(new DividerDecoration(this.getContext()));
        fileList.setItemAnimator(new DefaultItemAnimator());
        fileList.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Builds the breadcrumb row of the host-selection screen. Each breadcrumb view carries a
     * BreadcrumbItem tag that onConnectionItemClick reads.
     */
    private void initSnippets(View view) {
        connectionItemsView = new ConnectionItemsView(
                getActivity(),
                view.findViewById(R.id.connection_items_list),
                this::onConnectionItemClick,
                App.getInstance().getGroupsRepository()
        );
    }

    /**
     * Only a swipe that starts on the file list triggers the refresh. The spinner is stopped in
     * onLsRequestFinished on a successful listing.
     */
    private void initSwipeRefresh(View rootView) {
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayoutSftp);
        SwipeRefreshStyle.apply(swipeRefreshLayout);
        swipeRefreshLayout.setSwipeableChildren(R.id.sftp_recyclerView);
        swipeRefreshLayout.setOnRefreshListener(this::refreshList);
    }

    /**
     * An id of -1 reloads the root list and selects -1 in the breadcrumbs. Any other id opens that
     * group, and the breadcrumb selection is then updated through onHostsUpdated.
     */
    private void onConnectionItemClick(View view) {
        BreadcrumbItem item = (BreadcrumbItem) view.getTag();
        long id = item.id;
        if (id == -1) {
            navigationController.loadRoot();
            connectionItemsView.select(-1L);
        } else {
            navigationController.openGroup(id);
        }
    }


    /**
     * Does nothing without a session. The new listing arrives through onLsRequestFinished.
     */
    private void refreshList() {
        if (sftpSession != null && hiddenFilesMode != null) {
            sftpSession.ls(hiddenFilesMode);
        }
    }

    /**
     * Positions are resolved to entries through the adapter at confirmation time, so they refer to
     * whatever the adapter holds then. The result arrives at onRmRequestFinished, where an empty
     * error triggers an ls that dismisses the progress dialog.
     */
    private void deleteSelected(List<Integer> entriesPosition, DialogInterface dialogInterface, int i) {
        if (!isAdded()) return;
        progressDialog.showDialog(getChildFragmentManager());
        List<FileEntry> entriesToDelete = new ArrayList<>();

        for (Integer position : entriesPosition) {
            entriesToDelete.add(fileAdapter.getItem(position));
        }

        sftpSession.rm(entriesToDelete);
    }

    private void onHostInfoClick(View v) {
        openConnectionPicker();
    }

    /**
     * The positive button sends the edited text to the session as a path. The negative button
     * hides the soft keyboard before dismissing, because the keyboard was opened for the EditText.
     * Other buttons are ignored.
     */
    private void onEditTextDialogResult(EditText editTextDialog, DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                putPath(editTextDialog.getText().toString());
                dialog.cancel();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editTextDialog.getWindowToken(), 0);
                dialog.dismiss();
                break;
        }
    }

    /**
     * Dereferences sftpSession without a check, so a session must be set.
     */
    private void putPath(String pathFrom) {
        sftpSession.putPath(pathFrom);
    }

    /**
     * The picker launchers below all go through activityLauncher, so their results land in
     * onHostPicked. They differ only in the intent action and extras they set.
     */
    private void openNewHostPicker() {
        Intent intent = new Intent(getActivity(), SftpConnectionPickerActivity.class);
        intent.setAction("newHostFromMainScreen");
        activityLauncher.launch(intent);
    }

    private void openEditHost(Host host) {
        Intent intent = new Intent(getActivity(), SftpConnectionPickerActivity.class);
        intent.setAction("editHostFromMainScreen");
        intent.putExtra("connection_bundle", host);
        activityLauncher.launch(intent);
    }

    /**
     * Also records the picker opening with SettingsManager. Unlike the other launchers, it sets no
     * action.
     */
    private void openConnectionPicker() {
        SettingsManager.getInstance().onConnectionPickerOpened();
        Intent intent = new Intent(getActivity(), SftpConnectionPickerActivity.class);
        activityLauncher.launch(intent);
    }

    private void openLocalPicker() {
        Intent intent = new Intent(getActivity(), SftpConnectionPickerActivity.class);
        intent.setAction("localFromMainScreen");
        activityLauncher.launch(intent);
    }

    private void openS3Picker() {
        Intent intent = new Intent(getActivity(), SftpConnectionPickerActivity.class);
        intent.setAction("s3FromMainScreen");
        activityLauncher.launch(intent);
    }

    /**
     * This and the following menu helpers skip ids that the menu lacks, so they leave a menu
     * without that item unchanged.
     */
    private void setChangeStorageClassVisible(Menu menu, boolean visible) {
        MenuItem changeStorageClass = menu.findItem(R.id.change_storage_class);
        if (changeStorageClass != null) {
            changeStorageClass.setVisible(visible);
        }
    }

    private void setCopyPathVisible(Menu menu, boolean visible) {
        MenuItem copy = menu.findItem(R.id.copy_path);
        if (copy != null) {
            copy.setVisible(visible);
        }
    }

    private void setEditInTerminalVisible(Menu menu, boolean visible) {
        MenuItem editInTerminal = menu.findItem(R.id.edit_in_terminal);
        if (editInTerminal != null) {
            editInTerminal.setVisible(visible);
        }
    }

    /**
     * The title is built from the stored editor name, for example "vim" gives "Edit with vim".
     */
    private void setEdit1stEditorItem(Menu menu, boolean visible, String editor) {
        MenuItem setupEditor = menu.findItem(R.id.edit_with_1st_editor);
        if (setupEditor != null) {
            setupEditor.setTitle("Edit with " + editor);
            setupEditor.setVisible(visible);
        }
    }

    private void setPermissionVisible(Menu menu, boolean visible) {
        MenuItem permission = menu.findItem(R.id.permission);
        if (permission != null) {
            permission.setVisible(visible);
        }
    }

    private void setPutPathVisible(Menu menu, boolean visible) {
        MenuItem putPath = menu.findItem(R.id.put_path);
        if (putPath != null) {
            putPath.setVisible(visible);
        }
    }

    private void setRenameVisible(Menu menu, boolean visible) {
        MenuItem rename = menu.findItem(R.id.rename);
        if (rename != null) {
            rename.setVisible(visible);
        }
    }

    private void setScriptPathVisible(Menu menu, boolean visible) {
        MenuItem scriptPath = menu.findItem(R.id.script_path);
        if (scriptPath != null) {
            scriptPath.setVisible(visible);
        }
    }

    private void setEdit2ndEditorItem(Menu menu, boolean visible, String editor) {
        MenuItem setupEditor = menu.findItem(R.id.edit_with_2nd_editor);
        if (setupEditor != null) {
            setupEditor.setTitle("Edit with " + editor);
            setupEditor.setVisible(visible);
        }
    }

    /**
     * Only row 0 named ".." counts as the parent entry. A ".." anywhere else is treated as an
     * ordinary item.
     */
    private boolean isParentEntry(int position) {
        return position == 0 && fileAdapter.getItem(position).getName().equals("..");
    }

    /**
     * Hides the file-panel chrome and shows the hosts list. Each call installs a fresh, empty
     * HostsAdapter that is filled once loadRoot reports through onHostsLoaded. hostsList is used
     * without a check, so onCreateView must have run first.
     */
    private void showHostSelection() {
        if (!isAdded()) return;
        if (hostPickerContainer != null) {
            hostPickerContainer.setVisibility(View.GONE);
        }
        if (topPickerView != null) {
            topPickerView.setVisibility(View.GONE);
        }
        if (bottomPathLayout != null) {
            bottomPathLayout.setVisibility(View.GONE);
        }
        if (hostSelectionLayout != null) {
            hostSelectionLayout.setVisibility(View.VISIBLE);
        }
        hostsAdapter = new HostsAdapter(new ArrayList<>(), this);

        hostsList.setLayoutManager(new LinearLayoutManager(requireContext()));
        hostsList.setAdapter(hostsAdapter);

        navigationController.loadRoot();
    }

    /**
     * Pre-fills the dialog with the quoted path. The answer goes through onEditTextDialogResult,
     * so a confirmed, possibly edited text is passed to putPath.
     */
    private void showScriptDialog(String localEntryPath) {
        LinearLayout editTextDialogLayout = (LinearLayout) View.inflate(getActivity(), R.layout.edit_text_dialog, null);
        EditText editTextDialog = editTextDialogLayout.findViewById(R.id.editTextDialog);
        editTextDialog.setText(localEntryPath);
        dialogHelper.showEditTextDialog(
                this,
                R.string.script,
                (dialogInterface, i) -> onEditTextDialogResult(editTextDialog, dialogInterface, i),
                editTextDialog,
                editTextDialogLayout);
    }

    /**
     * Quotes the path for the shell. For example, "/home/a b/it's.txt" becomes
     * "'/home/a b/it'\''s.txt'", so no character of the name is read as shell syntax.
     */
    private String quoteForShell(String path) {
        // Inside single quotes only the quote itself is special. Each ' therefore closes the
        // quoted run, adds an escaped quote and reopens the run.
        return "'" + path.replace("'", "'\\''") + "'";
    }

    /**
     * Reverses the visibility changes of showHostSelection but leaves the hosts adapter and list
     * as they are.
     */
    private void hideHostSelection() {
        if (!isAdded()) return;
        if (hostPickerContainer != null) {
            hostPickerContainer.setVisibility(View.VISIBLE);
        }
        if (topPickerView != null) {
            topPickerView.setVisibility(View.VISIBLE);
        }
        if (bottomPathLayout != null) {
            bottomPathLayout.setVisibility(View.VISIBLE);
        }
        if (hostSelectionLayout != null) {
            hostSelectionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Handed to PathHeaderAdapter as its action entry point. Several of these handlers repeat
     * cases of onActionItemClicked, reading the selection from fileAdapter.
     */
    private FileActionsListener createFileActionsListener() {
        return new FileActionsListener() {
            @Override
            public void onHiddenFilesModeChanged(HiddenFilesMode hiddenFilesMode) {
                // The selection is cleared and the mode finished before the ls, because the new
                // listing can place different entries at the selected positions.
                fileAdapter.clearSelection();
                if (actionMode != null) {
                    actionMode.finish();
                }
                setHiddenFilesMode(hiddenFilesMode);
            }

            @Override
            public void onDeleteClicked() {
                // Positions are captured before clearSelection runs below, so the confirm lambda
                // still has them after the visible selection is gone.
                List<Integer> entriesPosition = fileAdapter.getSelectedPositions();
                dialogHelper.showDeleteDialog(
                        requireContext(),
                        (dialogInterface, i) -> deleteSelected(entriesPosition, dialogInterface, i),
                        entriesPosition.size());
                clearSelection();
            }

            @Override
            public void onNewFolderClicked(String currentPath) {
                // The positive button's listener is replaced once the dialog is shown. An empty
                // name then shows an error and keeps the dialog open instead of letting the
                // default button dismiss it.
                LinearLayout editTextDialogLayout = (LinearLayout) View.inflate(getActivity(), R.layout.edit_text_dialog, null);
                final EditText editTextDialog = editTextDialogLayout.findViewById(R.id.editTextDialog);
                editTextDialog.setHint(R.string.folder_name_hint);
                final AlertDialog newFolderDialog = dialogHelper.createFolderDialog(getActivity(), editTextDialogLayout);
                newFolderDialog.setOnShowListener(dialogInterface -> setupPositiveButton(newFolderDialog, editTextDialog, currentPath));
                newFolderDialog.show();
            }

            private void setupPositiveButton(AlertDialog alertDialog, EditText editTextDialog, String currentPath) {
                Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(editTextDialog.getText())) {
                            editTextDialog.setError(getString(R.string.sftp_error_dialog_empty_folder_name));
                        } else {
                            createFolder(editTextDialog, currentPath);
                            alertDialog.dismiss();
                        }
                    }
                });
            }

            // The folder path is currentPath, the separator and the name, for example "/home/u"
            // and "docs" give "/home/u/docs". mkDir is sent before the isAdded check, so the
            // request still goes out if the fragment was detached. The progress dialog is skipped
            // for local hosts, and the reply comes to onMkDirRequestFinished.
            private void createFolder(EditText editTextDialog, String currentPath) {
                String folderName = getString(R.string.sftp_default_folder_name);
                if (!TextUtils.isEmpty(editTextDialog.getText().toString())) {
                    folderName = editTextDialog.getText().toString();
                }
                sftpSession.mkDir(currentPath.concat(File.separator).concat(folderName));
                if (!isAdded()) return;
                if (sftpSession.getSshConnection() == null
                        || sftpSession.getSshConnection().getHostType() != HostType.local) {
                    progressDialog.showDialog(getChildFragmentManager());
                }
            }

            @Override
            public void onCopyName(FileEntry entity) {
                // Copies only the entry name, not its full path.
                ClipboardManager clipboard =
                        (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied Text", entity.getName());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), R.string.copy_finished, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPermissionsClicked() {
                // Acts only when exactly one entry is selected. It then opens the permissions
                // screen for that entry and clears the selection.
                List<Integer> entriesPosition = fileAdapter.getSelectedPositions();
                FileEntry entry = fileAdapter.getItem(entriesPosition.get(0));
                if (entriesPosition.size() != 1) {
                    return;
                }

                if (entry != null) {
                    sftpActions.showPermissions(SftpFileSystemFragment.this, entry);
                }
                clearSelection();
            }

            @Override
            public void onEditClicked() {
                editFile();
            }

            // The path is built from the current path and the given name and then shell-quoted,
            // for example "/srv" and "run.sh" give "'/srv/run.sh'".
            @Override
            public void onScriptPathClicked(String fileName) {
                String localEntryPath = quoteForShell(currentPath.concat(File.separator).concat(fileName));
                showScriptDialog(localEntryPath);
            }

            @Override
            public void onSendClicked() {
                sendSelected();
            }

            @Override
            public void onPutPathClicked(String fileName) {
                String localEntryPath = quoteForShell(currentPath.concat(File.separator).concat(fileName));
                putPath(localEntryPath);
            }
        };
    }

    /**
     * Each of the three result codes reads its own extra, "selected_remote_host",
     * "selected_local_host" or "selected_aws_host", and forwards the host to
     * hostSelectionListener. Missing data, other codes, a null host or no listener are ignored.
     */
    private void onHostPicked(ActivityResult result) {
        int resultCode = result.getResultCode();
        Intent data = result.getData();

        if (data != null) {
            switch (resultCode) {
                case 1001:
                    Host host = data.getParcelableExtra("selected_remote_host");
                    if (host != null && hostSelectionListener != null) {
                        hostSelectionListener.onHostChosen(host);
                    }
                    break;
                case 1000:
                    Host localHost = data.getParcelableExtra("selected_local_host");
                    if (localHost != null && hostSelectionListener != null) {
                        hostSelectionListener.onHostChosen(localHost);
                    }
                    break;
                case 1002:
                    Host s3Bucket = data.getParcelableExtra("selected_aws_host");
                    if (s3Bucket != null && hostSelectionListener != null) {
                        hostSelectionListener.onHostChosen(s3Bucket);
                    }
                    break;
            }
        }
    }

    /**
     * Edits the first selected entry only, using its shell-quoted full path.
     */
    private void editFile() {
        List<Integer> entriesPosition = fileAdapter.getSelectedPositions();
        String fileName = fileAdapter.getItem(entriesPosition.get(0)).getName();
        String editingFilePath = quoteForShell(currentPath.concat(File.separator).concat(fileName));
        sftpActions.editInTerminal(this, editingFilePath);
        clearSelection();
    }

    /**
     * transferList is filled before sendEntries, so onGetRequestFinished can resend the same
     * entries while the transfer continues.
     */
    private void sendSelected() {
        List<Integer> entriesPosition = fileAdapter.getSelectedPositions();
        List<FileEntry> entriesToSend = new ArrayList<>();
        for (Integer index : entriesPosition) {
            entriesToSend.add(fileAdapter.getItem(index));
        }

        transferList.clear();
        transferList.addAll(entriesToSend);
        sftpActions.sendEntries(this, entriesToSend);
        clearSelection();
    }

    /**
     * Reads the private "mContextView" field of StandaloneActionMode by reflection. It throws if
     * the mode is another type, the field is missing or the parent layout params are not
     * FrameLayout ones, and onCreateActionMode catches and prints such failures. The bar is
     * widened to the toolbar's width and pinned to the top right.
     */
    private void setActionModeWidth(ActionMode actionMode) throws Exception {
        //Size of actionMode appearing on toolbar after clicking on item

        StandaloneActionMode standaloneActionMode = (StandaloneActionMode) actionMode;
        Field contextViewField = StandaloneActionMode.class.getDeclaredField("mContextView");
        contextViewField.setAccessible(true);
        View targetView = (View) contextViewField.get(standaloneActionMode);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) targetView.getLayoutParams();
        layoutParams.width = getActivity().findViewById(R.id.toolbar).getWidth();
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        targetView.setLayoutParams(layoutParams);
    }

    /**
     * An unset "show_hidden_settings" key defaults to true, so hidden files are shown.
     */
    private void loadHiddenSettings() {
        SharedPreferences sharedPrefs = AppPreferences.getInstance().getPreferences();

        if (sharedPrefs.getBoolean("show_hidden_settings", true)) {
            hiddenFilesMode = HiddenFilesMode.Abc_show;
        } else {
            hiddenFilesMode = HiddenFilesMode.Abc_hide;
        }
    }

    /**
     * Always returns two strings, with "" for an unset slot.
     */
    private String[] getLastEditors(Context context) {
        String[] lastEditors = new String[2];
        SharedPreferences prefs = context.getSharedPreferences("sharedPreferenceSftpEditorsRate", Context.MODE_PRIVATE);

        lastEditors[0] = prefs.getString("lastEditor", "");
        lastEditors[1] = prefs.getString("lastButOne", "");

        return lastEditors;
    }

    public HiddenFilesMode getHiddenFilesMode() {
        return hiddenFilesMode;
    }

    /**
     * Relies on hostsAdapter having been created by showHostSelection.
     */
    @Override
    public void onHostsLoaded(ArrayList<HostsListItem> hostAdapterItems) {
        hostsAdapter.setItems(hostAdapterItems);
        hostsAdapter.notifyDataSetChanged();
    }

    /**
     * Only host items of remote type open the edit-host picker. Groups and other items are ignored
     * here.
     */
    @Override
    public void onHostGroupItemClick(HostsListItem item) {
        if (item instanceof HostItem) {
            HostItem hostAdapterItem = (HostItem) item;
            if (hostAdapterItem.getHost().getHostType() == HostType.remote) {
                openEditHost(hostAdapterItem.getHost());
            }
        }
    }

    /**
     * Returns false when there is no picker, when closing an open picker consumed the press, or
     * when a ".." entry started going up. Returns true only when none of these apply.
     */
    public boolean canGoBackOnPhone() {
        if (hostPicker == null) return false;
        if (hostPicker.closeIfOpen()) return false;
        if (goUpIfParentSelectedOnPhone()) return false;
        return true;
    }

    /**
     * Same as the phone variant, except that going up is tried regardless of device type.
     */
    public boolean canGoBackOnTablet() {
        if (hostPicker == null) return false;
        if (hostPicker.closeIfOpen()) return false;
        if (goUpIfParentSelected()) return false;
        return true;
    }

    /**
     * Selection mode hands the click to the navigator. In action mode the click toggles the row,
     * except the parent row, which is only rebound, and an empty selection ends the mode.
     * Otherwise a directory or link starts the path chain. For example, tapping "logs" in "/var"
     * sets pendingPath to "logs", and the reported "/var" leads to cd "/var/logs". A file is
     * opened through sftpActions.
     */
    @Override
    public void onItemClicked(int position, SelectableViewHolder holder) {
        if (selectionMode) {
            navigationController.onItemClick(position);
            return;
        }

        if (inActionMode) {
            multiSelectStarted = false;
            if (!isParentEntry(position)) {
                fileAdapter.toggleSelection(position);
                holder.animateSelection(fileAdapter.isSelected(position), 300);

                if (fileAdapter.getSelectedCount() == 0) {
                    actionMode.finish();
                } else {
                    actionMode.invalidate();
                }
            } else {
                fileAdapter.notifyItemChanged(position);
            }
        } else {
            // A zero animation duration keeps the plain tap from animating selection state while
            // the list is cleared below.
            fileAdapter.setSelectionAnimationDuration(0L);
            FileEntry entry = fileAdapter.getItem(position);

            if (entry.isDirectory() || entry.isLink()) {
                pendingPath = entry.getName();
                progressDialog.showDialog(getChildFragmentManager());
                sftpSession.getRealCurrentPath();
            } else {
                sftpActions.openFile(this, entry);
            }

            pathAdapter.refresh();
            fileAdapter.clearSelection();
            fileAdapter.notifyDataSetChanged();
        }
    }


    /**
     * In selection mode the navigator handles it and the event is consumed. The touch point is not
     * used.
     */
    @Override
    public boolean onItemLongClicked(int position, Point point, SelectableViewHolder holder) {
        if (selectionMode) {
            navigationController.onItemLongClick(position);
            return true;
        }

        fileAdapter.setSelectionAnimationDuration(300L);

        // The first long click starts the support action mode. onCreateActionMode then sets
        // inActionMode, so later long clicks only toggle.
        if (!inActionMode) {
            multiSelectStarted = true;
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
        }

        fileAdapter.toggleSelection(position);
        holder.animateSelection(fileAdapter.isSelected(position), 300);

        // A zero count finishes the mode only when this click did not just start it. Otherwise the
        // menu is re-prepared through invalidate.
        if (fileAdapter.getSelectedCount() == 0 && !multiSelectStarted) {
            actionMode.finish();
        } else {
            actionMode.invalidate();
            multiSelectStarted = false;
        }
        pathAdapter.refresh();

        return true;
    }

    /**
     * Switches the visible layout to match. Entering selection mode also reloads the root hosts
     * list.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (selectionMode) {
            showHostSelection();
        } else {
            hideHostSelection();
        }
    }

    public void setPathEditable(boolean editable) {
        pathEditable = editable;
    }

    /**
     * A null collection yields an empty listing. Before onCreateView the list is only stored, and
     * the adapter later shows it through the shared instance. After resetState, an open action
     * mode with nothing selected is closed so it does not outlive the old rows.
     */
    public void setEntries(Collection<FileEntry> items) {
        entries.clear();
        if (items != null) {
            entries.addAll(items);
        }

        if (fileAdapter != null) {
            fileAdapter.resetState();
            fileList.scrollToPosition(0);
            fileAdapter.setAnimationEnabled(true);
            fileAdapter.notifyDataSetChanged();

            if (fileAdapter.getSelectedCount() == 0 && inActionMode) {
                clearSelection();
            }
        }
    }

    /**
     * Needs to be set before onCreateView, which passes the current listener to the HostPicker it
     * builds.
     */
    public void setHostSelectionListener(HostSelectionListener hostSelectionListener) {
        this.hostSelectionListener = hostSelectionListener;
    }


    /**
     * The typed path goes straight to cd. On success onCdRequestFinished re-reads the real path,
     * then lists.
     */
    @Override
    public void onPathEntered(String path) {
        sftpSession.cd(path);
    }

    /**
     * Receives the library's session callbacks. The startup chain runs requestHomePath, then
     * onGetHomePathRequestFinished, then getRealCurrentPath, then onGetPathRequestFinished, which
     * either cd's into pendingPath or lists, and finally onLsRequestFinished. Only some callbacks
     * hop to the UI thread through runOnUiThread. The transfer, put, get, size, prepared-list
     * and onError callbacks run on whatever thread the library calls them from.
     */
    private final class CallbackListener implements OnLibTermiusSftpSessionActionListener {

        // Session the listener was registered on; transfer calls go to it even if the field changes later
        private final SftpSession session;

        CallbackListener(SftpSession session) {
            this.session = session;
        }

        @Override
        public void onError(int code) {
            // Assumes the parent is an SftpFragment; any other parent makes this cast throw. It
            // reports the connection of the session this listener was created for.
            SftpFragment sftpFragment = (SftpFragment) getParentFragment();
            sftpFragment.onSessionError(SftpFileSystemFragment.this, session.getSshConnection());
        }

        @Override
        public void onGetHomePathRequestFinished(final String path) {
            // Nothing happens if the activity is gone or finishing, so the chain stops there.
            final Activity activity = getActivity();
            if (activity == null || activity.isFinishing())
                return;

            // Seeds the session's history with the home path before asking for the real current
            // path. The following onGetPathRequestFinished then lists the directory.
            activity.runOnUiThread(() -> {
                homePath = path;
                ((SftpManager) sftpSession).initHistory(homePath);
                sftpSession.getChannelPath();
                sftpSession.getRealCurrentPath();
            });
        }

        /**
         * A null path keeps the previous currentPath and header. A pending name is then resolved
         * against "" and becomes "/name".
         */
        @Override
        public void onGetPathRequestFinished(final String path) {
            final Activity activity = getActivity();
            if (activity == null) return;

            activity.runOnUiThread(() -> {
                if (!isAdded()) return;

                if (path != null) {
                    currentPath = path;
                    sftpSession.setCurrentPath(path);
                    pathAdapter.setPath(path);
                }

                // pendingPath is cleared before cd, so the onGetPathRequestFinished that follows a
                // successful cd lists instead of looping. For example "/home/u" with ".." sends cd
                // "/home/u/..".
                if (pendingPath != null) {
                    String folderName = pendingPath;
                    pendingPath = null;
                    String currentPath = path == null ? "" : path;
                    sftpSession.cd(currentPath.concat(File.separator).concat(folderName));
                } else {
                    progressDialog.showDialog(getChildFragmentManager());
                    sftpSession.ls(hiddenFilesMode);
                }
            });
        }

        @Override
        public void onFileTransferred(int id, boolean success) {
            // The transfer is ended and its dialog dismissed only while the dialog is still
            // showing. The panel refresh below runs either way: the opposite panel for most ids,
            // this panel for ids 0 and 7. On failure, the session moves on to the next file for
            // that id.
            if (success) {
                if (sftpActions.getTransferDialog() != null && sftpActions.getTransferDialog().isShowing()) {
                    ((SftpManager) session).endOfTransferring();
                    if (sftpActions.getTransferDialog() != null) {
                        sftpActions.getTransferDialog().dismiss();
                    }
                    sftpActions.clearTransferDialog();
                    sftpActions.completeTransfer();
                }

                if (id != 0 && id != 7) {
                    sftpActions.refreshOppositePanel(SftpFileSystemFragment.this);
                } else {
                    sftpActions.refreshPanel(SftpFileSystemFragment.this);
                }

            } else {
                ((SftpManager) session).transferNextFileFromList(id);
            }
        }

        @Override
        public void onLsRequestFinished(final List<FileEntry> entries, final String error) {
            final Activity activity = getActivity();
            if (activity == null || activity.isFinishing())
                return;

            activity.runOnUiThread(() -> {
                if (!isAdded()) return;
                // Only "LS error: 3" shows a toast, as a permission-denied message. Any error then
                // tries to step back in history. Without history, pendingPath ".." makes the chain
                // cd to the parent and list again.
                if (!TextUtils.isEmpty(error)) {
                    if (error.equals("LS error: 3")) {
                        Toast.makeText(getActivity(), "Permission denied", Toast.LENGTH_LONG).show();
                    }
                    pendingPath = null;
                    if (sftpSession.hasBackwardHistory()) {
                        sftpSession.cdBackward();
                    } else {
                        pendingPath = "..";
                        sftpSession.getRealCurrentPath();
                    }
                } else {
                    // A successful listing replaces the entries, dismisses the progress dialog,
                    // stops the refresh spinner and redraws both path views. The root "/" is shown
                    // as "Root".
                    setEntries(entries);
                    if (progressDialog.isVisible()) {
                        progressDialog.dismiss();
                        actionMenuButton.setVisibility(View.VISIBLE);
                    }

                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    pathAdapter.updatePath(currentPath, homePath);
                    if ("/".equals(currentPath)) {
                        pathView.setPath("Root");
                    } else {

                        pathView.setPath(currentPath);
                    }
                }
            });
        }

        @Override
        public void onCdRequestFinished(final boolean success) {
            final Activity activity = getActivity();
            if (activity == null || activity.isFinishing())
                return;

            activity.runOnUiThread(() -> {
                // A successful cd re-reads the real path, which lists because pendingPath is
                // already null. A failed cd only dismisses the progress dialog and keeps the old
                // listing.
                if (success) {
                    sftpSession.getRealCurrentPath();
                } else if (progressDialog.isVisible() && isAdded()) {
                    progressDialog.dismiss();
                    actionMenuButton.setVisibility(View.VISIBLE);
                }
            });
        }

        /**
         * Deletion ends in handleResult: an empty error relists the directory, anything else is
         * shown in a toast.
         */
        @Override
        public void onRmRequestFinished(final String error, final String path) {
            final Activity activity = getActivity();
            if (activity == null || activity.isFinishing())
                return;

            activity.runOnUiThread(() -> onRequestFinished(error));
        }

        private void onRequestFinished(String errorMessage) {
            handleResult(errorMessage);
        }

        @Override
        public void onPutRequestFinished(final String filePath, final String errorMessage, View.OnClickListener onClickListener) {
            // Here a non-empty filePath, not the message, marks a failure. The dialog's listener
            // is the one the library supplied. An empty path closes the transfer dialog, drops
            // transferList and refreshes this panel.
            if (!TextUtils.isEmpty(filePath)) {
                dialogHelper.showErrorDialog(getActivity(),
                        onClickListener,
                        errorMessage,
                        filePath,
                        SftpDialogHelper.ErrorType.transfer);
            } else {
                if (sftpActions.getTransferDialog() != null) {
                    sftpActions.getTransferDialog().dismiss();
                    sftpActions.clearTransferDialog();
                }
                transferList.clear();
                sftpActions.completePut();
                sftpActions.refreshPanel(SftpFileSystemFragment.this);

            }
        }

        @Override
        public void onGetRequestFinished(final String filePath, final String errorMessage, final View.OnClickListener onClickListener) {
            // On success, resending transferList depends on shouldContinueTransfer. The opposite
            // panel is refreshed in both outcomes.
            if (!TextUtils.isEmpty(errorMessage)) {
                dialogHelper.showErrorDialog(getActivity(), onClickListener, errorMessage, filePath, SftpDialogHelper.ErrorType.transfer);
            } else {
                if (sftpActions.getTransferDialog() != null && sftpActions.getTransferDialog().isShowing()) {
                    sftpActions.getTransferDialog().dismiss();
                    sftpActions.clearTransferDialog();
                }

                if (sftpActions.shouldContinueTransfer()) {
                    sftpActions.sendEntries(SftpFileSystemFragment.this, transferList);
                } else {
                    transferList.clear();
                }
                sftpActions.refreshOppositePanel(SftpFileSystemFragment.this);
            }
        }

        /**
         * The reported path is passed to handleResult as the error value, so an empty one relists
         * and a non-empty one is shown in a toast.
         */
        @Override
        public void onChangeModeRequestFinished(final String path) {
            final Activity activity = getActivity();
            if (activity == null || activity.isFinishing())
                return;

            activity.runOnUiThread(() -> onChangeModeFinished(path));
        }

        @Override
        public void onRmDirRequestFinished(final String path, final String error, final View.OnClickListener onClickListener) {
            final FragmentActivity activity = getActivity();
            if (activity == null || activity.isFinishing())
                return;

            activity.runOnUiThread(() -> onRmDirFinished(error, activity, onClickListener, path));

        }

        /**
         * An empty error relists through handleResult. Otherwise an error dialog of the remove
         * type is shown with the library's listener.
         */
        private void onRmDirFinished(String error, FragmentActivity activity, View.OnClickListener onClickListener, String path) {
            if (TextUtils.isEmpty(error)) {
                handleResult(error);
            } else {
                dialogHelper.showErrorDialog(activity, onClickListener, error, path, SftpDialogHelper.ErrorType.remove);
            }
        }

        @Override
        public void onMkDirRequestFinished(final String error) {
            final Activity activity = getActivity();
            if (activity == null || activity.isFinishing())
                return;

            activity.runOnUiThread(() -> onRequestFinished(error));
        }

        /**
         * Runs on the library's thread and forwards the size straight back to the same session to
         * prepare the upload list.
         */
        @Override
        public void onRequestSizeExecuted(int id, final boolean isList, final String currentPath, final long size) {
            ((SftpManager) session).preparePutList(id, isList, currentPath, size);
        }

        @Override
        public void onFilesListPrepared(final int id, final boolean isEncrypted, final boolean isList, final String currentPath, final List<FileEntry> fileList) {
            // Prepared entries are dropped for an encrypted source and otherwise transferred with
            // the same id and path.
            if (isEncrypted) {
                ((SftpManager) session).removePreparedEntries(fileList);
            } else {
                ((SftpManager) session).transferEntries(id, currentPath, fileList);
            }
        }

        @Override
        public void showErrorMessage(String errorMessage) {
            final Activity activity = getActivity();
            if (activity == null || activity.isFinishing())
                return;

            // A plain dialog showing the message with only a close button.
            activity.runOnUiThread(() -> {
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                DialogBuilder alertBuilder = new DialogBuilder(dialog);
                alertBuilder
                        .setMessageText(errorMessage)
                        .setNegativeButton(R.string.close, null)
                        .create()
                        .show();
            });
        }

        @Override
        public void onRenameRequestFinished(final String error) {
            final Activity activity = getActivity();
            if (activity == null || activity.isFinishing())
                return;

            activity.runOnUiThread(() -> onRenameFinished(error));
        }

        private void onRenameFinished(String error) {
            handleResult(error);
        }

        @Override
        public void onTransferredUriReady(Uri uri) {
            sftpActions.handleTransferredUri(uri);
        }

        /**
         * An empty error relists, and the progress dialog closes when that listing arrives. A
         * non-empty error is toasted and closes the progress dialog at once.
         */
        private void handleResult(String error) {
            if (TextUtils.isEmpty(error)) {
                sftpSession.ls(hiddenFilesMode);
            } else {
                Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                if (progressDialog.isVisible() && isAdded()) {
                    progressDialog.dismiss();
                    actionMenuButton.setVisibility(View.VISIBLE);
                }
            }
        }

        private void onChangeModeFinished(String path) {
            handleResult(path);
        }
    }

    /**
     * Remote host items select the host through the navigator, which answers with onHostSelected.
     * Group items open the group. Local-storage, S3 and new-host items launch the matching picker.
     * Other types are ignored.
     */
    @Override
    public void onHostGroupItemSelected(HostsListItem item) {
        if (item instanceof HostItem) {
            HostItem hostAdapterItem = (HostItem) item;
            if (hostAdapterItem.getHost().getHostType() == HostType.remote) {
                navigationController.selectHost(hostAdapterItem.getHost().getId());
            }
            return;
        }

        if (item instanceof GroupItem) {
            long id = ((GroupItem) item).getGroup().getIdInDatabase();
            navigationController.openGroup(id);
            return;
        }

        if (item instanceof LocalStorageItem) {
            openLocalPicker();
            return;
        }

        if (item instanceof AwsStorageItem) {
            openS3Picker();
            return;
        }

        if (item instanceof NewHostItem) {
            openNewHostPicker();
            return;
        }
    }

    /**
     * The mode is kept even without a session, and the next ls uses it.
     */
    public void setHiddenFilesMode(HiddenFilesMode hiddenFilesMode) {
        this.hiddenFilesMode = hiddenFilesMode;
        if (sftpSession != null) {
            sftpSession.ls(hiddenFilesMode);
        }
    }

    /**
     * Without a listener nothing changes, and the layout stays in selection mode. Otherwise the
     * listener is told first, then the file panel returns and the picker shows the host's name and
     * OS icon.
     */
    @Override
    public void onHostSelected(Host host) {
        if (hostSelectionListener == null) return;
        hostSelectionListener.onHostChosen(host);
        setSelectionMode(false);
        hostPicker.setTitle(host.getHost());
        hostPicker.setIcon(OsIcon.of(host.getOsModelType()).getDrawable(requireContext()));
    }

    public void dismissTransferDialog() {
        // Skipped when detached, because showing and dismissing go through the child fragment
        // manager.
        if (!isAdded()) return;
        if (transferDialog.isVisible()) {
            transferDialog.dismiss();
        }
    }

    /**
     * Also moves the breadcrumb selection to the id the navigator reports.
     */
    @Override
    public void onHostsUpdated(ArrayList<HostsListItem> hostAdapterItems, Long selectedHostId) {
        connectionItemsView.select(selectedHostId);
        hostsAdapter.setItems(hostAdapterItems);
        hostsAdapter.notifyDataSetChanged();
    }

    /**
     * refreshList and setHiddenFilesMode then skip their ls. Most other handlers use the session
     * without a check.
     */
    public void clearSftpSession() {
        sftpSession = null;
    }

    /**
     * Leaves selection mode first, then binds a new CallbackListener to this session. The first
     * call builds the path header and needs the view, and without it the method returns before
     * requestHomePath. Later calls rebind the header and blank the path bar. requestHomePath
     * starts the chain that ends in the first listing.
     */
    public void setSftpSession(SftpSession session) {
        setSelectionMode(false);
        sftpSession = session;

        ((SftpManager) sftpSession).setLibTermiusSftpActionListener(new CallbackListener(sftpSession));


        if (pathAdapter == null) {
            if (getView() == null) return;
            actionMenuButton = getView().findViewById(R.id.buttonActionMenuHeader);
            // The header container is the grandparent of the action-menu button.
            pathAdapter = new PathHeaderAdapter(getActivity(), (ViewGroup) actionMenuButton.getParent().getParent(), hostPicker, createFileActionsListener(), sftpSession);
            pathAdapter.setFileAdapter(fileAdapter);
        } else {
            pathAdapter.setSession(sftpSession);
            pathView.setPath("");
        }
        sftpSession.requestHomePath();
        dismissTransferDialog();

    }

    /**
     * Any previous transfer dialog is closed first. Only the URI's authority is passed, along with
     * the connection id and the cancelable flag. The arguments are set even when detached, but the
     * dialog is shown only while the fragment is added.
     */
    public void showTransferDialog(URI sessionUri, final long connectionId, SftpProgressDialog.CancelListener onCancelListener, boolean cancellable) {
        dismissTransferDialog();

        Bundle arguments = new Bundle();
        arguments.putBoolean("Cancelable", cancellable);
        if (sessionUri != null) {
            arguments.putString("Uri", sessionUri.getAuthority());
        }
        arguments.putLong("ConnectionId", connectionId);

        transferDialog.setArguments(arguments);
        if (pathAdapter != null) {
            pathAdapter.setPath("");
        }

        if (!isAdded()) return;
        transferDialog.showDialog(getChildFragmentManager());
        transferDialog.setCancelListener(onCancelListener);
    }

    public void setSftpActions(SftpActions sftpActions) {
        this.sftpActions = sftpActions;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // An empty selection just ends the mode. Single-entry actions below use the first selected
        // entry, and the stored editor names are read for the two edit items.
        final List<Integer> entriesPosition = fileAdapter.getSelectedPositions();
        if (entriesPosition.size() <= 0) {
            mode.finish();
            return true;
        }

        FileEntry entry = fileAdapter.getItem(entriesPosition.get(0));
        String[] lastEditors = getLastEditors(getActivity());

        switch (item.getItemId()) {
            case R.id.rename:
                sftpActions.rename(SftpFileSystemFragment.this, entry.getName());
                break;
            case R.id.delete:
                dialogHelper.showDeleteDialog(
                        requireContext(),
                        (dialogInterface, i) -> deleteSelected(entriesPosition, dialogInterface, i),
                        entriesPosition.size());
                break;
            // With more than one entry selected the mode is left open, because this return skips
            // mode.finish.
            case R.id.permission:
                if (entriesPosition.size() != 1) return true;

                if (entry != null) {
                    sftpActions.showPermissions(SftpFileSystemFragment.this, entry);
                }
                break;
            case R.id.edit_in_terminal: {
                String editingFilePath = quoteForShell(currentPath.concat(File.separator).concat(entry.getName()));
                sftpActions.editInTerminal(SftpFileSystemFragment.this, editingFilePath);
            }
            break;
            case R.id.edit_with_1st_editor: {
                String editingFilePath = quoteForShell(currentPath.concat(File.separator).concat(entry.getName()));
                sftpActions.editWithEditor(SftpFileSystemFragment.this, editingFilePath, lastEditors[0]);
            }
            break;
            case R.id.edit_with_2nd_editor: {
                String editingFilePath = quoteForShell(currentPath.concat(File.separator).concat(entry.getName()));
                sftpActions.editWithEditor(SftpFileSystemFragment.this, editingFilePath, lastEditors[1]);
            }
            break;
            case R.id.put_path: {
                String localEntryPath = quoteForShell(currentPath.concat(File.separator).concat(entry.getName()));
                putPath(localEntryPath);
            }
            break;
            case R.id.copy_path:
                ClipboardManager clipboard =
                        (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Unlike the other path actions, the copied path is not quoted for the shell.
                ClipData clip = ClipData.newPlainText("Copied Text", currentPath + File.separator + entry.getName());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), R.string.copy_finished, Toast.LENGTH_SHORT).show();
                break;
            case R.id.script_path: {
                String localEntryPath = quoteForShell(currentPath.concat(File.separator).concat(entry.getName()));
                showScriptDialog(localEntryPath);
            }
            break;
            // prepareSend runs before the entries are collected. The rest matches sendSelected
            // without clearing the selection, which mode.finish below takes care of.
            case R.id.send:
                sftpActions.prepareSend(SftpFileSystemFragment.this);
                List<FileEntry> entriesToSend = new ArrayList<>();
                for (Integer index : entriesPosition) {
                    entriesToSend.add(fileAdapter.getItem(index));
                }

                transferList.clear();
                transferList.addAll(entriesToSend);
                sftpActions.sendEntries(SftpFileSystemFragment.this, entriesToSend);
                break;
            // The storage class is fetched asynchronously, and the dialog opens from the callback
            // after the mode has already finished. A confirmed change relists on the UI thread and
            // shows the refresh spinner until onLsRequestFinished stops it.
            case R.id.change_storage_class:
                if (entry != null)
                    getSftpSession().getStorageClass(entry.getName(), new SftpSession.OnStorageClassListener() {
                        @Override
                        public void onStorageClass(StorageClass storageClass) {
                            dialogHelper.showStorageClassDialog(
                                    SftpFileSystemFragment.this,
                                    (dialog, which) -> onStorageClassDialogResult(dialog, which),
                                    null,
                                    entry,
                                    storageClass
                            );
                        }

                        private void onStorageClassDialogResult(DialogInterface dialog, int which) {
                            if (which == AlertDialog.BUTTON_POSITIVE) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        sftpSession.ls(hiddenFilesMode);
                                        swipeRefreshLayout.setRefreshing(true);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError() {
                            Toast.makeText(getActivity(),"Could't change storage class",Toast.LENGTH_SHORT).show();
                        }
                    });
                break;
            default:
                return false;
        }
        mode.finish();
        return true;
    }

    /**
     * Handles the older request-code route, separate from activityLauncher. For 9583 the extras
     * are checked in order, "host", "bucket", then "local_storage", and the first one present goes
     * to the listener.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 457) {
            returnedFromPicker = true;
        } else if (requestCode == 9583) {
            if (data != null && data.hasExtra("host")) {
                if (hostSelectionListener != null) {
                    hostSelectionListener.onHostChosen(data.getParcelableExtra("host"));
                }
            } else if (data != null && data.hasExtra("bucket")) {
                if (hostSelectionListener != null) {
                    hostSelectionListener.onHostChosen(data.getParcelableExtra("bucket"));
                }
            } else if (data != null && data.hasExtra("local_storage")) {
                if (hostSelectionListener != null) {
                    hostSelectionListener.onHostChosen(data.getParcelableExtra("local_storage"));
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launcher is registered in onCreate because AndroidX refuses registration once the
        // fragment is past its created state.
        isTablet = requireContext().getResources().getBoolean(R.bool.isTablet);
        activityLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onHostPicked(result));
    }

    /**
     * inActionMode is set even on tablets, where no menu is inflated. Send is disabled and tinted
     * when sftpActions reports it cannot send. The tab colors switch to the themed selection
     * colors until onDestroyActionMode restores green.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        SettingsManager.getInstance().onContextMenuOpened(SettingsEvents.Screen.SFTP);
        inActionMode = true;
        if (isTablet) return true;
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.sftp_contextual_menu, menu);
        boolean canSend = sftpActions.canSend();

        if (!canSend) {
            MenuItem send = menu.findItem(R.id.send);
            if (send != null) {
                send.setEnabled(false);
                ThemeUtils.tintDisabledItem(send);
            }
        }
        TabLayout tabLayout = getActivity().findViewById(R.id.tabLayout);
        tabLayout.setSelectedTabIndicatorColor(ThemeUtils.getColorFromAttr(getActivity(), R.attr.tabLayoutSelectedItemColor));
        tabLayout.setTabTextColors(ThemeUtils.getColorFromAttr(getActivity(), R.attr.tabLayoutInactiveTitleColor), ThemeUtils.getColorFromAttr(getActivity(), R.attr.tabLayoutSelectedItemColor));
        try {
            setActionModeWidth(mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Views are looked up before show/hideHostSelection runs, since those null-check the
        // layout fields and use hostsList.
        View view = inflater.inflate(R.layout.sftp_file_system_fragment, container, false);

        hostPickerContainer = view.findViewById(R.id.host_picker_container);
        topPickerView = view.findViewById(R.id.top_picker_view);
        bottomPathLayout = view.findViewById(R.id.bottom_path_layout);
        hostSelectionLayout = view.findViewById(R.id.host_selection_layout);
        hostsList = view.findViewById(R.id.hosts_list);


        initSnippets(view);

        // The picker takes the hostSelectionListener set at this moment, so a listener set later
        // does not reach it.
        hostPicker = new HostPicker(
                requireContext(),
                requireActivity().getSupportFragmentManager(),
                R.id.content_frame,
                HostsScreen.Mode.SFTP,
                hostSelectionListener
        );
        hostPicker.attach(view.findViewById(R.id.host_picker_root));

        if (selectionMode) {
            showHostSelection();
        } else {
            hideHostSelection();
        }

        View hostInfoView = view.findViewById(R.id.sftp_host_info);
        hostInfoView.setOnClickListener(this::onHostInfoClick);

        pathView = new PathBar(requireContext(), this);
        pathView.attach(view.findViewById(R.id.sftp_path_root));

        initRecyclerView(view);
        initSwipeRefresh(view);

        // Runs last so the stored preference replaces the field's default before any listing.
        loadHiddenSettings();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is released here rather than in onDestroyView.
        if (fileAdapter != null) {
            fileAdapter.release();
        }
    }

    /**
     * Selection is cleared only if some remains, which avoids a full rebind. pathAdapter is used
     * without a check, so a session must have been set before the mode started.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        inActionMode = false;
        pathAdapter.onActionModeFinished();
        if (fileAdapter.getSelectedCount() > 0) {
            fileAdapter.clearSelection();
            fileAdapter.notifyDataSetChanged();
        }
        TabLayout tabLayout = getActivity().findViewById(R.id.tabLayout);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.palette_green));
        tabLayout.setTabTextColors(ThemeUtils.getColorFromAttr(getActivity(), R.attr.tabLayoutInactiveTitleColor), getResources().getColor(R.color.palette_green));
    }

    /**
     * isNotSingleFile is false only when exactly one non-directory is selected. For example, one
     * file gives false, so the edit items may show. Session id 0 offers rename for a single entry
     * and hides permissions, and other ids do the reverse. An S3 session then limits rename to a
     * single non-directory and hides the terminal items. Editor items also need a stored editor
     * name and a non-local host.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        int itemsSelected = fileAdapter.getSelectedCount();
        List<Integer> entriesPosition = fileAdapter.getSelectedPositions();
        boolean isNotSingleFile = true;

        if (entriesPosition.size() == 1) {
            isNotSingleFile = fileAdapter.getItem(entriesPosition.get(0)).isDirectory();
        }

        pathAdapter.setSelectedCount(itemsSelected);
        mode.setTitle(getString(R.string.d_selected, itemsSelected));

        if (isTablet) return true;

        String[] lastEditors = getLastEditors(requireActivity());
        String firstEditor = lastEditors[0];
        String secondEditor = lastEditors[1];
        boolean oneEntitySelected = itemsSelected == 1;
        boolean isLocalHost = sftpSession.getSshConnection() != null
                && sftpSession.getSshConnection().getHostType() == HostType.local;

        if (sftpSession.getId() == 0) {
            setPermissionVisible(menu, false);
            setRenameVisible(menu, oneEntitySelected);
        } else {
            setPermissionVisible(menu, oneEntitySelected);
            setRenameVisible(menu, false);
        }

        if (sftpSession instanceof SessionAws) {
            setChangeStorageClassVisible(menu, oneEntitySelected);
            setEditInTerminalVisible(menu, false);
            setEdit1stEditorItem(menu, false, firstEditor);
            setEdit2ndEditorItem(menu, false, secondEditor);
            setScriptPathVisible(menu, false);
            setPutPathVisible(menu, false);
            setRenameVisible(menu, !isNotSingleFile);
        } else {
            setChangeStorageClassVisible(menu, false);

            setEditInTerminalVisible(menu, !isNotSingleFile && !isLocalHost);
            setEdit1stEditorItem(menu, !isNotSingleFile && !isLocalHost && !TextUtils.isEmpty(firstEditor), firstEditor);
            setEdit2ndEditorItem(menu, !isNotSingleFile && !isLocalHost && !TextUtils.isEmpty(secondEditor), secondEditor);
            setScriptPathVisible(menu, oneEntitySelected && pathEditable);
            setPutPathVisible(menu, oneEntitySelected && pathEditable);

        }

        setCopyPathVisible(menu, oneEntitySelected);
        ThemeUtils.tintMenu(menu);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is reset here and is not read anywhere else.
        if (returnedFromPicker) {
            returnedFromPicker = false;
        }
        // Reloads the root so the hosts list is current after returning from a picker.
        if (selectionMode) {
            navigationController.loadRoot();
        }
    }

    @Override
    public void onStop() {
        // Finishes any action mode before the fragment stops.
        clearSelection();
        super.onStop();
    }

    public void refreshHostPicker() {
        if (hostPicker != null) {
            hostPicker.closeIfOpen();
        }
    }

    @Override
    public boolean onItemLongClickedFallback(int position, SelectableViewHolder holder) {
        // In selection mode the fallback is not handled. Otherwise it runs the normal long click
        // with no touch point.
        if (selectionMode) return false;
        return onItemLongClicked(position, null, holder);
    }

    /**
     * Finishing the mode also triggers onDestroyActionMode, which clears the selection and
     * rebinds. The explicit clear covers the case without a live mode.
     */
    public void clearSelection() {
        if (actionMode != null) {
            actionMode.finish();
        }
        if (fileAdapter != null && fileAdapter.getSelectedCount() > 0) {
            fileAdapter.clearSelection();
        }
        if (pathAdapter != null) {
            pathAdapter.refresh();
        }
    }

    /**
     * Checks only that the first listed entry is a ".." directory or link, not the selection. It
     * then sets pendingPath to ".." and starts the same path chain as a tap on that row.
     */
    protected boolean goUpIfParentSelected() {
        if (fileAdapter == null) return false;
        if (entries.size() <= 0) return false;
        FileEntry entry = entries.get(0);
        if (entry != null && entry.getName().equals("..")
                && (entry.isDirectory() || entry.isLink())) {
            pendingPath = entry.getName();
            sftpSession.getRealCurrentPath();
            pathAdapter.refresh();
            clearSelection();
            fileAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /**
     * Same as goUpIfParentSelected, but it always returns false on tablet layouts.
     */
    protected boolean goUpIfParentSelectedOnPhone() {
        if (getResources().getBoolean(R.bool.isTablet)) return false;
        if (fileAdapter == null) return false;
        if (entries.size() <= 0) return false;
        FileEntry entry = entries.get(0);
        if (entry != null && entry.getName().equals("..")
                && (entry.isDirectory() || entry.isLink())) {
            pendingPath = entry.getName();
            sftpSession.getRealCurrentPath();
            pathAdapter.refresh();
            clearSelection();
            fileAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public PathHeaderAdapter getPathAdapter() {
        return pathAdapter;
    }

    public SftpProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public synchronized SftpSession getSftpSession() {
        return sftpSession;
    }
}
