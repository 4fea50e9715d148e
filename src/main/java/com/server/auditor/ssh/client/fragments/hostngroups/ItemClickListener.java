package com.server.auditor.ssh.client.fragments.hostngroups;

import android.graphics.Point;

public interface ItemClickListener {
    void onItemClicked(int position, SelectableViewHolder holder);

    /** A long press at a touch point. */
    boolean onItemLongClicked(int position, Point point, SelectableViewHolder holder);

    /** A long press with no touch point, as from a keyboard. */
    boolean onItemLongClickedFallback(int position, SelectableViewHolder holder);
}
