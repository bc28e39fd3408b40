package com.elrorio.inet.vfs;

/**
 * A directory of a user's virtual file system: its virtual path, the permissions in it, and whether it may
 * be used over secure connections only (secured) or not at all (denied).
 */
public abstract class VirtualFileDescriptor {

    private String path;

    private AccessPermissions accessPermissions = new AccessPermissions();

    private boolean secured;

    private boolean denied;

    protected VirtualFileDescriptor() {
    }

    protected VirtualFileDescriptor(String path, AccessPermissions accessPermissions) {
        this.path = path;
        this.accessPermissions = accessPermissions;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public AccessPermissions getAccessPermissions() {
        return accessPermissions;
    }

    public void setAccessPermissions(AccessPermissions accessPermissions) {
        this.accessPermissions = accessPermissions;
    }

    public boolean isSecured() {
        return secured;
    }

    public void setSecured(boolean secured) {
        this.secured = secured;
    }

    public boolean isDenied() {
        return denied;
    }

    public void setDenied(boolean denied) {
        this.denied = denied;
    }

    public String toString() {
        return String.valueOf(path);
    }
}
