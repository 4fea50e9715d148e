/*
 * Loads id and title pairs from the snippets table for the given ids, one query per id, in the
 * order given.
 */
package com.server.auditor.ssh.client.database;

import android.database.sqlite.SQLiteDatabase;

import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.List;

public class SnippetDBRepository extends Repository {
    public SnippetDBRepository(SQLiteDatabase db) {
        super(db);
    }

    public List<SnippetItem> getItems(long[] ids) {
        return getTitles("snippets", ids, SnippetItem::new);
    }
}
