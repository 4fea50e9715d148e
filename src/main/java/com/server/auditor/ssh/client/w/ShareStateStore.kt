/*
 * Keeps the last shared ids in the settings preferences as one comma-joined string, so ids 3 and 7
 * are stored as "3,7". Resetting removes that key.
 */
package com.server.auditor.ssh.client.w

import com.server.auditor.ssh.client.utils.settings.SettingsManager

class ShareStateStore(private val settingsManager: SettingsManager) {
    fun saveSharingState(ids: LongArray) {
        settingsManager.preferences.edit().putString(KEY, ids.joinToString(",")).apply()
    }

    fun resetSharingState() {
        settingsManager.preferences.edit().remove(KEY).apply()
    }

    companion object {
        const val KEY = "sharing_ids"
    }
}
