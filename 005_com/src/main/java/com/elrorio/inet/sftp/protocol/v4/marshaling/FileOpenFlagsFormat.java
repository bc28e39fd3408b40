/*
 * Converts between the SSH_FXP_OPEN pflags integer and FileOpenFlags booleans, one bit per flag;
 * parse and format share the same seven masks, so format(parse(x)) equals x & 0x7F.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.v4.messages.FileOpenFlags;

/** The pflags word of SSH_FXP_OPEN (SFTP version 4, with the text mode bit). */
public class FileOpenFlagsFormat {

    private static final int READ = 0x01;
    private static final int WRITE = 0x02;
    private static final int APPEND = 0x04;
    private static final int CREATE = 0x08;
    private static final int TRUNCATE = 0x10;
    private static final int EXCLUSIVE = 0x20;
    private static final int TEXT = 0x40;

    /**
     * Each boolean tests one mask, and bits outside 0x7F are dropped, so 0x9A reads as write,
     * create and truncate.
     */
    public static FileOpenFlags parse(int flags) {
        return new FileOpenFlags((flags & READ) != 0, (flags & WRITE) != 0, (flags & APPEND) != 0, (flags & CREATE) != 0,
                (flags & TRUNCATE) != 0, (flags & EXCLUSIVE) != 0, (flags & TEXT) != 0);
    }

    /**
     * ORs together the mask of each true field, giving 0 when every field is false.
     */
    public static int format(FileOpenFlags flags) {
        return (flags.read ? READ : 0) | (flags.write ? WRITE : 0) | (flags.append ? APPEND : 0) | (flags.create ? CREATE : 0)
                | (flags.truncate ? TRUNCATE : 0) | (flags.exclusively ? EXCLUSIVE : 0) | (flags.text ? TEXT : 0);
    }

    private FileOpenFlagsFormat() {
    }
}
