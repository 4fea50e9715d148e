/*
 * Stand-in for the SFTP library's file entry model: one row of a folder listing.
 */
package lib.sftp.core.model.files.entries;

public class FileEntry {
    private final String name;
    private final boolean directory;
    private final boolean link;
    private final long size;
    private final int permissions;

    public FileEntry(String name, boolean directory, boolean link, long size, int permissions) {
        this.name = name;
        this.directory = directory;
        this.link = link;
        this.size = size;
        this.permissions = permissions;
    }

    public String getName() {
        return name;
    }

    public boolean isDirectory() {
        return directory;
    }

    public boolean isLink() {
        return link;
    }

    public long getSize() {
        return size;
    }

    /** The POSIX mode bits, for example 0644. */
    public int getPermissions() {
        return permissions;
    }
}
