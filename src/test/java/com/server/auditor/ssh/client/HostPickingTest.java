/*
 * Tests how a panel picks its connection: the host list with groups and breadcrumbs, editing a
 * host on a long press, saving a new host, local storage, and the host info and host picker
 * entries. Each test stores hosts or table rows first and only then builds an SftpScreen. It then
 * acts through the screen and checks where the panel ends up. connectsTo hands the picker's result
 * back and waits for the panel's path. storedHost reads back the host with id 1 so a test can
 * check what was saved.
 */
package com.server.auditor.ssh.client;

import static com.server.auditor.ssh.client.SftpScreen.sql;
import static com.server.auditor.ssh.client.SftpScreen.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.utils.settings.SettingsManager;

import org.junit.Test;
import java.io.File;

public class HostPickingTest extends ServerTestBase {
    /**
     * Joins the texts of the breadcrumb bar's children in panel 0 with no separator, so the crumbs
     * Hosts, prod and web read "Hosts /prod /web /".
     */
    private String crumbs() {
        ViewGroup row = screen.view(0, R.id.connection_items_list);
        String text = "";
        for (int i = 0; i < row.getChildCount(); i++) {
            text += ((TextView) row.getChildAt(i)).getText();
        }
        return text;
    }

    /**
     * Needs openPicker to have run first, since returnFromPicker uses the intent and picker it
     * recorded; waits until panel 0's current path equals folder.
     */
    private void connectsTo(String folder) throws Exception {
        screen.returnFromPicker();
        waitFor(() -> screen.panel(0).getCurrentPath().equals(folder));
    }

    /**
     * Id 1 is the first host stored in a test; it is passed through the ssh configs repository's
     * join before the test reads its password or port.
     */
    private Host storedHost() {
        Host host = App.getInstance().getHostsRepository().get(1);
        App.getInstance().getSshConfigsRepository().join(host);
        return host;
    }

    @Test
    public void opensGroupsAndConnectsToAHost() throws Exception {
        // Two identical hosts are stored so the UPDATE below can move the one with _id 2 into
        // group web while the other stays at the top level.
        server.store(SftpTestServer.PASSWORD);
        server.store(SftpTestServer.PASSWORD);
        sql("INSERT INTO groups VALUES (1, 'prod', NULL)", "INSERT INTO groups VALUES (2, 'web', 1)",
                "UPDATE hosts SET group_id = 2 WHERE _id = 2");
        screen = new SftpScreen();
        // The top level lists the group prod, the ungrouped host, then the fixed entries.
        assertEquals(asList("prod/", HOST, "Local storage", "Amazon S3", "New host"), screen.rows(0, R.id.hosts_list));
        screen.tap(0, R.id.hosts_list, "prod/");
        screen.tap(0, R.id.hosts_list, "web/");
        // Inside prod/web only the moved host is left.
        assertEquals(asList(HOST), screen.rows(0, R.id.hosts_list));
        assertEquals("Hosts /prod /web /", crumbs());
        ((ViewGroup) screen.view(0, R.id.connection_items_list)).getChildAt(0).performClick();
        assertEquals("Hosts /", crumbs());
        screen.connect(0, HOST);
        assertEquals("127.0.0.1", ((TextView) screen.view(0, R.id.host_picker_title)).getText().toString());
        ImageView icon = screen.view(0, R.id.host_picker_icon);
        // The host was stored with "linux" as its os value, and the picker header is expected to
        // show the Linux drawable for it.
        assertEquals(R.drawable.os_linux, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void editsAHostOnALongPress() throws Exception {
        // A wrong password is stored so the test can see it prefilled in the form and then
        // replaced by the saved one.
        server.store("wrong");
        screen = new SftpScreen();
        SftpScreen.longPress(screen.view(0, R.id.hosts_list), HOST);
        assertEquals("editHostFromMainScreen", screen.openPicker().getIntent().getAction());
        // Child 3 is the password field, matching the fill order of host, port, user and password.
        assertEquals("wrong", ((TextView) screen.form().getChildAt(3)).getText().toString());
        screen.fill("127.0.0.1", "" + server.port(), "user", "secret");
        connectsTo("/");
        assertEquals("secret", storedHost().getPassword());
    }

    @Test
    public void storesANewHost() throws Exception {
        screen = new SftpScreen();
        screen.tap(0, R.id.hosts_list, "New host");
        screen.openPicker();
        screen.fill("127.0.0.1", "" + server.port(), "user", "secret");
        connectsTo("/");
        assertEquals(server.port(), storedHost().getPort());
    }

    @Test
    public void opensLocalStorage() throws Exception {
        new File(Environment.getExternalStorageDirectory(), "local.txt").createNewFile();
        screen = new SftpScreen();
        screen.tap(0, R.id.hosts_list, "Local storage");
        screen.openPicker();
        connectsTo(Environment.getExternalStorageDirectory().getCanonicalPath());
        assertEquals(asList("../", "local.txt"), screen.files(0));
        assertEquals(0, screen.panel(0).getSftpSession().getId());
    }

    @Test
    public void hostInfoPicksAStoredHost() throws Exception {
        server.store(SftpTestServer.PASSWORD);
        screen = new SftpScreen();
        screen.view(0, R.id.sftp_host_info).performClick();
        screen.openPicker();
        SftpScreen.row((RecyclerView) ((ViewGroup) screen.picker.findViewById(android.R.id.content)).getChildAt(0), HOST).performClick();
        assertEquals(1001, shadowOf(screen.picker).getResultCode());
        connectsTo("/");
        // Opening the picker once through host info should leave this preference at 1.
        assertEquals(1, SettingsManager.getInstance().getPreferences().getInt("connection_picker_opened", 0));
    }

    @Test
    public void hostPickerOpensHostsScreen() throws Exception {
        server.store(SftpTestServer.PASSWORD);
        screen = new SftpScreen();
        screen.view(0, R.id.host_picker_root).performClick();
        // Back closes the hosts screen but must not finish the activity.
        screen.activity.onBackPressed();
        assertNull(screen.activity.getSupportFragmentManager().findFragmentByTag("HostsScreen"));
        assertFalse(screen.activity.isFinishing());
        screen.view(0, R.id.host_picker_root).performClick();
        Fragment hosts = screen.activity.getSupportFragmentManager().findFragmentByTag("HostsScreen");
        // The hosts fragment's root view is the list itself.
        SftpScreen.row((RecyclerView) hosts.requireView(), HOST).performClick();
        waitFor(() -> screen.panel(0).getCurrentPath().equals("/"));
    }
}
