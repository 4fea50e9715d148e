/*
 * Wraps an AlertDialog builder with chainable setters that return this wrapper, then builds the
 * dialog from it.
 */
package com.server.auditor.ssh.client.utils.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogBuilder {
    private final AlertDialog.Builder builder;

    public DialogBuilder(AlertDialog.Builder builder) {
        this.builder = builder;
    }

    public DialogBuilder setMessageText(String text) {
        builder.setMessage(text);
        return this;
    }

    /**
     * text is a string resource id, passed straight to the builder.
     */
    public DialogBuilder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public AlertDialog create() {
        return builder.create();
    }
}
