/*
 * Builds the host picker's rows for one level of the group tree and reports them through a
 * Callback. loadRoot and openGroup each rebuild the shared items list from the groups and hosts
 * repositories, passing every host through sshConfigsRepository.join first, and loadRoot then
 * appends three fixed rows. Click and long-click positions are resolved against that same items
 * list, so they have to come from the list last sent to the callback. selectHost looks up a single
 * host by id and reports it only when the lookup finds one.
 */
package com.server.auditor.ssh.client.navigation.sftp;

import com.server.auditor.ssh.client.database.GroupsRepository;
import com.server.auditor.ssh.client.database.HostsRepository;
import com.server.auditor.ssh.client.database.SshConfigsRepository;
import com.server.auditor.ssh.client.fragments.hostngroups.AwsStorageItem;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem;
import com.server.auditor.ssh.client.fragments.hostngroups.HostItem;
import com.server.auditor.ssh.client.fragments.hostngroups.HostsListItem;
import com.server.auditor.ssh.client.fragments.hostngroups.LocalStorageItem;
import com.server.auditor.ssh.client.fragments.hostngroups.NewHostItem;
import com.server.auditor.ssh.client.models.Group;
import com.server.auditor.ssh.client.models.Host;

import java.util.ArrayList;

public class HostsNavigator {
    public interface Callback {
        void onHostsLoaded(ArrayList<HostsListItem> hostAdapterItems);

        void onHostsUpdated(ArrayList<HostsListItem> hostAdapterItems, Long selectedHostId);

        void onHostSelected(Host host);

        void onHostGroupItemSelected(HostsListItem item);

        void onHostGroupItemClick(HostsListItem item);
    }

    private final HostsRepository hostsRepository;
    private final GroupsRepository groupsRepository;
    private final SshConfigsRepository sshConfigsRepository;
    private final Callback callback;
    /**
     * Rows of the level shown now; replaced as a whole by loadRoot and openGroup and read by both
     * click handlers.
     */
    private ArrayList<HostsListItem> items = new ArrayList<>();

    public HostsNavigator(HostsRepository hostsRepository, GroupsRepository groupsRepository,
                          SshConfigsRepository sshConfigsRepository, Callback callback) {
        this.hostsRepository = hostsRepository;
        this.groupsRepository = groupsRepository;
        this.sshConfigsRepository = sshConfigsRepository;
        this.callback = callback;
    }

    /** Groups at the root, hosts without a group, then local storage, S3 and a new host. */
    public void loadRoot() {
        items = groupContents(null);
        items.add(new LocalStorageItem());
        items.add(new AwsStorageItem());
        items.add(new NewHostItem());
        callback.onHostsLoaded(items);
    }

    public void openGroup(long id) {
        items = groupContents(id);
        // The opened group's id goes along as selectedHostId, and no fixed rows are added inside a
        // group.
        callback.onHostsUpdated(items, id);
    }

    /**
     * Child groups come before hosts, so a group with 2 subgroups and 3 hosts yields rows 0 and 1
     * as groups and rows 2 to 4 as hosts.
     */
    private ArrayList<HostsListItem> groupContents(Long groupId) {
        ArrayList<HostsListItem> contents = new ArrayList<>();
        for (Group group : groupsRepository.getChildren(groupId)) {
            contents.add(new GroupItem(group));
        }
        for (Host host : hostsRepository.getByGroup(groupId)) {
            // Each listed host goes through join before it is wrapped, the same step selectHost
            // takes for a single host.
            sshConfigsRepository.join(host);
            contents.add(new HostItem(host));
        }
        return contents;
    }

    public void selectHost(long id) {
        Host host = hostsRepository.get(id);
        // When the lookup gives null, no callback is made at all.
        if (host != null) {
            sshConfigsRepository.join(host);
            callback.onHostSelected(host);
        }
    }

    /**
     * An out-of-range position makes items.get throw IndexOutOfBoundsException.
     */
    public void onItemClick(int position) {
        callback.onHostGroupItemSelected(items.get(position));
    }

    public void onItemLongClick(int position) {
        // A long click reports through onHostGroupItemClick, a different callback from the one a
        // plain click uses.
        callback.onHostGroupItemClick(items.get(position));
    }
}
