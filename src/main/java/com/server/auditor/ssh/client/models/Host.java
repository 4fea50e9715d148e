/*
 * A connection model that HostsRepository and SshConfigsRepository fill from the database and that
 * can travel as a Parcelable. The type, address, os and group are fixed at construction. The id is
 * set when a new host is inserted. The port, credentials and config id change only together,
 * through setSshConfig.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.models.connections.HostType;

/**
 * A connection a panel can open. For an S3 host, host is the endpoint URL, username and password
 * are the access and secret keys, and bucket names the bucket; a local host has id 0.
 */
public class Host implements Parcelable {
    private long id;
    private final HostType hostType;
    private final String host;
    private int port;
    private String username;
    private String password;
    private final String osModelType;
    private final Long groupId;
    /**
     * Zero means no ssh_configs row exists yet; SshConfigsRepository.save then inserts one and
     * stores its id here.
     */
    private long sshConfigId;
    private final String bucket;

    public Host(long id, HostType hostType, String host, int port, String username, String password,
                String osModelType, Long groupId, long sshConfigId, String bucket) {
        this.id = id;
        this.hostType = hostType;
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
        this.osModelType = osModelType;
        this.groupId = groupId;
        this.sshConfigId = sshConfigId;
        this.bucket = bucket;
    }

    public long getId() {
        return id;
    }

    /**
     * HostsRepository.save calls this with the id that its insert returned.
     */
    public void setId(long id) {
        this.id = id;
    }

    public HostType getHostType() {
        return hostType;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getOsModelType() {
        return osModelType;
    }

    public Long getGroupId() {
        return groupId;
    }

    public long getSshConfigId() {
        return sshConfigId;
    }

    public void setSshConfig(long sshConfigId, int port, String username, String password) {
        this.sshConfigId = sshConfigId;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    public String getBucket() {
        return bucket;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The field order here must match the reading order in createFromParcel; hostType is
        // written as its name and read back through valueOf.
        out.writeLong(id);
        out.writeString(hostType.name());
        out.writeString(host);
        out.writeInt(port);
        out.writeString(username);
        out.writeString(password);
        out.writeString(osModelType);
        // writeValue keeps a null group id, which writeLong could not carry.
        out.writeValue(groupId);
        out.writeLong(sshConfigId);
        out.writeString(bucket);
    }

    public static final Creator<Host> CREATOR = new Creator<Host>() {
        @Override
        public Host createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so these reads happen in the same order the
            // fields were written.
            return new Host(in.readLong(), HostType.valueOf(in.readString()), in.readString(), in.readInt(),
                    in.readString(), in.readString(), in.readString(), (Long) in.readValue(Long.class.getClassLoader()),
                    in.readLong(), in.readString());
        }

        @Override
        public Host[] newArray(int size) {
            return new Host[size];
        }
    };
}
