/*
 * Maps paths onto S3 keys: an object key is the normalized path without its leading slash, and a
 * folder prefix adds a trailing slash, with the root mapping to the empty prefix. Listings use "/"
 * as a delimiter, so each call sees one level, with subfolders as common prefixes and files as
 * object summaries. connect creates the client that every primitive uses, so it has to run first.
 * Writes are buffered in memory and uploaded on close, while a storage class change puts the
 * object back under its own key.
 */
package com.server.auditor.ssh.client.sftp.aws.session;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.services.s3.model.StorageClass;
import com.crystalnix.termius.libtermius.wrappers.sftp.SftpManager;
import com.server.auditor.ssh.client.models.Host;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import lib.sftp.core.model.files.entries.FileEntry;

/**
 * A session on an S3 bucket: folders are the common prefixes of the keys, files the objects. It
 * keeps SftpManager's flows and replaces only its file primitives.
 */
public class SessionAws extends SftpManager {
    /**
     * Created in connect, and used by every S3 call below.
     */
    private AmazonS3Client s3;

    public SessionAws(Host host) {
        super(host);
    }

    private String key(String path) {
        // Drops the first character, so a normalized /logs/a.txt gives logs/a.txt and / gives the
        // empty key of the bucket root.
        return normalize(path).substring(1);
    }

    private String prefix(String path) {
        // With the trailing slash, /logs lists under logs/ and not also under logs2/; the root
        // gives "" for the top level of the bucket.
        String key = key(path);
        return key.isEmpty() ? "" : key + "/";
    }

    private ObjectListing listing(String path, Integer maxKeys) {
        // The "/" delimiter stops the listing at one level; a null maxKeys sets no limit in the
        // request.
        return s3.listObjects(new ListObjectsRequest(host.getBucket(), prefix(path), null, "/", maxKeys));
    }

    @Override
    protected String connect() {
        // The credentials come from the host's username and password, and the endpoint from its
        // host field; path-style access puts the bucket in the URL path instead of the hostname.
        s3 = new AmazonS3Client(new BasicAWSCredentials(host.getUsername(), host.getPassword()));
        s3.setEndpoint(host.getHost());
        s3.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        // A one-key listing of the root lets any error from the endpoint, keys or bucket propagate
        // out of connect; / becomes the starting path.
        listing("/", 1);
        return "/";
    }

    @Override
    protected String realPath(String path) {
        // Only normalizes the path; no server call is made.
        return normalize(path);
    }

    @Override
    protected boolean isDirectory(String path) {
        // The root counts as a folder whatever the listing returns; another path is a folder when
        // any object or subprefix lies under path plus "/", and a marker object logs/ counts
        // because its key equals the prefix.
        ObjectListing listing = listing(path, 1);
        return key(path).isEmpty() || !listing.getObjectSummaries().isEmpty() || !listing.getCommonPrefixes().isEmpty();
    }

    @Override
    protected List<FileEntry> list(String folder) {
        String prefix = prefix(folder);
        ObjectListing listing = listing(folder, null);
        List<FileEntry> entries = new ArrayList<>();
        for (String folderPrefix : listing.getCommonPrefixes()) {
            // Under prefix logs/, a common prefix logs/a/ becomes the folder name a, with the
            // parent prefix and the trailing slash cut off.
            entries.add(new FileEntry(folderPrefix.substring(prefix.length(), folderPrefix.length() - 1), true, false, 0, 0));
        }
        for (S3ObjectSummary object : listing.getObjectSummaries()) {
            // The folder's own marker key equals the prefix, so its name is empty and it is
            // skipped; a name ending in "/" is listed as a folder without the slash.
            String name = object.getKey().substring(prefix.length());
            boolean directory = name.endsWith("/");
            if (!name.isEmpty()) {
                entries.add(new FileEntry(directory ? name.substring(0, name.length() - 1) : name, directory, false, object.getSize(), 0));
            }
        }
        return entries;
    }

    /** A folder is an empty object named with a trailing "/". */
    @Override
    protected void makeDir(String path) {
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentLength(0);
        // /logs/new becomes the key logs/new/ with an empty body and a content length of 0.
        s3.putObject(host.getBucket(), prefix(path), new ByteArrayInputStream(new byte[0]), metadata);
    }

    @Override
    protected void delete(String path) {
        // Both the object key and the marker key are deleted, so /logs removes both logs and
        // logs/, whichever of them names the entry.
        s3.deleteObject(host.getBucket(), key(path));
        s3.deleteObject(host.getBucket(), prefix(path));
    }

    @Override
    protected void move(String from, String to) {
        // A move copies the object to the new key and then deletes the old key.
        s3.copyObject(host.getBucket(), key(from), host.getBucket(), key(to));
        s3.deleteObject(host.getBucket(), key(from));
    }

    @Override
    protected InputStream openRead(String path) {
        return s3.getObject(host.getBucket(), key(path)).getObjectContent();
    }

    @Override
    protected OutputStream openWrite(String path) {
        // Nothing is uploaded before close; the whole body stays in memory, and its buffered size
        // becomes the content length of the put.
        return new ByteArrayOutputStream() {
            @Override
            public void close() {
                ObjectMetadata metadata = new ObjectMetadata();
                metadata.setContentLength(size());
                s3.putObject(host.getBucket(), key(path), new ByteArrayInputStream(toByteArray()), metadata);
            }
        };
    }

    @Override
    public void getStorageClass(String name, OnStorageClassListener listener) {
        // The lookup runs through execute and its answer goes out through post; an exception
        // anywhere in the lookup is reported as onError instead.
        execute(() -> {
            StorageClass storageClass;
            try {
                // The key is the entry's name under the current channel path.
                String value = s3.getObjectMetadata(host.getBucket(), key(child(getChannelPath(), name))).getStorageClass();
                // Metadata without a storage class is reported as Standard, and a value that
                // fromValue cannot parse throws and so ends in onError.
                storageClass = value == null ? StorageClass.Standard : StorageClass.fromValue(value);
            } catch (Exception e) {
                post(listener::onError);
                // return skips the success post, so the listener gets exactly one call.
                return;
            }
            post(() -> listener.onStorageClass(storageClass));
        });
    }

    /** Puts the object again with the new class, the way every S3 server takes; off the UI thread. */
    public void setStorageClass(String name, StorageClass storageClass) throws Exception {
        // The object is read and put back under the same key with its original content length,
        // streaming the old body into the new request.
        String key = key(child(getChannelPath(), name));
        S3Object object = s3.getObject(host.getBucket(), key);
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentLength(object.getObjectMetadata().getContentLength());
        // try-with-resources closes the source stream after the put, also when the put throws.
        try (InputStream content = object.getObjectContent()) {
            s3.putObject(new PutObjectRequest(host.getBucket(), key, content, metadata).withStorageClass(storageClass));
        }
    }
}
