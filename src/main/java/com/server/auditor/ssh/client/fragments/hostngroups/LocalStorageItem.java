/*
 * A list entry with a fixed title and no model behind it.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

public class LocalStorageItem extends HostsListItem {
    public LocalStorageItem() {
        super("Local storage");
    }
}
