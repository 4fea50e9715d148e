/*
 * Stand-in for the SFTP library's session listener: the answers of SftpManager's requests.
 */
package com.crystalnix.termius.libtermius.wrappers.sftp;

import android.net.Uri;
import android.view.View;

import java.util.List;

import lib.sftp.core.model.files.entries.FileEntry;

public interface OnLibTermiusSftpSessionActionListener {
    void onError(int code);

    void onGetHomePathRequestFinished(String path);

    void onGetPathRequestFinished(String path);

    void onFileTransferred(int id, boolean success);

    void onLsRequestFinished(List<FileEntry> entries, String error);

    void onCdRequestFinished(boolean success);

    void onRmRequestFinished(String error, String path);

    void onPutRequestFinished(String filePath, String errorMessage, View.OnClickListener onClickListener);

    void onGetRequestFinished(String filePath, String errorMessage, View.OnClickListener onClickListener);

    void onChangeModeRequestFinished(String path);

    void onRmDirRequestFinished(String path, String error, View.OnClickListener onClickListener);

    void onMkDirRequestFinished(String error);

    void onRequestSizeExecuted(int id, boolean isList, String currentPath, long size);

    void onFilesListPrepared(int id, boolean isEncrypted, boolean isList, String currentPath, List<FileEntry> fileList);

    void showErrorMessage(String errorMessage);

    void onRenameRequestFinished(String error);

    void onTransferredUriReady(Uri uri);
}
