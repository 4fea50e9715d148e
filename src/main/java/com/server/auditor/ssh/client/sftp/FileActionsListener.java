/*
 * Receives the actions picked from a panel's file menu, from toggling hidden files to delete or
 * new folder; some carry the current path, an entry or a file name.
 */
package com.server.auditor.ssh.client.sftp;

import lib.sftp.core.model.files.entries.FileEntry;
import lib.sftp.core.model.files.options.HiddenFilesMode;

public interface FileActionsListener {
    void onHiddenFilesModeChanged(HiddenFilesMode hiddenFilesMode);

    void onDeleteClicked();

    void onNewFolderClicked(String currentPath);

    void onCopyName(FileEntry entity);

    void onPermissionsClicked();

    void onEditClicked();

    void onScriptPathClicked(String fileName);

    void onSendClicked();

    void onPutPathClicked(String fileName);
}
