/*
 * Opens the app's one SQLite database when the process starts and hands out the repositories built
 * on it. onCreate stores the instance in a static field and opens or creates app.db at version 1.
 * It runs the SCHEMA statements only when the file is new, then gives the same connection to all
 * five repositories. Other code reaches them through getInstance() and the getters, which return
 * null until onCreate has run.
 */
package com.server.auditor.ssh.client.app;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.GroupsRepository;
import com.server.auditor.ssh.client.database.HostsRepository;
import com.server.auditor.ssh.client.database.PackageDBRepository;
import com.server.auditor.ssh.client.database.SnippetDBRepository;
import com.server.auditor.ssh.client.database.SshConfigsRepository;

public class App extends Application {
    /**
     * Run in this order on the first open only; an app.db that already exists keeps its tables, so
     * an edited statement here does not reach it while the version stays 1.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE groups (_id INTEGER PRIMARY KEY, title TEXT, parent_id INTEGER)",
            "CREATE TABLE ssh_configs (_id INTEGER PRIMARY KEY, port INTEGER, username TEXT, password TEXT)",
            "CREATE TABLE hosts (_id INTEGER PRIMARY KEY, address TEXT, os TEXT, group_id INTEGER, ssh_config_id INTEGER)",
            "CREATE TABLE packages (_id INTEGER PRIMARY KEY, title TEXT)",
            "CREATE TABLE snippets (_id INTEGER PRIMARY KEY, title TEXT)"
    };

    private static App instance;

    private HostsRepository hostsRepository;
    private GroupsRepository groupsRepository;
    private SshConfigsRepository sshConfigsRepository;
    private PackageDBRepository packageDBRepository;
    private SnippetDBRepository snippetDBRepository;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because AppPreferences and HostsScreen read the application through
        // getInstance().
        instance = this;
        // Only the writable database is kept, not the helper; getWritableDatabase() creates the
        // file and calls the onCreate below if the file does not exist yet.
        SQLiteDatabase db = new SQLiteOpenHelper(this, "app.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : SCHEMA) {
                    db.execSQL(table);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        hostsRepository = new HostsRepository(db);
        groupsRepository = new GroupsRepository(db);
        sshConfigsRepository = new SshConfigsRepository(db);
        packageDBRepository = new PackageDBRepository(db);
        snippetDBRepository = new SnippetDBRepository(db);
    }

    public HostsRepository getHostsRepository() {
        return hostsRepository;
    }

    public GroupsRepository getGroupsRepository() {
        return groupsRepository;
    }

    public SshConfigsRepository getSshConfigsRepository() {
        return sshConfigsRepository;
    }

    public PackageDBRepository getPackageDBRepository() {
        return packageDBRepository;
    }

    public SnippetDBRepository getSnippetDBRepository() {
        return snippetDBRepository;
    }
}
