package com.elrorio.inet.vfs;

/**
 * A secondary virtual file system entry.
 */
public class VirtualSecondaryEntry extends VirtualFileDescriptor {
}
