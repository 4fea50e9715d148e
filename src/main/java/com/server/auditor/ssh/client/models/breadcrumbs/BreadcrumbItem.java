/*
 * Holds an id and a title, both public, final and set only by the constructor.
 */
package com.server.auditor.ssh.client.models.breadcrumbs;

public class BreadcrumbItem {
    public final long id;
    public final String title;

    public BreadcrumbItem(long id, String title) {
        this.id = id;
        this.title = title;
    }
}
