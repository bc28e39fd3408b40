/*
 * Maps the pflags int to and from FileOpenFlags booleans, one bit each; the two methods are
 * inverses over the six defined bits.
 */
package com.elrorio.inet.sftp.protocol.v3.marshaling;

import com.elrorio.inet.sftp.protocol.v3.messages.FileOpenFlags;

/** The pflags word of SSH_FXP_OPEN (SFTP version 3). */
public class FileOpenFlagsFormat {

    private static final int READ = 0x01;
    private static final int WRITE = 0x02;
    private static final int APPEND = 0x04;
    private static final int CREATE = 0x08;
    private static final int TRUNCATE = 0x10;
    private static final int EXCLUSIVE = 0x20;

    /**
     * Example: 0x1A is 0x10|0x08|0x02, giving write, create and truncate true and the other three
     * false; any higher bits are ignored.
     */
    public static FileOpenFlags parse(int flags) {
        return new FileOpenFlags((flags & READ) != 0, (flags & WRITE) != 0, (flags & APPEND) != 0,
                (flags & CREATE) != 0, (flags & TRUNCATE) != 0, (flags & EXCLUSIVE) != 0);
    }

    public static int format(FileOpenFlags flags) {
        return (flags.read ? READ : 0) | (flags.write ? WRITE : 0) | (flags.append ? APPEND : 0)
                | (flags.create ? CREATE : 0) | (flags.truncate ? TRUNCATE : 0) | (flags.exclusively ? EXCLUSIVE : 0);
    }

    private FileOpenFlagsFormat() {
    }
}
