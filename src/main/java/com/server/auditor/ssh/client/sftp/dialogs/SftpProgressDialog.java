/*
 * Builds a dialog whose view is laid out in code from its arguments: a progress bar, then the host
 * text when that string is present, then a Cancel button when the boolean is true. showDialog adds
 * the fragment only when it is not already added and the manager has not saved its state, so a
 * second call while it shows does nothing. The cancel listener is set separately by the caller,
 * and the button dismisses the dialog whether or not a listener is set.
 */
package com.server.auditor.ssh.client.sftp.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A spinner shown while a request runs. Its arguments: "Uri", the host it talks to;
 * "Cancelable", whether it has a Cancel button; "ConnectionId", handed to the cancel listener.
 */
public class SftpProgressDialog extends DialogFragment {
    public interface CancelListener {
        void onCancel(long connectionId);
    }

    /**
     * May stay null, in which case Cancel only dismisses.
     */
    private CancelListener cancelListener;

    public void showDialog(FragmentManager fragmentManager) {
        // Runs pending transactions first so that isAdded reflects any add already committed to
        // this manager.
        fragmentManager.executePendingTransactions();
        if (!isAdded() && !fragmentManager.isStateSaved()) {
            showNow(fragmentManager, "SftpProgressDialog");
        }
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments act as an empty bundle: no host text, no Cancel button, and a
        // connection id of 0.
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        layout.addView(new ProgressBar(requireContext()));
        if (arguments.getString("Uri") != null) {
            TextView uri = new TextView(requireContext());
            uri.setText(arguments.getString("Uri"));
            layout.addView(uri);
        }
        if (arguments.getBoolean("Cancelable")) {
            Button cancel = new Button(requireContext());
            cancel.setText(android.R.string.cancel);
            cancel.setOnClickListener(v -> {
                if (cancelListener != null) {
                    cancelListener.onCancel(arguments.getLong("ConnectionId"));
                }
                dismiss();
            });
            layout.addView(cancel);
        }
        return layout;
    }
}
