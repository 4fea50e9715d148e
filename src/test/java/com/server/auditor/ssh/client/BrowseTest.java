/*
 * Drives the SFTP screen against a test server whose root is seeded before each test with a nested
 * folder, a 3-byte file, a dot file, and a folder without owner read permission. The tests cover
 * listing and navigating, hiding dot files and pull-to-refresh, a folder that cannot be listed or
 * has vanished, and a refused login.
 */
package com.server.auditor.ssh.client;

import static com.server.auditor.ssh.client.SftpScreen.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.server.auditor.ssh.client.app.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.concurrent.Callable;

public class BrowseTest extends ServerTestBase {

    @Before
    public void makeFiles() throws Exception {
        Files.createDirectories(root.resolve("docs/deep"));
        Files.write(root.resolve("a.txt"), new byte[3]);
        Files.write(root.resolve(".hidden"), new byte[1]);
        // "-wx------" lets the owner enter the folder but not list it, which produces the
        // permission-denied case.
        Files.createDirectory(root.resolve("locked"), PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("-wx------")));
    }

    @Test
    public void browsesFolders() throws Exception {
        server.store(SftpTestServer.PASSWORD);
        screen = new SftpScreen();
        // The host list starts with the saved server, followed by the built-in entries.
        assertEquals(asList(HOST, "Local storage", "Amazon S3", "New host"), screen.rows(0, R.id.hosts_list));
        screen.connect(0, HOST);
        assertEquals("Root", screen.path(0));
        // Folders come first with a trailing slash, and the dot file sorts before a.txt.
        assertEquals(asList("docs/", "locked/", ".hidden", "a.txt"), screen.files(0));

        screen.tap(0, "docs/");
        waitFor(() -> screen.path(0).equals("/docs"));
        assertEquals(asList("../", "deep/"), screen.files(0));
        screen.tap(0, "../");
        waitFor(() -> screen.path(0).equals("Root"));

        EditText pathBar = screen.view(0, R.id.sftp_path_root);
        pathBar.setText("/docs/deep");
        // Typing a path and pressing Go jumps straight there; back then returns to the parent,
        // /docs.
        pathBar.onEditorAction(EditorInfo.IME_ACTION_GO);
        waitFor(() -> screen.files(0).equals(asList("../")));
        screen.activity.onBackPressed();
        waitFor(() -> screen.path(0).equals("/docs"));
    }

    @Test
    public void hidesDotFilesAndRefreshes() throws Exception {
        connect();
        screen.view(0, R.id.buttonActionMenuHeader).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(-1, 0);
        waitFor(() -> !screen.files(0).contains(".hidden"));
        assertFalse(AppPreferences.getInstance().getPreferences().getBoolean("show_hidden_settings", true));

        // The file is written after the listing, so it appears only once the panel refreshes.
        Files.write(root.resolve("b.txt"), new byte[1]);
        // The private listener field is read by reflection to trigger a refresh the same way a
        // pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.view(0, R.id.swipeRefreshLayoutSftp))).onRefresh();
        waitFor(() -> screen.files(0).contains("b.txt"));
    }

    @Test
    public void goesBackFromAFolderItCannotListOrEnter() throws Exception {
        connect();
        screen.tap(0, "locked/");
        waitFor(() -> "Permission denied".equals(ShadowToast.getTextOfLatestToast()));
        // After the denial, the panel stays at the root with the folder still listed.
        waitFor(() -> screen.panel(0).getCurrentPath().equals("/") && screen.files(0).contains("locked/"));
        Callable<Boolean> spinnerClosed = () -> !screen.panel(0).getProgressDialog().isAdded();
        waitFor(spinnerClosed);
        // Moving docs away makes the next tap target a missing folder, and the spinner must still
        // close.
        Files.move(root.resolve("docs"), root.resolve("gone"));
        screen.tap(0, "docs/");
        waitFor(spinnerClosed);
    }

    @Test
    public void refusedLoginReturnsToHostSelection() throws Exception {
        // A wrong stored password makes the login fail, which shows a toast and returns the panel
        // to host selection.
        server.store("wrong");
        screen = new SftpScreen();
        screen.tap(0, R.id.hosts_list, HOST);
        waitFor(() -> "Could not connect to 127.0.0.1".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, screen.view(0, R.id.host_selection_layout).getVisibility());
    }
}
