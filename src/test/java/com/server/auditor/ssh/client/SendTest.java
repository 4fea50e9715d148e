/*
 * Tests sending files between two panels: panel 0 is connected to the SFTP server and panel 1 to
 * local storage, each holding a few files. send selects rows like a user, starting selection mode
 * with a long press and adding rows with taps, then picks Send. retry waits for the error dialog
 * of a failed file, fixes its mode bits on disk and confirms. The tests check file contents on
 * both sides and that the transfer dialog shows while sending and is gone afterwards.
 */
package com.server.auditor.ssh.client;

import static com.server.auditor.ssh.client.SftpScreen.waitFor;
import static java.nio.file.attribute.PosixFilePermissions.fromString;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.sftp.fragments.SftpFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Path;

public class SendTest extends ServerTestBase {
    private Path local;

    @Before
    public void connectBoth() throws Exception {
        // Local storage is Robolectric's external storage directory.
        local = Environment.getExternalStorageDirectory().toPath();
        Files.createDirectories(root.resolve("dir"));
        Files.write(root.resolve("dir/inner.txt"), "inner".getBytes());
        Files.write(root.resolve("a.txt"), "a".getBytes());
        Files.write(local.resolve("l.txt"), "l".getBytes());
        Files.write(local.resolve("m.txt"), "m".getBytes());
        // The server must be stored and panel 0 connected before panel 1 opens local storage.
        connect();
        screen.connectLocal(1);
    }

    private static String read(Path file) throws Exception {
        return new String(Files.readAllBytes(file));
    }

    private SftpFragment sftp() {
        return (SftpFragment) screen.activity.getSupportFragmentManager().findFragmentByTag("SftpFragment");
    }

    /**
     * rows[0] starts selection mode with a long press; the other rows are added with taps, so at
     * least one row is required.
     */
    private void send(int panel, String... rows) throws Exception {
        screen.longPress(panel, rows[0]);
        for (int i = 1; i < rows.length; i++) {
            screen.tap(panel, rows[i]);
        }
        screen.menu(panel, R.id.send);
    }

    /** Waits for the error dialog that names the path, then makes the file usable and retries. */
    private void retry(String path, String mode) throws Exception {
        // The message has to start with the path plus a newline, so an older dialog about another
        // file does not match.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(path + "\n"));
        // substring(1) drops the leading slash so the path resolves under root; "/l.txt" becomes
        // root/l.txt.
        Files.setPosixFilePermissions(root.resolve(path.substring(1)), fromString(mode));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void sendsInEachDirection() throws Exception {
        send(0, "dir/", "a.txt");
        // The transfer dialog shows while the send runs and is cleared once it finishes.
        assertTrue(sftp().getTransferDialog().isShowing());
        waitFor(() -> screen.files(1).containsAll(asList("dir/", "a.txt")));
        assertEquals("inner", read(local.resolve("dir/inner.txt")));
        assertNull(sftp().getTransferDialog());

        screen.longPress(1, "l.txt");
        screen.header(1, "Send");
        waitFor(() -> screen.files(0).contains("l.txt"));
        assertEquals("l", read(root.resolve("l.txt")));
        assertNull(sftp().getTransferDialog());

        // Switches panel 1 to the server's /dir, so the next send from panel 0 goes server to
        // server.
        screen.view(1, R.id.host_picker_root).performClick();
        SftpScreen.row((RecyclerView) screen.activity.getSupportFragmentManager().findFragmentByTag("HostsScreen").requireView(), HOST).performClick();
        waitFor(() -> screen.path(1).equals("Root"));
        screen.tap(1, "dir/");
        waitFor(() -> screen.path(1).equals("/dir"));
        send(0, "a.txt");
        waitFor(() -> screen.files(1).contains("a.txt"));
        assertEquals("a", read(root.resolve("dir/a.txt")));
    }

    @Test
    public void goesOnAfterAFailedFileAndRetries() throws Exception {
        Files.write(root.resolve("l.txt"), "old".getBytes());
        // A read-only l.txt makes the server refuse the upload, while m.txt still has to arrive.
        Files.setPosixFilePermissions(root.resolve("l.txt"), fromString("r--r--r--"));
        send(1, "l.txt", "m.txt");
        retry("/l.txt", "rw-r--r--");
        assertEquals("m", read(root.resolve("m.txt")));
        waitFor(() -> read(root.resolve("l.txt")).equals("l"));

        // A write-only a.txt makes the server refuse to read it, so the download fails until retry
        // fixes its mode.
        Files.setPosixFilePermissions(root.resolve("a.txt"), fromString("-w-------"));
        send(0, "a.txt");
        retry("/a.txt", "rw-------");
        waitFor(() -> Files.exists(local.resolve("a.txt")));
    }

    @Test
    public void opensAFile() throws Exception {
        shadowOf(screen.activity).clearNextStartedActivities();
        screen.tap(0, "a.txt");
        DialogFragment dialog = (DialogFragment) screen.panel(0).getChildFragmentManager().findFragmentByTag("SftpProgressDialog");
        ((ViewGroup) dialog.requireView()).getChildAt(1).performClick();
        // The real sleep gives background work time to finish before the main looper runs what it
        // posted.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen.activity).getNextStartedActivity());
        screen.tap(0, "a.txt");
        waitFor(() -> shadowOf(screen.activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The downloaded file is expected to be shared as a content URI under cache.
        assertEquals("content://com.server.auditor.ssh.client.files/cache/a.txt", view.getData().toString());
    }
}
