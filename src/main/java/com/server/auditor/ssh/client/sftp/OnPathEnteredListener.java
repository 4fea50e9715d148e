/*
 * Receives the path text the user submitted in a path field.
 */
package com.server.auditor.ssh.client.sftp;

public interface OnPathEnteredListener {
    void onPathEntered(String path);
}
