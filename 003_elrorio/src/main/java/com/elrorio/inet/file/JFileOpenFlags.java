package com.elrorio.inet.file;

/** How {@link JFile#getRandomAccessFile} opens a file (the SFTP open flags). */
public class JFileOpenFlags {
}
