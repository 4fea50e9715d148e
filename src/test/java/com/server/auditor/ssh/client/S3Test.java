/*
 * Tests an S3 panel against s3proxy serving a memory blob store. Before each test a bucket with
 * four keys is filled, the proxy is started on a free port, and panel 0 connects through the
 * Amazon S3 form until its path reads "Root". The tests act through the screen and check the
 * effects directly in the store. The proxy is stopped after each test.
 */
package com.server.auditor.ssh.client;

import static com.server.auditor.ssh.client.SftpScreen.answer;
import static com.server.auditor.ssh.client.SftpScreen.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;
import org.jclouds.blobstore.domain.Tier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URI;

/** Against an in-process s3proxy over a memory blob store. */
public class S3Test extends ServerTestBase {
    private BlobStore store;
    private S3Proxy proxy;

    private void put(String key) {
        // The payload is the key's own bytes; a key ending in "/" acts as a folder marker.
        store.putBlob("bucket", store.blobBuilder(key).payload(key.getBytes()).build());
    }

    @Before
    public void openBucket() throws Exception {
        store = ContextBuilder.newBuilder("transient").build(BlobStoreContext.class).getBlobStore();
        store.createContainerInLocation(null, "bucket");
        // Only docs gets a marker; logs exists just as the prefix of logs/today.txt.
        put("docs/");
        put("docs/notes.txt");
        put("logs/today.txt");
        put("a.txt");
        // Port 0 lets the system pick a free port, which getPort reports later.
        proxy = S3Proxy.builder().blobStore(store).endpoint(URI.create("http://127.0.0.1:0"))
                .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, "access", "secret").build();
        proxy.start();
        // start can return before the proxy serves requests, so the test polls its state.
        waitFor(() -> proxy.getState().equals("STARTED"));
        screen = new SftpScreen();
        screen.tap(0, R.id.hosts_list, "Amazon S3");
        screen.openPicker();
        // The S3 form takes endpoint, bucket, access key and secret, in that order.
        screen.fill("http://127.0.0.1:" + proxy.getPort(), "bucket", "access", "secret");
        screen.returnFromPicker();
        waitFor(() -> screen.path(0).equals("Root"));
    }

    @After
    public void stopProxy() throws Exception {
        proxy.stop();
    }

    @Test
    public void browsesAndChangesTheBucket() throws Exception {
        // Folders come before files, and logs/ is listed from its prefix alone.
        assertEquals(asList("docs/", "logs/", "a.txt"), screen.files(0));
        screen.tap(0, "docs/");
        waitFor(() -> screen.files(0).equals(asList("../", "notes.txt")));
        screen.header(0, "New folder");
        answer("new");
        // A new folder is checked as a marker key ending in "/" under the current prefix.
        waitFor(() -> store.blobExists("bucket", "docs/new/"));
        screen.longPress(0, "notes.txt");
        screen.menu(0, R.id.rename);
        answer("n.txt");
        // Both the list and the store are checked, so the rename must show up in the list and also
        // leave no blob under the old key.
        waitFor(() -> screen.files(0).equals(asList("../", "new/", "n.txt")) && !store.blobExists("bucket", "docs/notes.txt"));
    }

    @Test
    public void changesTheStorageClass() throws Exception {
        screen.longPress(0, "a.txt");
        screen.menu(0, R.id.change_storage_class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // No storage class change yet, so position 0 is checked; picking position 3 and confirming
        // should turn the blob's tier into Tier.COOL.
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        dialog.getListView().performItemClick(null, 3, 3);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> store.blobMetadata("bucket", "a.txt").getTier() == Tier.COOL);
    }
}
