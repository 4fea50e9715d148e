/*
 * Draws a divider between the rows of a vertical list, using the divider drawable from the
 * context's theme.
 */
package com.server.auditor.ssh.client.ssh.terminal.list.decorations;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

public class DividerDecoration extends DividerItemDecoration {
    public DividerDecoration(Context context) {
        super(context, VERTICAL);
    }
}
