/*
 * Forwards clicks and long presses on an item view to an ItemClickListener with the adapter
 * position, and tints the view when it is selected.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SelectableViewHolder extends RecyclerView.ViewHolder {
    private static final int SELECTED_COLOR = 0x5543A047;

    private Point touchPoint;

    public SelectableViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        // Records the raw screen point of each press and returns false, so the click and
        // long-click listeners still fire.
        itemView.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                touchPoint = new Point((int) event.getRawX(), (int) event.getRawY());
            }
            return false;
        });
        itemView.setOnClickListener(v -> listener.onItemClicked(getAdapterPosition(), this));
        itemView.setOnLongClickListener(v -> {
            // Takes the stored point and clears it, so a later long press with no touch, such as
            // from a keyboard, goes to the fallback.
            Point point = touchPoint;
            touchPoint = null;
            return point != null
                    ? listener.onItemLongClicked(getAdapterPosition(), point, this)
                    : listener.onItemLongClickedFallback(getAdapterPosition(), this);
        });
    }

    public void animateSelection(boolean selected, int duration) {
        itemView.setActivated(selected);
        itemView.setBackgroundColor(selected ? SELECTED_COLOR : Color.TRANSPARENT);
        // The view starts at half opacity and fades to full over duration milliseconds.
        itemView.setAlpha(0.5f);
        itemView.animate().alpha(1f).setDuration(duration);
    }
}
