/*
 * Names the screens whose events SettingsManager counts; SFTP yields the key
 * "context_menu_opened_SFTP".
 */
package com.server.auditor.ssh.client.utils.settings;

public final class SettingsEvents {
    public enum Screen {
        SFTP
    }
}
