/*
 * Base list entry holding one fixed title; subclasses choose it and may carry a model.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

public class HostsListItem {
    private final String title;

    public HostsListItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
