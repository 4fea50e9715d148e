package com.server.auditor.ssh.client.utils.settings;

public final class SettingsEvents {
    /** The screens whose events SettingsManager counts. */
    public enum Screen {
        SFTP
    }
}
