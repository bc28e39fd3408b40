/*
 * Adapts a VirtualRemoteFileDescriptor to FileSettings. getName returns the descriptor's path with
 * a trailing separator, and getPath returns the descriptor's name. The description is the
 * descriptor's access permissions rendered by a shared PermissionFormatter.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.VirtualRemoteFileDescriptor;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;

class VirtualRemoteFileAdapter implements FileSettings {
    public VirtualRemoteFileAdapter(VirtualRemoteFileDescriptor remoteDescriptor) {
        Assert.notNull(remoteDescriptor);
        descriptor = remoteDescriptor;
    }

    public String getName() {
        String s = descriptor.getPath();
        // A path that already ends with the separator is returned as it is; any other path gets
        // one appended.
        if(s.endsWith(PathUtils.separator()))
            return s;
        else
            return (new StringBuffer()).append(s).append(PathUtils.separator()).toString();
    }

    public String getPath() {
        // This returns the descriptor's name, while getName returns the descriptor's path.
        return descriptor.getName();
    }

    public String getDescription() {
        return permissionFormatter.toPermissionString(descriptor.getAccessPermissions());
    }

    public VirtualFileDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * One formatter instance serves every adapter.
     */
    private static final PermissionFormatter permissionFormatter = new PermissionFormatter();
    private final VirtualRemoteFileDescriptor descriptor;

}
