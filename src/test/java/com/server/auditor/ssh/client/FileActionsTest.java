/*
 * Exercises the file actions of a connected panel against a test server seeded with a folder, a
 * file set to 644, and a file whose name contains a quote. The tests check selection with its
 * header and tab colours, which menu items show on remote, local and tablet layouts, rename,
 * chmod, delete and new folder through dialogs, error reporting, and paths typed into the terminal
 * or copied. answer fills and confirms the latest dialog, and typed waits until the server has
 * received the given text.
 */
package com.server.auditor.ssh.client;

import static com.server.auditor.ssh.client.SftpScreen.answer;
import static com.server.auditor.ssh.client.SftpScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.text.Spanned;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.server.auditor.ssh.client.sftp.adapters.FileListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

public class FileActionsTest extends ServerTestBase {

    @Before
    public void start() throws Exception {
        Files.createDirectories(root.resolve("dir"));
        Files.write(root.resolve("dir/inner.txt"), new byte[1]);
        Files.write(root.resolve("a.txt"), new byte[1]);
        Files.write(root.resolve("it's.txt"), new byte[1]);
        Files.setPosixFilePermissions(root.resolve("a.txt"), PosixFilePermissions.fromString("rw-r--r--"));
        connect();
    }

    private boolean visible(int panel, int item) throws Exception {
        // Looks the item up in the panel's current action mode menu.
        return screen.mode(panel).getMenu().findItem(item).isVisible();
    }

    private void act(String row, int item) throws Exception {
        // The long-press opens the action mode on the row before the menu item is run.
        screen.longPress(0, row);
        screen.menu(0, item);
    }

    private void typed(String text) throws Exception {
        // Checks only the tail of everything the server received, so the expected text must be the
        // latest sent.
        waitFor(() -> server.typed().endsWith(text));
    }

    @Test
    public void selectsRowsInAnActionMode() throws Exception {
        screen.tap(0, "dir/");
        waitFor(() -> screen.files(0).contains("inner.txt"));
        screen.longPress(0, "inner.txt");
        // Long-pressing one row gives the title "1 selected" in both the action mode and the
        // header.
        assertEquals("1 selected", screen.mode(0).getTitle().toString());
        assertEquals("1 selected", ((TextView) screen.view(0, R.id.header_text)).getText().toString());
        TabLayout tabs = screen.activity.findViewById(R.id.tabLayout);
        int[] selected = {android.R.attr.state_selected};
        // The selected tab's text colour is compared exactly while a row is selected, and again
        // after the selection ends.
        assertEquals(0xFF1E88E5, tabs.getTabTextColors().getColorForState(selected, 0));
        screen.tap(0, "../");
        // Tapping ../ during selection does not select its row.
        assertFalse(((FileListAdapter) ((RecyclerView) screen.view(0, R.id.sftp_recyclerView)).getAdapter()).isSelected(0));
        screen.tap(0, "inner.txt");
        // Tapping the only selected row clears it, so the header shows the folder path again.
        assertEquals("/dir", ((TextView) screen.view(0, R.id.header_text)).getText().toString());
        assertEquals(0xFF43A047, tabs.getTabTextColors().getColorForState(selected, 0));
    }

    @Test
    public void menuShowsWhatFitsTheSelection() throws Exception {
        // Seeds the editor history that editInTerminal writes, so the second-editor item takes its
        // title from lastButOne.
        screen.activity.getSharedPreferences("sharedPreferenceSftpEditorsRate", 0).edit()
                .putString("lastEditor", "vim").putString("lastButOne", "nano").apply();
        screen.longPress(0, "a.txt");
        for (int item : new int[]{R.id.permission, R.id.edit_in_terminal, R.id.script_path, R.id.put_path, R.id.copy_path}) {
            assertTrue(visible(0, item));
        }
        // Rename and the storage class item stay hidden for a remote file.
        assertFalse(visible(0, R.id.rename) || visible(0, R.id.change_storage_class));
        assertEquals("Edit with nano", screen.mode(0).getMenu().findItem(R.id.edit_with_2nd_editor).getTitle().toString());
        MenuItem send = screen.mode(0).getMenu().findItem(R.id.send);
        // With only one panel connected, send must be disabled and its title must be styled text.
        assertFalse(send.isEnabled() || !(send.getTitle() instanceof Spanned));
        screen.tap(0, "dir/");
        // Adding a folder to the selection hides the items meant only for files.
        assertFalse(visible(0, R.id.permission) || visible(0, R.id.copy_path) || visible(0, R.id.edit_with_1st_editor)
                || visible(0, R.id.put_path));
        screen.mode(0).finish();

        ((TabLayout) screen.activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // A file in external storage shows up in the local panel.
        Files.write(Environment.getExternalStorageDirectory().toPath().resolve("l.txt"), new byte[1]);
        screen.connectLocal(1);
        screen.longPress(1, "l.txt");
        // In a local panel rename is offered, and with both panels connected send is enabled,
        // while the terminal items stay hidden.
        assertTrue(visible(1, R.id.rename) && screen.mode(1).getMenu().findItem(R.id.send).isEnabled());
        assertFalse(visible(1, R.id.permission) || visible(1, R.id.edit_in_terminal) || visible(1, R.id.put_path));

        // The sw600dp qualifier switches to the tablet layout, where a long-press yields an empty
        // action mode menu.
        RuntimeEnvironment.setQualifiers("+sw600dp");
        screen = new SftpScreen();
        screen.connect(0, HOST);
        screen.longPress(0, "a.txt");
        assertEquals(0, screen.mode(0).getMenu().size());
    }

    @Test
    public void renamesChangesModeDeletesAndMakesFolders() throws Exception {
        act("a.txt", R.id.rename);
        answer("b.txt");
        waitFor(() -> screen.files(0).contains("b.txt"));
        act("b.txt", R.id.permission);
        // The dialog is prefilled with the octal mode set in start.
        assertEquals("644", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editTextDialog)).getText().toString());
        answer("600");
        waitFor(() -> PosixFilePermissions.toString(Files.getPosixFilePermissions(root.resolve("b.txt"))).equals("rw-------"));
        screen.longPress(0, "dir/");
        screen.header(0, "Delete");
        // answer(null) confirms the dialog without text, and the message counts the selection.
        assertEquals("Delete 1 item?", shadowOf(answer(null)).getMessage().toString());
        waitFor(() -> !screen.files(0).contains("dir/"));
        screen.header(0, "New folder");
        // An empty name sets an error and keeps the dialog open.
        AlertDialog dialog = answer("");
        assertEquals("Enter a folder name", ((EditText) dialog.findViewById(R.id.editTextDialog)).getError().toString());
        assertTrue(dialog.isShowing());
        answer("new");
        waitFor(() -> screen.files(0).contains("new/"));
    }

    @Test
    public void showsErrors() throws Exception {
        act("a.txt", R.id.rename);
        // Renaming onto an existing folder's name fails, and the error appears as a toast.
        answer("dir");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Without read permission the folder cannot be emptied, so the delete fails and a dialog
        // message starts with the path.
        Files.setPosixFilePermissions(root.resolve("dir"), PosixFilePermissions.fromString("-wx------"));
        act("dir/", R.id.delete);
        answer(null);
        waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("/dir\n"));
    }

    @Test
    public void copiesAndTypesPaths() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) screen.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        act("it's.txt", R.id.put_path);
        // The single quote is escaped in shell style by closing the quotes, adding an escaped
        // quote, and reopening them.
        typed("'//it'\\''s.txt'");
        act("a.txt", R.id.script_path);
        answer("ls //a.txt");
        // The script text is sent as typed, with no newline added.
        typed("ls //a.txt");
        act("a.txt", R.id.edit_in_terminal);
        answer("vim");
        // Edit in terminal quotes the path and ends the command with a newline.
        typed("vim '//a.txt'\n");
        act("a.txt", R.id.edit_in_terminal);
        answer("nano");
        typed("nano '//a.txt'\n");
        // After vim and then nano, lastButOne holds vim.
        assertEquals("vim", screen.activity.getSharedPreferences("sharedPreferenceSftpEditorsRate", 0).getString("lastButOne", ""));
        act("a.txt", R.id.edit_with_2nd_editor);
        // The second-editor item runs the lastButOne command.
        typed("vim '//a.txt'\n");
        screen.longPress(0, "a.txt");
        screen.header(0, "Put path");
        // Put path from the header types the quoted path with no newline, right after the previous
        // command.
        typed("vim '//a.txt'\n'//a.txt'");
        screen.header(0, "Copy name");
        assertEquals("a.txt", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        screen.menu(0, R.id.copy_path);
        // Copy path copies the joined path unquoted and confirms with a toast.
        assertEquals("//a.txt", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to the clipboard", ShadowToast.getTextOfLatestToast());
    }
}
