package com.server.auditor.ssh.client.sftp;

import com.amazonaws.services.s3.model.StorageClass;
import com.server.auditor.ssh.client.models.Host;

import java.io.File;
import java.util.List;

import lib.sftp.core.model.files.entries.FileEntry;
import lib.sftp.core.model.files.options.HiddenFilesMode;

/**
 * A panel's connection to one host. Requests run off the UI thread and answer through the
 * session's listener.
 */
public interface SftpSession {
    interface OnStorageClassListener {
        void onStorageClass(StorageClass storageClass);

        void onError();
    }

    /** The host's id; a local host is 0. */
    long getId();

    Host getSshConnection();

    void requestHomePath();

    String getChannelPath();

    void getRealCurrentPath();

    void setCurrentPath(String path);

    void cd(String path);

    boolean hasBackwardHistory();

    void cdBackward();

    void ls(HiddenFilesMode hiddenFilesMode);

    void mkDir(String path);

    void rm(List<FileEntry> entries);

    void rename(String from, String to);

    /** Sets the mode, given as octal text such as "644". */
    void chmod(String path, String mode);

    void putPath(String text);

    void getStorageClass(String name, OnStorageClassListener listener);

    /** Copies entries of the source's current folder into a folder of this session. */
    void upload(SftpSession source, List<FileEntry> entries, String folder);

    /** Copies an entry of this session's current folder into a folder of the target session. */
    void download(FileEntry entry, SftpSession target, String folder);

    /** Copies a file of the current folder into a local folder, to open it. */
    void fetch(String name, File folder);

    void cancelTransfer();
}
