package com.elrorio.inet.vfs;

/**
 * A virtual directory kept on a remote server: the resource named here (an FTP, SFTP or WebDAV resource).
 */
public class VirtualRemoteFileDescriptor extends VirtualFileDescriptor {

    private String name;

    public VirtualRemoteFileDescriptor() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
