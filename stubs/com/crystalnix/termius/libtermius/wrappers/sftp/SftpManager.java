/*
 * Stand-in for the SFTP library's session engine. Every request runs on the session's own thread
 * and answers through OnLibTermiusSftpSessionActionListener on the main thread. The file
 * primitives work on a java.nio.file.FileSystem: the default one for a local host, Apache MINA
 * SSHD's SFTP file system for a remote host; SessionAws overrides them for an S3 bucket.
 */
package com.crystalnix.termius.libtermius.wrappers.sftp;

import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.HostType;
import com.server.auditor.ssh.client.sftp.SftpSession;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.channel.ChannelShell;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.sftp.client.SftpClientFactory;
import org.apache.sshd.sftp.client.fs.SftpFileSystem;
import org.apache.sshd.sftp.common.SftpConstants;
import org.apache.sshd.sftp.common.SftpException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AccessDeniedException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import lib.sftp.core.model.files.entries.FileEntry;
import lib.sftp.core.model.files.options.HiddenFilesMode;

public class SftpManager implements SftpSession {
    private static final Duration TIMEOUT = Duration.ofSeconds(15);

    protected interface Task {
        void run() throws Exception;
    }

    protected final Host host;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Deque<String> history = new ConcurrentLinkedDeque<>();
    private OnLibTermiusSftpSessionActionListener listener;
    private volatile String currentPath = "/";
    private FileSystem fileSystem;
    private SshClient client;
    private ClientSession session;
    private ChannelShell shell;
    private volatile boolean cancelled;

    // The upload that this session runs: what it reads from, the entries found, what is left.
    private SftpManager transferSource;
    private String transferSourceFolder;
    private String transferFolder;
    private List<FileEntry> prepared = new ArrayList<>();
    private final Deque<FileEntry> queue = new ConcurrentLinkedDeque<>();
    private FileEntry failedEntry;
    private String failure;

    public SftpManager(Host host) {
        this.host = host;
    }

    public void setLibTermiusSftpActionListener(OnLibTermiusSftpSessionActionListener listener) {
        this.listener = listener;
    }

    @Override
    public long getId() {
        return host.getId();
    }

    @Override
    public Host getSshConnection() {
        return host;
    }

    protected void execute(Task task) {
        worker.execute(() -> {
            try {
                task.run();
            } catch (Exception e) {
                answer(l -> l.showErrorMessage(message(e)));
            }
        });
    }

    protected void post(Runnable runnable) {
        main.post(runnable);
    }

    private void answer(Consumer<OnLibTermiusSftpSessionActionListener> call) {
        post(() -> call.accept(listener));
    }

    private static String message(Exception e) {
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }

    private static String attempt(Task task) {
        try {
            task.run();
            return "";
        } catch (Exception e) {
            return message(e);
        }
    }

    protected static String child(String folder, String name) {
        return folder.endsWith("/") ? folder + name : folder + "/" + name;
    }

    protected static String normalize(String path) {
        return Paths.get(path).normalize().toString();
    }

    protected String connect() throws Exception {
        if (host.getHostType() == HostType.local) {
            fileSystem = FileSystems.getDefault();
            return Environment.getExternalStorageDirectory().getPath();
        }
        client = SshClient.setUpDefaultClient();
        client.start();
        session = client.connect(host.getUsername(), host.getHost(), host.getPort()).verify(TIMEOUT).getSession();
        session.addPasswordIdentity(host.getPassword());
        session.auth().verify(TIMEOUT);
        fileSystem = SftpClientFactory.instance().createSftpFileSystem(session);
        return realPath(".");
    }

    protected String realPath(String path) throws Exception {
        if (fileSystem instanceof SftpFileSystem) {
            return ((SftpFileSystem) fileSystem).getClient().canonicalPath(path);
        }
        return fileSystem.getPath(path).toRealPath().toString();
    }

    protected boolean isDirectory(String path) throws Exception {
        return Files.isDirectory(fileSystem.getPath(path));
    }

    protected List<FileEntry> list(String folder) throws Exception {
        List<FileEntry> entries = new ArrayList<>();
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(fileSystem.getPath(folder))) {
            for (Path path : stream) {
                PosixFileAttributes a = Files.readAttributes(path, PosixFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
                int mode = 0;
                for (PosixFilePermission permission : a.permissions()) {
                    mode |= 0400 >> permission.ordinal();
                }
                entries.add(new FileEntry(path.getFileName().toString(), a.isDirectory(), a.isSymbolicLink(), a.size(), mode));
            }
        }
        return entries;
    }

    protected void makeDir(String path) throws Exception {
        Files.createDirectory(fileSystem.getPath(path));
    }

    protected void delete(String path) throws Exception {
        Files.delete(fileSystem.getPath(path));
    }

    protected void move(String from, String to) throws Exception {
        Files.move(fileSystem.getPath(from), fileSystem.getPath(to));
    }

    protected InputStream openRead(String path) throws Exception {
        return Files.newInputStream(fileSystem.getPath(path));
    }

    protected OutputStream openWrite(String path) throws Exception {
        return Files.newOutputStream(fileSystem.getPath(path));
    }

    @Override
    public void requestHomePath() {
        worker.execute(() -> {
            String home;
            try {
                home = connect();
            } catch (Exception e) {
                answer(l -> l.onError(-1));
                return;
            }
            answer(l -> l.onGetHomePathRequestFinished(home));
        });
    }

    public void initHistory(String homePath) {
        history.clear();
        currentPath = homePath;
    }

    @Override
    public String getChannelPath() {
        return currentPath;
    }

    @Override
    public void getRealCurrentPath() {
        execute(() -> {
            String path = realPath(currentPath);
            answer(l -> l.onGetPathRequestFinished(path));
        });
    }

    @Override
    public void setCurrentPath(String path) {
        currentPath = path;
    }

    @Override
    public void cd(String path) {
        worker.execute(() -> {
            String target = normalize(path.startsWith("/") ? path : child(currentPath, path));
            boolean entered = attempt(() -> {
                if (!isDirectory(target)) throw new IOException(target);
            }).isEmpty();
            if (entered) {
                history.push(currentPath);
                currentPath = target;
            }
            answer(l -> l.onCdRequestFinished(entered));
        });
    }

    @Override
    public boolean hasBackwardHistory() {
        return !history.isEmpty();
    }

    @Override
    public void cdBackward() {
        worker.execute(() -> {
            currentPath = history.pop();
            answer(l -> l.onCdRequestFinished(true));
        });
    }

    /** Folders, then files, each by name, with ".." first unless the folder is the root. */
    @Override
    public void ls(HiddenFilesMode hiddenFilesMode) {
        worker.execute(() -> {
            List<FileEntry> entries = new ArrayList<>();
            try {
                for (FileEntry entry : list(currentPath)) {
                    if (hiddenFilesMode != HiddenFilesMode.Abc_hide || !entry.getName().startsWith(".")) {
                        entries.add(entry);
                    }
                }
            } catch (Exception e) {
                Throwable cause = e instanceof UncheckedIOException ? e.getCause() : e;
                int code = cause instanceof SftpException ? ((SftpException) cause).getStatus()
                        : cause instanceof AccessDeniedException ? SftpConstants.SSH_FX_PERMISSION_DENIED : SftpConstants.SSH_FX_FAILURE;
                answer(l -> l.onLsRequestFinished(null, "LS error: " + code));
                return;
            }
            entries.sort(Comparator.comparing((FileEntry e) -> !e.isDirectory()).thenComparing(FileEntry::getName));
            if (!currentPath.equals("/")) {
                entries.add(0, new FileEntry("..", true, false, 0, 0));
            }
            answer(l -> l.onLsRequestFinished(entries, null));
        });
    }

    private void request(Task task, BiConsumer<OnLibTermiusSftpSessionActionListener, String> done) {
        worker.execute(() -> {
            String error = attempt(task);
            answer(l -> done.accept(l, error));
        });
    }

    @Override
    public void mkDir(String path) {
        request(() -> makeDir(path), OnLibTermiusSftpSessionActionListener::onMkDirRequestFinished);
    }

    @Override
    public void rm(List<FileEntry> entries) {
        for (FileEntry entry : entries) {
            String path = child(currentPath, entry.getName());
            worker.execute(() -> {
                String error = attempt(() -> deleteTree(path, entry.isDirectory()));
                if (entry.isDirectory()) {
                    answer(l -> l.onRmDirRequestFinished(path, error, v -> rm(Collections.singletonList(entry))));
                } else {
                    answer(l -> l.onRmRequestFinished(error, path));
                }
            });
        }
    }

    private void deleteTree(String path, boolean directory) throws Exception {
        if (directory) {
            for (FileEntry entry : list(path)) {
                deleteTree(child(path, entry.getName()), entry.isDirectory());
            }
        }
        delete(path);
    }

    @Override
    public void rename(String from, String to) {
        request(() -> move(from, to), OnLibTermiusSftpSessionActionListener::onRenameRequestFinished);
    }

    @Override
    public void chmod(String path, String mode) {
        request(() -> {
            int bits = Integer.parseInt(mode, 8);
            Set<PosixFilePermission> permissions = EnumSet.noneOf(PosixFilePermission.class);
            for (PosixFilePermission permission : PosixFilePermission.values()) {
                if ((bits & (0400 >> permission.ordinal())) != 0) permissions.add(permission);
            }
            Files.setPosixFilePermissions(fileSystem.getPath(path), permissions);
        }, OnLibTermiusSftpSessionActionListener::onChangeModeRequestFinished);
    }

    @Override
    public void putPath(String text) {
        execute(() -> {
            if (session == null) throw new IOException("This host has no terminal");
            if (shell == null) {
                shell = session.createShellChannel();
                shell.open().verify(TIMEOUT);
            }
            OutputStream terminal = shell.getInvertedIn();
            terminal.write(text.getBytes(StandardCharsets.UTF_8));
            terminal.flush();
        });
    }

    @Override
    public void getStorageClass(String name, OnStorageClassListener listener) {
        post(listener::onError);
    }

    private void pipe(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[32768];
        for (int n; (n = in.read(buffer)) > 0; ) {
            if (cancelled) throw new InterruptedIOException("Cancelled");
            out.write(buffer, 0, n);
        }
    }

    private void copy(SftpManager from, String fromPath, SftpManager to, String toPath) throws Exception {
        try (InputStream in = from.openRead(fromPath); OutputStream out = to.openWrite(toPath)) {
            pipe(in, out);
        }
    }

    /** Adds the entry, under its path relative to the folder, and all that it holds; returns their size. */
    private long collect(String folder, String name, FileEntry entry, List<FileEntry> out) throws Exception {
        out.add(new FileEntry(name, entry.isDirectory(), entry.isLink(), entry.getSize(), entry.getPermissions()));
        long size = entry.getSize();
        if (entry.isDirectory()) {
            for (FileEntry inner : list(child(folder, name))) {
                size += collect(folder, name + "/" + inner.getName(), inner, out);
            }
        }
        return size;
    }

    /** An upload (id 0): sizes the entries, then the listener prepares and transfers them. */
    @Override
    public void upload(SftpSession source, List<FileEntry> entries, String folder) {
        SftpManager from = (SftpManager) source;
        upload(from, from.currentPath, entries, folder);
    }

    private void upload(SftpManager source, String sourceFolder, List<FileEntry> entries, String folder) {
        cancelled = false;
        execute(() -> {
            List<FileEntry> found = new ArrayList<>();
            long size = 0;
            for (FileEntry entry : entries) {
                size += source.collect(sourceFolder, entry.getName(), entry, found);
            }
            transferSource = source;
            transferSourceFolder = sourceFolder;
            prepared = found;
            long total = size;
            answer(l -> l.onRequestSizeExecuted(0, entries.size() > 1, folder, total));
        });
    }

    public void preparePutList(int id, boolean isList, String currentPath, long size) {
        answer(l -> l.onFilesListPrepared(id, false, isList, currentPath, prepared));
    }

    public void removePreparedEntries(List<FileEntry> entries) {
        prepared.removeAll(entries);
    }

    public void transferEntries(int id, String currentPath, List<FileEntry> fileList) {
        queue.clear();
        queue.addAll(fileList);
        transferFolder = currentPath;
        failedEntry = null;
        transferNextFileFromList(id);
    }

    /** Goes on with the queue; a failed file stops it with false, the end reports true and the put. */
    public void transferNextFileFromList(int id) {
        worker.execute(() -> {
            for (FileEntry next; (next = queue.poll()) != null; ) {
                FileEntry entry = next;
                String to = child(transferFolder, entry.getName());
                String from = child(transferSourceFolder, entry.getName());
                String error = attempt(() -> {
                    if (!entry.isDirectory()) {
                        copy(transferSource, from, this, to);
                    } else if (!isDirectory(to)) {
                        makeDir(to);
                    }
                });
                if (!error.isEmpty()) {
                    failedEntry = entry;
                    failure = error;
                    answer(l -> l.onFileTransferred(id, false));
                    return;
                }
            }
            FileEntry failed = failedEntry;
            String folder = transferFolder;
            SftpManager source = transferSource;
            String sourceFolder = transferSourceFolder;
            String error = failure;
            answer(l -> {
                l.onFileTransferred(id, true);
                if (failed == null) {
                    l.onPutRequestFinished("", null, null);
                } else {
                    l.onPutRequestFinished(child(folder, failed.getName()), error,
                            v -> upload(source, sourceFolder, Collections.singletonList(failed), folder));
                }
            });
        });
    }

    public void endOfTransferring() {
        queue.clear();
    }

    @Override
    public void download(FileEntry entry, SftpSession target, String folder) {
        String from = child(currentPath, entry.getName());
        cancelled = false;
        worker.execute(() -> {
            String error = attempt(() -> copyTree(from, entry.isDirectory(), (SftpManager) target, child(folder, entry.getName())));
            answer(l -> l.onGetRequestFinished(from, error, v -> download(entry, target, folder)));
        });
    }

    private void copyTree(String from, boolean directory, SftpManager target, String to) throws Exception {
        if (!directory) {
            copy(this, from, target, to);
            return;
        }
        if (!target.isDirectory(to)) {
            target.makeDir(to);
        }
        for (FileEntry entry : list(from)) {
            copyTree(child(from, entry.getName()), entry.isDirectory(), target, child(to, entry.getName()));
        }
    }

    @Override
    public void fetch(String name, File folder) {
        String from = child(currentPath, name);
        File file = new File(folder, name);
        cancelled = false;
        worker.execute(() -> {
            try (InputStream in = openRead(from); OutputStream out = new FileOutputStream(file)) {
                pipe(in, out);
            } catch (Exception e) {
                file.delete();
                if (!cancelled) answer(l -> l.showErrorMessage(message(e)));
                return;
            }
            post(() -> {
                if (!cancelled) listener.onTransferredUriReady(Uri.fromFile(file));
            });
        });
    }

    @Override
    public void cancelTransfer() {
        cancelled = true;
    }

    public void disconnect() {
        worker.execute(() -> {
            if (client != null) client.stop();
        });
        worker.shutdown();
    }
}
