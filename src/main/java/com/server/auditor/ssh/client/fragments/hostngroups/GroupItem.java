/*
 * Wraps a group as a list entry titled with the group's title followed by a slash.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import com.server.auditor.ssh.client.models.Group;

public class GroupItem extends HostsListItem {
    private final Group group;

    public GroupItem(Group group) {
        super(group.getTitle() + "/");
        this.group = group;
    }

    public Group getGroup() {
        return group;
    }
}
