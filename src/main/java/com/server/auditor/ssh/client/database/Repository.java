/*
 * Base for the repositories: holds the shared database and runs parameterized queries, passing
 * each cursor row through a mapping function into a list.
 */
package com.server.auditor.ssh.client.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

public abstract class Repository {
    protected final SQLiteDatabase db;

    protected Repository(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Each argument is bound as its String.valueOf text, so a null becomes the text null;
     * try-with-resources closes the cursor even if the mapper throws.
     */
    protected <T> List<T> query(Function<Cursor, T> row, String sql, Object... args) {
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = String.valueOf(args[i]);
        }
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, values)) {
            while (cursor.moveToNext()) {
                rows.add(row.apply(cursor));
            }
        }
        return rows;
    }

    /**
     * Returns null for an empty list, so a lookup by id gives null when no row matches.
     */
    protected <T> T first(List<T> rows) {
        return rows.isEmpty() ? null : rows.get(0);
    }

    protected <T> List<T> getTitles(String table, long[] ids, BiFunction<Long, String, T> item) {
        List<T> items = new ArrayList<>();
        for (long id : ids) {
            // Missing ids are skipped, a repeated id adds its item again, and an empty array gives
            // an empty list; the table name is concatenated because names cannot be bound.
            items.addAll(query(c -> item.apply(c.getLong(0), c.getString(1)),
                    "SELECT _id, title FROM " + table + " WHERE _id = ?", id));
        }
        return items;
    }
}
