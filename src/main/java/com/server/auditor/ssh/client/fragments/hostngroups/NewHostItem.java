/*
 * A list entry with a fixed title and no model behind it.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

public class NewHostItem extends HostsListItem {
    public NewHostItem() {
        super("New host");
    }
}
