/*
 * Drives SftpActivity from tests. A static waitFor polls conditions, and sql writes straight into
 * the app database. Each instance sets up the activity when it is built, and helpers find the two
 * panels, read their lists and tap rows, menus and dialogs. The connection picker has a set order
 * of calls: tap an entry, openPicker, fill, then returnFromPicker. openPicker stores the started
 * intent and picker activity, and returnFromPicker uses them to pass the result back.
 */
package com.server.auditor.ssh.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.sftp.SftpActivity;
import com.server.auditor.ssh.client.sftp.SftpConnectionPickerActivity;
import com.server.auditor.ssh.client.sftp.fragments.SftpFileSystemFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Drives SftpActivity as a user would: reads and taps the rows of the panels. */
public class SftpScreen {
    /**
     * Set up when the screen is built, so hosts or rows it should show must be stored before.
     */
    public final SftpActivity activity = Robolectric.setupActivity(SftpActivity.class);
    public SftpConnectionPickerActivity picker;
    /**
     * Kept so returnFromPicker can answer the same request openPicker ran.
     */
    private Intent started;

    /**
     * Polls for up to 20000 ms, throwing "timed out" after that. Each round moves the paused main
     * looper 10 ms and sleeps 5 ms of real time so background threads can progress.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    public static void sql(String... statements) {
        // Opens app.db directly and closes it after the statements; a failing statement throws
        // before the close.
        SQLiteDatabase db = App.getInstance().openOrCreateDatabase("app.db", 0, null);
        for (String statement : statements) {
            db.execSQL(statement);
        }
        db.close();
    }

    /** Types the answer, if any, into the latest dialog and presses OK. */
    public static AlertDialog answer(String text) {
        // Idling first lets a dialog posted to the main looper appear; with null text OK is
        // pressed without typing.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (text != null) ((EditText) dialog.findViewById(R.id.editTextDialog)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    public SftpFileSystemFragment panel(int index) {
        // Both panels are children of SftpFragment; index 0 gives panel_first and any other index
        // gives panel_second.
        return (SftpFileSystemFragment) activity.getSupportFragmentManager().findFragmentByTag("SftpFragment")
                .getChildFragmentManager().findFragmentById(index == 0 ? R.id.panel_first : R.id.panel_second);
    }

    public <T extends View> T view(int panel, int id) {
        return panel(panel).requireView().findViewById(id);
    }

    /** The rows' first lines as the list shows them. */
    @SuppressWarnings("unchecked")
    public static List<String> rows(RecyclerView recycler) {
        RecyclerView.Adapter adapter = recycler.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position is bound into a new holder of view type 0, so rows not on screen are
            // read too; each row must have an android.R.id.text1 view.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, 0);
            adapter.bindViewHolder(holder, i);
            rows.add(((TextView) holder.itemView.findViewById(android.R.id.text1)).getText().toString());
        }
        return rows;
    }

    /** The row that shows the text, laid out in the list. */
    public static View row(RecyclerView recycler, String text) {
        int position = rows(recycler).indexOf(text);
        if (position < 0) throw new AssertionError(text + " not in " + rows(recycler));
        // A RecyclerView only has holders for laid-out positions, so the list is scrolled,
        // measured and laid out at 480 by 800 before the lookup.
        recycler.scrollToPosition(position);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 800);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    public List<String> rows(int panel, int list) {
        return rows((RecyclerView) view(panel, list));
    }

    public List<String> files(int panel) {
        return rows(panel, R.id.sftp_recyclerView);
    }

    public String path(int panel) {
        return ((EditText) view(panel, R.id.sftp_path_root)).getText().toString();
    }

    public void tap(int panel, int list, String text) {
        row(view(panel, list), text).performClick();
    }

    public void tap(int panel, String file) {
        tap(panel, R.id.sftp_recyclerView, file);
    }

    public void longPress(int panel, String file) {
        longPress(view(panel, R.id.sftp_recyclerView), file);
    }

    /** A long press at a touch point. */
    public static void longPress(RecyclerView list, String text) {
        View row = row(list, text);
        // DOWN then CANCEL gives the row a touch point without a click, and the long click
        // follows.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        row.performLongClick();
    }

    /** Picks the item from the panel's action mode menu. */
    public void menu(int panel, int item) throws Exception {
        mode(panel).getMenu().performIdentifierAction(item, 0);
    }

    public ActionMode mode(int panel) throws Exception {
        // Reads the fragment's private actionMode field by reflection; it is only set while
        // selection mode is on.
        Field field = SftpFileSystemFragment.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        return (ActionMode) field.get(panel(panel));
    }

    /** Picks the action from the panel header's menu. */
    public void header(int panel, String action) {
        view(panel, R.id.buttonActionMenuHeader).performClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Clicks every item whose title equals action; when none match, nothing happens.
            if (menu.getItem(i).getTitle().equals(action)) menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
        }
    }

    /** Taps a host in the panel's host list and waits for the first listing. */
    public void connect(int panel, String host) throws Exception {
        tap(panel, R.id.hosts_list, host);
        // A non-empty path field marks that the first listing has arrived.
        waitFor(() -> !path(panel).isEmpty());
    }

    /** Opens local storage in the panel through the picker. */
    public void connectLocal(int panel) throws Exception {
        tap(panel, R.id.hosts_list, "Local storage");
        openPicker();
        returnFromPicker();
        waitFor(() -> !path(panel).isEmpty());
    }

    /** Runs the picker activity that a panel started last. */
    public SftpConnectionPickerActivity openPicker() {
        // Takes the next activity started for result from the queue, so each started picker is
        // opened once.
        started = shadowOf(activity).getNextStartedActivityForResult().intent;
        return picker = Robolectric.buildActivity(SftpConnectionPickerActivity.class, started).setup().get();
    }

    /** The picker's form: its fields, then Save. */
    public ViewGroup form() {
        // The form is the first child of the picker's content view.
        return (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Types the values into the form's fields, in order, and saves it. */
    public void fill(String... values) {
        for (int i = 0; i < values.length; i++) {
            ((EditText) form().getChildAt(i)).setText(values[i]);
        }
        // The button follows the last field, so four values give fields 0 to 3 and a click on
        // child 4.
        form().getChildAt(values.length).performClick();
    }

    /** Hands the picker's result back to the panel. */
    public void returnFromPicker() {
        // Passes the picker's result code and data back to the activity for the recorded intent.
        shadowOf(activity).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
