/*
 * Shows HostsListItem titles in a RecyclerView, one single-line Android text row per item. Every
 * row's view holder gets the same click listener, so clicks are handled outside the adapter.
 * setItems only swaps the backing list and does not notify the RecyclerView, so rows change only
 * after the caller triggers a notify.
 */
package com.server.auditor.ssh.client.navigation.sftp;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.fragments.hostngroups.HostsListItem;
import com.server.auditor.ssh.client.fragments.hostngroups.ItemClickListener;
import com.server.auditor.ssh.client.fragments.hostngroups.SelectableViewHolder;

import java.util.List;

public class HostsAdapter extends RecyclerView.Adapter<SelectableViewHolder> {
    private List<HostsListItem> items;
    private final ItemClickListener listener;

    public HostsAdapter(List<HostsListItem> items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public void setItems(List<HostsListItem> items) {
        this.items = items;
    }

    @Override
    public SelectableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the shared
        // listener goes to each new holder.
        return new SelectableViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false), listener);
    }

    /**
     * The cast holds because simple_list_item_1's root view is itself a TextView; position indexes
     * the list set last.
     */
    @Override
    public void onBindViewHolder(SelectableViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(items.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
