/*
 * Wraps a host as a list entry titled username@address, built from the host's fields at
 * construction.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import com.server.auditor.ssh.client.models.Host;

public class HostItem extends HostsListItem {
    private final Host host;

    public HostItem(Host host) {
        super(host.getUsername() + "@" + host.getHost());
        this.host = host;
    }

    public Host getHost() {
        return host;
    }
}
