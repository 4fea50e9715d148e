/*
 * Returns a Host through the activity result, each kind with its own code and extra: 1000 with
 * selected_local_host, 1001 with selected_remote_host and 1002 with selected_aws_host. Stored
 * hosts come from a HostsScreen fragment, while forms are built in code from parallel arrays of
 * hints and values and come back as typed strings on Save. Only the host form persists its result,
 * to the SSH config and hosts repositories, before finishing.
 */
package com.server.auditor.ssh.client.sftp;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.fragments.hostngroups.HostsScreen;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.HostType;

import java.util.function.Consumer;

/**
 * Chooses the host of a panel, by the intent's action: a stored host (no action), a host form
 * (new or edited), local storage, or an S3 bucket form.
 */
public class SftpConnectionPickerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getAction();
        if (action == null) {
            HostsScreen screen = HostsScreen.newInstance(HostsScreen.Mode.SFTP);
            // Picking a stored host finishes at once with code 1001, the same code the host form
            // returns.
            screen.setHostSelectionListener(host -> finishWith(1001, "selected_remote_host", host));
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, screen).commit();
        } else if (action.equals("localFromMainScreen")) {
            // No screen is shown here; a local Host with id 0 is built in place and the activity
            // finishes at once.
            finishWith(1000, "selected_local_host", new Host(0, HostType.local, "Local storage", 0, null, null, null, null, 0, null));
        } else if (action.equals("s3FromMainScreen")) {
            // Four null values give blank fields; the endpoint goes to the host field, the access
            // and secret keys to the positions that SessionAws reads as username and password, and
            // the bucket to the last argument.
            showForm(new String[]{"Endpoint", "Bucket", "Access key", "Secret key"}, new String[4], values ->
                    finishWith(1002, "selected_aws_host", new Host(0, HostType.aws, values[0], 0, values[2], values[3], null, null, 0, values[1])));
        } else {
            // A connection_bundle extra, when present, prefills the form and turns the save into
            // an edit of that host.
            Host edited = getIntent().getParcelableExtra("connection_bundle");
            // The prefill follows the hint order, with the port turned into text.
            String[] values = edited == null ? new String[4]
                    : new String[]{edited.getHost(), String.valueOf(edited.getPort()), edited.getUsername(), edited.getPassword()};
            showForm(new String[]{"Address", "Port", "User name", "Password"}, values, fields -> saveHost(edited, fields));
        }
    }

    private void saveHost(Host edited, String[] values) {
        // An empty port falls back to 22, and any other text goes through Integer.parseInt, which
        // throws NumberFormatException for text that is not an int, such as 99999999999.
        int port = values[1].isEmpty() ? 22 : Integer.parseInt(values[1]);
        // A new host gets id 0, while an edit keeps the original id, OS model type, group id and
        // SSH config id, so the host stays in its group.
        Host host = edited == null
                ? new Host(0, HostType.remote, values[0], port, values[2], values[3], null, null, 0, null)
                : new Host(edited.getId(), HostType.remote, values[0], port, values[2], values[3],
                edited.getOsModelType(), edited.getGroupId(), edited.getSshConfigId(), null);
        // The same Host object is saved to the SSH config repository first and then to the hosts
        // repository.
        App.getInstance().getSshConfigsRepository().save(host);
        App.getInstance().getHostsRepository().save(host);
        finishWith(1001, "selected_remote_host", host);
    }

    /**
     * hints and values have to be the same length; a null value leaves its field blank.
     */
    private void showForm(String[] hints, String[] values, Consumer<String[]> save) {
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        EditText[] fields = new EditText[hints.length];
        for (int i = 0; i < hints.length; i++) {
            fields[i] = new EditText(this);
            fields[i].setHint(hints[i]);
            fields[i].setText(values[i]);
            form.addView(fields[i]);
        }
        // Only the host form, recognised by its second hint, gets a numeric keyboard; in the S3
        // form the second field is the bucket.
        if (hints[1].equals("Port")) {
            fields[1].setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        Button button = new Button(this);
        button.setText("Save");
        button.setOnClickListener(v -> {
            // Values are read when Save is pressed, in field order, so the array's indexes match
            // the hints.
            String[] typed = new String[fields.length];
            for (int i = 0; i < fields.length; i++) {
                typed[i] = fields[i].getText().toString();
            }
            save.accept(typed);
        });
        form.addView(button);
        setContentView(form);
    }

    /**
     * The caller tells the kinds of host apart by both the result code and the extra name.
     */
    private void finishWith(int resultCode, String extra, Host host) {
        setResult(resultCode, new Intent().putExtra(extra, host));
        finish();
    }
}
