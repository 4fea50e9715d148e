/*
 * Wires an EditText so that an editor action sends its text to the listener and then hides the
 * soft keyboard. attach has to run before setPath, because setPath writes into the field that
 * attach stores.
 */
package com.server.auditor.ssh.client.sftp;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class PathBar {
    private final Context context;
    private final OnPathEnteredListener listener;
    private EditText field;

    public PathBar(Context context, OnPathEnteredListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void attach(View root) {
        field = (EditText) root;
        field.setOnEditorActionListener((view, actionId, event) -> {
            listener.onPathEntered(view.getText().toString());
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            // Returning true marks the editor action as handled, so the field skips its default
            // handling.
            return true;
        });
    }

    public void setPath(String path) {
        field.setText(path);
    }
}
