package com.server.auditor.ssh.client;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.HostType;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.sftp.server.DirectoryHandle;
import org.apache.sshd.sftp.server.FileHandle;
import org.apache.sshd.sftp.server.SftpFileSystemAccessor;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.apache.sshd.sftp.server.SftpSubsystemProxy;

import java.io.IOException;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.AccessDeniedException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Collections;
import java.util.Set;

/**
 * An in-process SFTP server on 127.0.0.1 over a folder, for tests and runs. It refuses what the
 * owner's mode bits forbid, even to root, and its shell appends what is typed to a file.
 */
public class SftpTestServer implements SftpFileSystemAccessor {
    public static final String USER = "user";
    public static final String PASSWORD = "secret";

    /**
     * Each server gets its own temp file for shell input.
     */
    private final Path typed;
    private final SshServer server = SshServer.setUpDefaultServer();

    public SftpTestServer(Path root) throws IOException {
        typed = Files.createTempFile("typed", ".txt");
        server.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port; port() reports the one in use after start.
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        // Only USER with PASSWORD is accepted, so a host stored with "wrong" fails to log in.
        server.setPasswordAuthenticator((user, password, session) -> USER.equals(user) && PASSWORD.equals(password));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory.Builder().withFileSystemAccessor(this).build()));
        server.setFileSystemFactory(new VirtualFileSystemFactory(root));
        server.setShellFactory(new ProcessShellFactory("cat >> '" + typed + "'", "cat"));
        server.start();
    }

    /** What has been typed into the shell. */
    public String typed() throws IOException {
        return new String(Files.readAllBytes(typed));
    }

    public int port() {
        return server.getPort();
    }

    /** Stores this server as a host through the app's repositories, with the given password. */
    public void store(String password) {
        // The host uses the running port and "linux" as its os value; its ssh config is saved
        // before the host itself.
        Host host = new Host(0, HostType.remote, "127.0.0.1", port(), USER, password, "linux", null, 0, null);
        App.getInstance().getSshConfigsRepository().save(host);
        App.getInstance().getHostsRepository().save(host);
    }

    public void stop() throws IOException {
        // Passing true asks the server to stop at once rather than waiting for sessions to close.
        server.stop(true);
    }

    private static void check(Path path, PosixFilePermission permission) throws IOException {
        // A missing path passes so new files can be created. An existing one without the owner bit
        // throws AccessDeniedException, whatever user runs the tests.
        if (Files.exists(path) && !Files.getPosixFilePermissions(path).contains(permission)) {
            throw new AccessDeniedException(path.toString());
        }
    }

    @Override
    public DirectoryStream<Path> openDirectory(SftpSubsystemProxy subsystem, DirectoryHandle dirHandle, Path dir,
                                               String handle, LinkOption... linkOptions) throws IOException {
        check(dir, PosixFilePermission.OWNER_READ);
        return SftpFileSystemAccessor.super.openDirectory(subsystem, dirHandle, dir, handle, linkOptions);
    }

    @Override
    public SeekableByteChannel openFile(SftpSubsystemProxy subsystem, FileHandle fileHandle, Path file, String handle,
                                       Set<? extends OpenOption> options, FileAttribute<?>... attrs) throws IOException {
        // Opening with WRITE needs owner write and anything else needs owner read, so "r--r--r--"
        // refuses uploads and "-w-------" refuses downloads.
        check(file, options.contains(StandardOpenOption.WRITE) ? PosixFilePermission.OWNER_WRITE : PosixFilePermission.OWNER_READ);
        return SftpFileSystemAccessor.super.openFile(subsystem, fileHandle, file, handle, options, attrs);
    }
}
