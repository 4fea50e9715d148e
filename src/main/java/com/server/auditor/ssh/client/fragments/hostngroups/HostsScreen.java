/*
 * Shows hosts and groups in a RecyclerView and reports the host a user picks. onCreateView builds
 * the list, the adapter and a HostsNavigator over the host, group and ssh config repositories,
 * with this fragment as its callback, and asks it to load the root. The navigator answers through
 * onHostsLoaded or onHostsUpdated, and both pass their items through show(). Clicks go back to the
 * navigator by position, and a host it selects is forwarded to the HostSelectionListener if one is
 * set.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.fragments.hostngroups.picker.listeners.HostSelectionListener;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.navigation.sftp.HostsAdapter;
import com.server.auditor.ssh.client.navigation.sftp.HostsNavigator;

import java.util.ArrayList;

public class HostsScreen extends Fragment implements HostsNavigator.Callback, ItemClickListener {
    public enum Mode {
        /** Remote hosts and their groups only. */
        SFTP
    }

    private HostSelectionListener hostSelectionListener;
    private HostsNavigator navigator;
    private HostsAdapter adapter;

    public static HostsScreen newInstance(Mode mode) {
        HostsScreen screen = new HostsScreen();
        Bundle arguments = new Bundle();
        // The mode travels in the arguments, which the fragment keeps when it is recreated; show()
        // reads it back from there.
        arguments.putSerializable("mode", mode);
        screen.setArguments(arguments);
        return screen;
    }

    public void setHostSelectionListener(HostSelectionListener hostSelectionListener) {
        this.hostSelectionListener = hostSelectionListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is built in code, and each time the view is created it gets a new adapter and
        // navigator.
        RecyclerView list = new RecyclerView(requireContext());
        list.setBackgroundColor(Color.WHITE);
        list.setClickable(true);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new HostsAdapter(new ArrayList<>(), this);
        list.setAdapter(adapter);
        App app = App.getInstance();
        navigator = new HostsNavigator(app.getHostsRepository(), app.getGroupsRepository(), app.getSshConfigsRepository(), this);
        navigator.loadRoot();
        return list;
    }

    private void show(ArrayList<HostsListItem> items) {
        if (requireArguments().getSerializable("mode") == Mode.SFTP) {
            // removeIf edits the list the navigator passed in; in SFTP mode only HostItem and
            // GroupItem entries remain, so storage and new-host entries are dropped.
            items.removeIf(item -> !(item instanceof HostItem || item instanceof GroupItem));
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onHostsLoaded(ArrayList<HostsListItem> hostAdapterItems) {
        show(hostAdapterItems);
    }

    @Override
    public void onHostsUpdated(ArrayList<HostsListItem> hostAdapterItems, Long selectedHostId) {
        show(hostAdapterItems);
    }

    @Override
    public void onHostSelected(Host host) {
        if (hostSelectionListener != null) {
            hostSelectionListener.onHostChosen(host);
        }
    }

    @Override
    public void onHostGroupItemSelected(HostsListItem item) {
        // A host goes to the navigator by its id and a group by its idInDatabase; other item types
        // are ignored.
        if (item instanceof HostItem) {
            navigator.selectHost(((HostItem) item).getHost().getId());
        } else if (item instanceof GroupItem) {
            navigator.openGroup(((GroupItem) item).getGroup().getIdInDatabase());
        }
    }

    @Override
    public void onHostGroupItemClick(HostsListItem item) {
    }

    @Override
    public void onItemClicked(int position, SelectableViewHolder holder) {
        navigator.onItemClick(position);
    }

    @Override
    public boolean onItemLongClicked(int position, Point point, SelectableViewHolder holder) {
        // Returning false leaves long presses unhandled by this screen.
        return false;
    }

    @Override
    public boolean onItemLongClickedFallback(int position, SelectableViewHolder holder) {
        return false;
    }
}
