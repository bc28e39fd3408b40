package com.elrorio.inet.vfs;

/**
 * A primary virtual file system entry.
 */
public class VirtualPrimaryEntry extends VirtualFileDescriptor {
}
