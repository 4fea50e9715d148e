package com.server.auditor.ssh.client;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Path;

/** Runs an in-process SFTP server over a temp folder for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    static final String HOST = "user@127.0.0.1";
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    protected Path root;
    protected SftpTestServer server;
    protected SftpScreen screen;

    @Before
    public void startServer() throws Exception {
        root = temp.getRoot().toPath();
        server = new SftpTestServer(root);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** Stores the server as a host, opens SftpActivity and connects the first panel to it. */
    protected void connect() throws Exception {
        server.store(SftpTestServer.PASSWORD);
        screen = new SftpScreen();
        screen.connect(0, HOST);
    }
}
