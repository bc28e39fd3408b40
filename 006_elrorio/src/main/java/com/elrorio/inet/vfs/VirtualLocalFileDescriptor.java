package com.elrorio.inet.vfs;

/**
 * A virtual directory that is a directory of this machine (its real path); with createDirectory the
 * real directory is made when it is missing.
 */
public class VirtualLocalFileDescriptor extends VirtualFileDescriptor {

    private String realPath;

    private boolean createDirectory;

    public VirtualLocalFileDescriptor() {
    }

    public VirtualLocalFileDescriptor(String path, AccessPermissions accessPermissions, String realPath, boolean createDirectory) {
        super(path, accessPermissions);
        this.realPath = realPath;
        this.createDirectory = createDirectory;
    }

    public String getRealPath() {
        return realPath;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

    public boolean getCreateDirectory() {
        return createDirectory;
    }

    public void setCreateDirectory(boolean createDirectory) {
        this.createDirectory = createDirectory;
    }
}
