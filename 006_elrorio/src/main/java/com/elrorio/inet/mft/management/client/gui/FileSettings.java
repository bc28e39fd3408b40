/*
 * Declares read access to a file's name, path, description and virtual file descriptor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.VirtualFileDescriptor;

public interface FileSettings {

    String getName();

    String getPath();

    String getDescription();

    VirtualFileDescriptor getDescriptor();
}
