/*
 * Shows file entries as two-line rows and keeps a set of selected positions beside them. Selection
 * lives in a sorted set of positions, so it stays meaningful only while the entries list keeps its
 * order. toggleSelection changes only the set, and a row shows the change at its next bind, where
 * the holder animates for the configured duration when animation is on and instantly otherwise.
 */
package com.server.auditor.ssh.client.sftp.adapters;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.fragments.hostngroups.ItemClickListener;
import com.server.auditor.ssh.client.fragments.hostngroups.SelectableViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import lib.sftp.core.model.files.entries.FileEntry;

public class FileListAdapter extends RecyclerView.Adapter<SelectableViewHolder> {
    private final Context context;
    private final List<FileEntry> entries;
    private ItemClickListener listener;
    /**
     * Sorted, so the first selected position is the lowest; PathHeaderAdapter reads get(0) as the
     * single selected entry.
     */
    private final TreeSet<Integer> selected = new TreeSet<>();
    private long selectionAnimationDuration;
    private boolean animationEnabled;

    public FileListAdapter(Context context, List<FileEntry> entries, ItemClickListener listener) {
        this.context = context;
        this.entries = entries;
        this.listener = listener;
    }

    public FileEntry getItem(int position) {
        return entries.get(position);
    }

    public List<Integer> getSelectedPositions() {
        // A fresh copy in ascending order; changing it leaves the selection alone.
        return new ArrayList<>(selected);
    }

    public void toggleSelection(int position) {
        // remove returns false when the position was absent, so one call adds or removes; toggling
        // 3 twice leaves 3 unselected.
        if (!selected.remove(position)) {
            selected.add(position);
        }
    }

    public boolean isSelected(int position) {
        return selected.contains(position);
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public void clearSelection() {
        selected.clear();
        // Unlike toggleSelection and resetState, this also rebinds every row so the highlights go
        // away at once.
        notifyDataSetChanged();
    }

    public void setSelectionAnimationDuration(long duration) {
        selectionAnimationDuration = duration;
    }

    /**
     * Clears the selection and turns animation off without notifying, so the rows change only at
     * their next bind.
     */
    public void resetState() {
        selected.clear();
        animationEnabled = false;
    }

    public void setAnimationEnabled(boolean enabled) {
        animationEnabled = enabled;
    }

    public void release() {
        selected.clear();
        // Holders created after this call get a null listener.
        listener = null;
    }

    @Override
    public SelectableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectableViewHolder(LayoutInflater.from(context)
                .inflate(android.R.layout.simple_list_item_2, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(SelectableViewHolder holder, int position) {
        // A folder named logs shows as logs/ with an empty second line, while a file shows its
        // size in the short form Formatter gives.
        FileEntry entry = entries.get(position);
        ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(entry.isDirectory() ? entry.getName() + "/" : entry.getName());
        ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(
                entry.isDirectory() ? "" : Formatter.formatShortFileSize(context, entry.getSize()));
        // When animation is off the duration passed is 0, so the selected state appears without a
        // transition.
        holder.animateSelection(isSelected(position), animationEnabled ? (int) selectionAnimationDuration : 0);
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }
}
