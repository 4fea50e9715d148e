package com.server.auditor.ssh.client.models.breadcrumbs;

/** One step of the path from the root of the host list to the opened group; the root has id -1. */
public class BreadcrumbItem {
    public final long id;
    public final String title;

    public BreadcrumbItem(long id, String title) {
        this.id = id;
        this.title = title;
    }
}
