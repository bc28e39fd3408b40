/*
 * Adapts a local virtual file descriptor to FileSettings. The name is the path with a trailing
 * separator, the path is the descriptor's real path, and the description is its access permissions
 * formatted as text.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.Assert;

class LocalFileEntry implements FileSettings {

    /**
     * One formatter shared by all entries.
     */
    private static final PermissionFormatter permissionFormatter =
            new PermissionFormatter();

    private final VirtualLocalFileDescriptor localFile;

    public LocalFileEntry(VirtualLocalFileDescriptor localFile) {
        Assert.notNull(localFile);
        this.localFile = localFile;
    }

    public String getName() {
        String path = localFile.getPath();
        // A path that already ends with the separator is returned unchanged, so the result never
        // gets two separators added.
        return path.endsWith(PathUtils.separator())
                ? path : new StringBuffer().append(path).append(PathUtils.separator()).toString();
    }

    public String getPath() {
        return localFile.getRealPath();
    }

    public String getDescription() {
        return permissionFormatter.toPermissionString(localFile.getAccessPermissions());
    }

    public VirtualFileDescriptor getDescriptor() {
        return localFile;
    }
}
