/*
 * Loads and stores a host's port and credentials in ssh_configs, keeping the host's sshConfigId in
 * step with the row.
 */
package com.server.auditor.ssh.client.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.server.auditor.ssh.client.models.Host;

public class SshConfigsRepository extends Repository {
    public SshConfigsRepository(SQLiteDatabase db) {
        super(db);
    }

    public void join(Host host) {
        // The mapper writes into host and the returned list is discarded; with no matching row, as
        // for id 0, host keeps its values.
        query(c -> {
            host.setSshConfig(c.getLong(0), c.getInt(1), c.getString(2), c.getString(3));
            return host;
        }, "SELECT _id, port, username, password FROM ssh_configs WHERE _id = ?", host.getSshConfigId());
    }

    public void save(Host host) {
        ContentValues values = new ContentValues();
        values.put("port", host.getPort());
        values.put("username", host.getUsername());
        values.put("password", host.getPassword());
        long id = host.getSshConfigId();
        // Zero means the host has no stored config yet, so a row is inserted and its new id is
        // used.
        if (id == 0) {
            id = db.insert("ssh_configs", null, values);
        } else {
            db.update("ssh_configs", values, "_id = ?", new String[]{String.valueOf(id)});
        }
        // Writing the id back means a later save updates this row rather than inserting another.
        host.setSshConfig(id, host.getPort(), host.getUsername(), host.getPassword());
    }
}
