/*
 * Gives a swipe-to-refresh layout a single spinner colour taken from the app palette resource.
 */
package com.server.auditor.ssh.client.widget;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.server.auditor.ssh.client.R;

public final class SwipeRefreshStyle {
    public static void apply(SwipeRefreshLayout layout) {
        layout.setColorSchemeResources(R.color.palette_green);
    }
}
