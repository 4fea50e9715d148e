/*
 * Immutable group row holding the database id, the title and the parent id; a null parent marks a
 * root group, as GroupsRepository sets from a NULL column.
 */
package com.server.auditor.ssh.client.models;

public class Group {
    private final long idInDatabase;
    private final String title;
    private final Long parentId;

    public Group(long idInDatabase, String title, Long parentId) {
        this.idInDatabase = idInDatabase;
        this.title = title;
        this.parentId = parentId;
    }

    public long getIdInDatabase() {
        return idInDatabase;
    }

    public String getTitle() {
        return title;
    }

    public Long getParentId() {
        return parentId;
    }
}
