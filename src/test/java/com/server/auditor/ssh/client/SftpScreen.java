package com.server.auditor.ssh.client;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.sftp.SftpActivity;
import com.server.auditor.ssh.client.sftp.fragments.SftpFileSystemFragment;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives SftpActivity as a user would: reads and taps the rows of the panels. */
public class SftpScreen {
    public final SftpActivity activity = Robolectric.setupActivity(SftpActivity.class);

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public SftpFileSystemFragment panel(int index) {
        return (SftpFileSystemFragment) activity.getSupportFragmentManager().findFragmentByTag("SftpFragment")
                .getChildFragmentManager().findFragmentById(index == 0 ? R.id.panel_first : R.id.panel_second);
    }

    public <T extends View> T view(int panel, int id) {
        return panel(panel).requireView().findViewById(id);
    }

    /** The rows' first lines as the list shows them. */
    public List<String> rows(int panel, int list) {
        RecyclerView recycler = view(panel, list);
        RecyclerView.Adapter adapter = recycler.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            rows.add(((TextView) holder(recycler, i).itemView.findViewById(android.R.id.text1)).getText().toString());
        }
        return rows;
    }

    public List<String> files(int panel) {
        return rows(panel, R.id.sftp_recyclerView);
    }

    public String path(int panel) {
        return ((EditText) view(panel, R.id.sftp_path_root)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static RecyclerView.ViewHolder holder(RecyclerView recycler, int position) {
        RecyclerView.Adapter adapter = recycler.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /** Taps, or with a touch first long-presses, the row that shows the text. */
    public View row(int panel, int list, String text) {
        RecyclerView recycler = view(panel, list);
        int position = rows(panel, list).indexOf(text);
        if (position < 0) throw new AssertionError(text + " not in " + rows(panel, list));
        recycler.scrollToPosition(position);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 800);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    public void tap(int panel, int list, String text) {
        row(panel, list, text).performClick();
    }

    public void longPress(int panel, int list, String text) {
        View row = row(panel, list, text);
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        row.performLongClick();
    }

    /** Taps a host in the panel's host list and waits for the first listing. */
    public void connect(int panel, String host) {
        tap(panel, R.id.hosts_list, host);
        waitFor(() -> !path(panel).isEmpty());
    }
}
