/*
 * Three host kinds, local, remote and aws, used to tag a Host.
 */
package com.server.auditor.ssh.client.models.connections;

public enum HostType {
    local,
    remote,
    aws
}
