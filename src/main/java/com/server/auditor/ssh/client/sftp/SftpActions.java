/*
 * Operations on an SFTP panel: renaming, permissions, editing in a terminal or editor, opening
 * files, sending entries and refreshing this or the opposite panel. Most take the panel they act
 * on, while the transfer dialog getter and the completion hooks follow a transfer in progress.
 */
package com.server.auditor.ssh.client.sftp;

import android.app.Dialog;
import android.net.Uri;

import com.server.auditor.ssh.client.sftp.fragments.SftpFileSystemFragment;

import java.util.List;

import lib.sftp.core.model.files.entries.FileEntry;

public interface SftpActions {
    void rename(SftpFileSystemFragment panel, String name);

    void showPermissions(SftpFileSystemFragment panel, FileEntry entry);

    void editInTerminal(SftpFileSystemFragment panel, String path);

    void editWithEditor(SftpFileSystemFragment panel, String path, String editor);

    void openFile(SftpFileSystemFragment panel, FileEntry entry);

    void handleTransferredUri(Uri uri);

    void prepareSend(SftpFileSystemFragment panel);

    boolean canSend();

    void sendEntries(SftpFileSystemFragment panel, List<FileEntry> entries);

    Dialog getTransferDialog();

    void clearTransferDialog();

    void completeTransfer();

    void completePut();

    /** True while rows of the last send are still to be downloaded. */
    boolean shouldContinueTransfer();

    void refreshPanel(SftpFileSystemFragment panel);

    void refreshOppositePanel(SftpFileSystemFragment panel);
}
