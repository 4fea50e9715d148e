/*
 * Builds the AlertDialogs of the SFTP screens: text entry, delete confirmation, new folder, an
 * error with retry and an S3 storage-class picker. Four of them are shown at once, while
 * createFolderDialog only creates its dialog, with an OK button that has no listener, and leaves
 * showing it to the caller. The storage-class picker keeps the chosen index in a one-element array
 * that its choice and OK listeners share, and does its write on a new thread.
 */
package com.server.auditor.ssh.client.sftp.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.amazonaws.services.s3.model.StorageClass;
import com.server.auditor.ssh.client.sftp.aws.session.SessionAws;
import com.server.auditor.ssh.client.sftp.fragments.SftpFileSystemFragment;

import java.util.Arrays;

import lib.sftp.core.model.files.entries.FileEntry;

public class SftpDialogHelper {
    /**
     * Picks the title in showErrorDialog: transfer gives Transfer failed, and any other value
     * gives Remove failed.
     */
    public enum ErrorType {
        transfer,
        remove
    }

    public void showEditTextDialog(Fragment fragment, int title, DialogInterface.OnClickListener listener,
                                   EditText editText, View layout) {
        // One listener gets both OK and Cancel, and tells them apart by its which argument.
        new AlertDialog.Builder(fragment.requireContext())
                .setTitle(title)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .show();
        // Focus is requested after show, on the field that the given layout holds.
        editText.requestFocus();
    }

    public void showDeleteDialog(Context context, DialogInterface.OnClickListener listener, int count) {
        // Only a count of 1 is singular: 1 gives Delete 1 item?, 3 gives Delete 3 items? and 0
        // gives Delete 0 items?.
        new AlertDialog.Builder(context)
                .setMessage("Delete " + count + (count == 1 ? " item?" : " items?"))
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public AlertDialog createFolderDialog(Context context, View layout) {
        return new AlertDialog.Builder(context)
                .setTitle("New folder")
                .setView(layout)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * The message is the path followed by the error on the next line.
     */
    public void showErrorDialog(Activity activity, View.OnClickListener retry, String error, String path, ErrorType type) {
        new AlertDialog.Builder(activity)
                .setTitle(type == ErrorType.transfer ? "Transfer failed" : "Remove failed")
                .setMessage(path + "\n" + error)
                .setPositiveButton("Retry", (dialog, which) -> {
                    // Retry gets a null View, and with no retry listener the button only closes
                    // the dialog.
                    if (retry != null) retry.onClick(null);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** OK writes the chosen class off the UI thread, then calls the listener with BUTTON_POSITIVE. */
    public void showStorageClassDialog(SftpFileSystemFragment fragment, DialogInterface.OnClickListener listener,
                                       DialogInterface.OnCancelListener onCancelListener, FileEntry entry,
                                       StorageClass current) {
        // Every StorageClass constant is listed by its string form, and the current class is
        // preselected by its ordinal, which indexes this same values() array.
        StorageClass[] classes = StorageClass.values();
        // A one-element array lets the choice listener and the OK lambda share the index.
        int[] chosen = {current.ordinal()};
        Activity activity = fragment.requireActivity();
        new AlertDialog.Builder(activity)
                .setTitle(entry.getName())
                .setSingleChoiceItems(Arrays.stream(classes).map(String::valueOf).toArray(String[]::new), chosen[0], (dialog, which) -> chosen[0] = which)
                .setOnCancelListener(onCancelListener)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // A panel whose session is not a SessionAws makes this cast throw
                    // ClassCastException.
                    SessionAws session = (SessionAws) fragment.getSftpSession();
                    // The put runs on a new thread, as setStorageClass requires, so the listener
                    // is called on that thread while an error is shown as a toast on the UI
                    // thread.
                    new Thread(() -> {
                        try {
                            session.setStorageClass(entry.getName(), classes[chosen[0]]);
                            listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        } catch (Exception e) {
                            activity.runOnUiThread(() -> Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show());
                        }
                    }).start();
                })
                .show();
    }
}
