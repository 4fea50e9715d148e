/*
 * Loads id and title pairs from the packages table for the given ids, one query per id, in the
 * order given.
 */
package com.server.auditor.ssh.client.database;

import android.database.sqlite.SQLiteDatabase;

import com.server.auditor.ssh.client.models.PackageItem;

import java.util.List;

public class PackageDBRepository extends Repository {
    public PackageDBRepository(SQLiteDatabase db) {
        super(db);
    }

    public List<PackageItem> getItems(long[] ids) {
        return getTitles("packages", ids, PackageItem::new);
    }
}
