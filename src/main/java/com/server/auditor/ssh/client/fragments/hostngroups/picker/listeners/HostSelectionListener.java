/*
 * Receives the host that HostsScreen forwards when its navigator selects one.
 */
package com.server.auditor.ssh.client.fragments.hostngroups.picker.listeners;

import com.server.auditor.ssh.client.models.Host;

public interface HostSelectionListener {
    void onHostChosen(Host host);
}
