/*
 * Tests the share screens for packages and snippets with one shared flow. It inserts two rows,
 * opens the screen with ids, and checks the list order, the count text and the result and stored
 * "sharing_ids" after Share. It then checks that Cancel and the back key finish a one-item screen
 * and leave no "sharing_ids" stored.
 */
package com.server.auditor.ssh.client;

import static com.server.auditor.ssh.client.SftpScreen.sql;
import static com.server.auditor.ssh.client.SftpScreen.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.server.auditor.ssh.client.sharing.SharePackagesActivity;
import com.server.auditor.ssh.client.sharing.ShareSnippetsActivity;
import com.server.auditor.ssh.client.utils.settings.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private Activity open(Class<? extends Activity> screen, long... ids) throws Exception {
        // The ids go in as a long array extra "ids"; the list's adapter is set later, so the
        // helper waits for it.
        Activity activity = Robolectric.buildActivity(screen, new Intent().putExtra("ids", ids)).setup().get();
        ListView list = activity.findViewById(R.id.share_list);
        waitFor(() -> list.getAdapter() != null);
        return activity;
    }

    /** Items and their count, Share, then Cancel and the back key on a screen of one item. */
    private void shares(Class<? extends Activity> screen, String table) throws Exception {
        // The table name is concatenated in, and both tables take rows of an id and a name.
        sql("INSERT INTO " + table + " VALUES (1, 'one')", "INSERT INTO " + table + " VALUES (2, 'two')");
        SharedPreferences state = SettingsManager.getInstance().getPreferences();
        Activity activity = open(screen, 2, 1);
        // Ids are given as 2 then 1, and the list follows that order, so "two" comes first.
        assertEquals("two", ((ListView) activity.findViewById(R.id.share_list)).getAdapter().getItem(0));
        assertEquals("2 selected", ((TextView) activity.findViewById(R.id.share_count)).getText().toString());
        activity.findViewById(R.id.share_button).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertArrayEquals(new long[]{2, 1}, shadowOf(activity).getResultIntent().getLongArrayExtra("ids"));
        // Share stores the ids comma-joined in the order given.
        assertEquals("2,1", state.getString("sharing_ids", null));

        activity = open(screen, 1);
        // With one item the count text is empty.
        assertEquals("", ((TextView) activity.findViewById(R.id.share_count)).getText().toString());
        activity.findViewById(R.id.cancel_button).performClick();
        waitFor(activity::isFinishing);
        assertNull(state.getString("sharing_ids", null));
        // The value is set by hand first so the test can show that the back key clears it.
        state.edit().putString("sharing_ids", "1").apply();
        activity = open(screen, 1);
        activity.onBackPressed();
        waitFor(activity::isFinishing);
        assertNull(state.getString("sharing_ids", null));
    }

    @Test
    public void sharesPackages() throws Exception {
        shares(SharePackagesActivity.class, "packages");
    }

    @Test
    public void sharesSnippets() throws Exception {
        shares(ShareSnippetsActivity.class, "snippets");
    }
}
