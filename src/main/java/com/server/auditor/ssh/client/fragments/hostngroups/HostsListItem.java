package com.server.auditor.ssh.client.fragments.hostngroups;

/** A row of the host list. */
public class HostsListItem {
    private final String title;

    public HostsListItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
