/*
 * Reads group rows into Group objects, either one by id or all children of one parent.
 */
package com.server.auditor.ssh.client.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.server.auditor.ssh.client.models.Group;

import java.util.List;

public class GroupsRepository extends Repository {
    private static final String SELECT = "SELECT _id, title, parent_id FROM groups ";

    public GroupsRepository(SQLiteDatabase db) {
        super(db);
    }

    /** The groups inside a group, or with a null id those at the root. */
    public List<Group> getChildren(Long parentId) {
        // The argument is bound as text and IFNULL(...) has no column affinity, so CAST makes the
        // comparison numeric; a null id becomes -1, which matches groups whose parent_id is NULL.
        return query(GroupsRepository::group, SELECT + "WHERE IFNULL(parent_id, -1) = CAST(? AS INTEGER)", parentId == null ? -1 : parentId);
    }

    public Group get(long id) {
        return first(query(GroupsRepository::group, SELECT + "WHERE _id = ?", id));
    }

    private static Group group(Cursor c) {
        return new Group(c.getLong(0), c.getString(1), c.isNull(2) ? null : c.getLong(2));
    }
}
