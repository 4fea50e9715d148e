package com.server.auditor.ssh.client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Starts the app under Robolectric against the in-process SFTP server and prints what the first
 * panel shows after tapping that host. Not a test: it asserts nothing. Run it with
 * mvn -B test -Dtest=SftpStart [-Droot=/a/folder].
 */
@RunWith(RobolectricTestRunner.class)
public class SftpStart {
    @Test
    public void start() throws Exception {
        String folder = System.getProperty("root");
        Path root = folder != null ? Paths.get(folder) : Files.createTempDirectory("root");
        if (folder == null) {
            Files.createDirectories(root.resolve("docs"));
            Files.write(root.resolve("docs/notes.txt"), "notes".getBytes());
            Files.write(root.resolve("readme.txt"), "Hello from the SFTP server".getBytes());
            Files.write(root.resolve(".profile"), "export A=1".getBytes());
        }
        SftpTestServer server = new SftpTestServer(root);
        server.store(SftpTestServer.PASSWORD);
        SftpScreen screen = new SftpScreen();
        screen.connect(0, SftpTestServer.USER + "@127.0.0.1");
        System.out.println("Path: " + screen.path(0));
        for (String row : screen.files(0)) {
            System.out.println("  " + row);
        }
        server.stop();
    }
}
