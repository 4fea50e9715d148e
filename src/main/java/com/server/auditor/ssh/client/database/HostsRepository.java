/*
 * Maps hosts rows to Host objects and writes them back, inserting or updating by id. A row holds
 * only the address, os, group and ssh config id. Port 22, null credentials and a null bucket fill
 * the rest until SshConfigsRepository.join loads the stored port and credentials.
 */
package com.server.auditor.ssh.client.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.HostType;

import java.util.List;

public class HostsRepository extends Repository {
    private static final String SELECT = "SELECT _id, address, os, group_id, ssh_config_id FROM hosts ";

    public HostsRepository(SQLiteDatabase db) {
        super(db);
    }

    /** The hosts of a group, or with a null id those that stand in no group. */
    public List<Host> getByGroup(Long groupId) {
        // The same CAST reasoning as in GroupsRepository holds here; a null group id becomes -1
        // and matches rows whose group_id is NULL.
        return query(HostsRepository::host, SELECT + "WHERE IFNULL(group_id, -1) = CAST(? AS INTEGER)", groupId == null ? -1 : groupId);
    }

    public Host get(long id) {
        return first(query(HostsRepository::host, SELECT + "WHERE _id = ?", id));
    }

    /** Inserts a host with id 0 and gives it its new id; updates any other. */
    public void save(Host host) {
        ContentValues values = new ContentValues();
        values.put("address", host.getHost());
        values.put("os", host.getOsModelType());
        values.put("group_id", host.getGroupId());
        values.put("ssh_config_id", host.getSshConfigId());
        if (host.getId() == 0) {
            // insert returns the new rowid, or -1 if the row could not be written; either value is
            // stored as the host id.
            host.setId(db.insert("hosts", null, values));
        } else {
            db.update("hosts", values, "_id = ?", new String[]{String.valueOf(host.getId())});
        }
    }

    private static Host host(Cursor c) {
        // Cursor columns follow SELECT: 0 id, 1 address, 2 os, 3 group_id (NULL kept as null), 4
        // ssh_config_id.
        return new Host(c.getLong(0), HostType.remote, c.getString(1), 22, null, null, c.getString(2),
                c.isNull(3) ? null : c.getLong(3), c.getLong(4), null);
    }
}
