/*
 * Hosts one SftpFragment under a fixed tag and passes back presses through it.
 */
package com.server.auditor.ssh.client.sftp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment;

public class SftpActivity extends AppCompatActivity {
    /**
     * The tag lets onBackPressed find the fragment again.
     */
    private static final String TAG = "SftpFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sftp);
        setSupportActionBar(findViewById(R.id.toolbar));
        // After recreation the fragment manager restores the fragment under this tag, so adding it
        // again would create a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new SftpFragment(), TAG).commit();
        }
    }

    @Override
    public void onBackPressed() {
        SftpFragment fragment = (SftpFragment) getSupportFragmentManager().findFragmentByTag(TAG);
        // The default back handling runs when no fragment is found or when canGoBack returns true;
        // otherwise the press is consumed.
        if (fragment == null || fragment.canGoBack()) {
            super.onBackPressed();
        }
    }
}
