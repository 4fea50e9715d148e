/*
 * Rebuilds a row of tappable TextViews for the path from the root to one group, looking up each
 * parent in GroupsRepository. Each crumb carries its BreadcrumbItem as its tag and shares the one
 * click listener.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.server.auditor.ssh.client.database.GroupsRepository;
import com.server.auditor.ssh.client.models.Group;
import com.server.auditor.ssh.client.models.breadcrumbs.BreadcrumbItem;

import java.util.ArrayList;
import java.util.List;

/** The breadcrumb row of the host list: the root (id -1), then each group down to the open one. */
public class ConnectionItemsView {
    private final Activity activity;
    private final ViewGroup row;
    private final View.OnClickListener listener;
    private final GroupsRepository groupsRepository;

    public ConnectionItemsView(Activity activity, ViewGroup row, View.OnClickListener listener, GroupsRepository groupsRepository) {
        this.activity = activity;
        this.row = row;
        this.listener = listener;
        this.groupsRepository = groupsRepository;
        // get(-1) finds no row unless one has that id, so at first only the root crumb shows.
        select(-1L);
    }

    public void select(Long groupId) {
        List<BreadcrumbItem> items = new ArrayList<>();
        // Walks up from the open group and inserts each group at index 0. For group 7 under 3
        // under the root, the list becomes 3, 7, then -1, 3, 7 once the root crumb is added.
        for (Group group = groupsRepository.get(groupId); group != null;
             group = group.getParentId() == null ? null : groupsRepository.get(group.getParentId())) {
            items.add(0, new BreadcrumbItem(group.getIdInDatabase(), group.getTitle()));
        }
        items.add(0, new BreadcrumbItem(-1, "Hosts"));
        row.removeAllViews();
        for (BreadcrumbItem item : items) {
            TextView crumb = new TextView(activity);
            crumb.setText(item.title + " /");
            crumb.setPadding(16, 16, 16, 16);
            crumb.setTag(item);
            crumb.setOnClickListener(listener);
            row.addView(crumb);
        }
    }
}
