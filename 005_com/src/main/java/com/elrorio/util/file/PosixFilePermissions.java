package com.elrorio.util.file;

import com.elrorio.util.FileInfo;
import com.elrorio.util.Marker;

@Marker
public class PosixFilePermissions {
    public final boolean ownerCanRead;
    public final boolean ownerCanWrite;
    public final boolean ownerCanExecute;
    public final boolean groupCanRead;
    public final boolean groupCanWrite;
    public final boolean groupCanExecute;
    public final boolean otherCanRead;
    public final boolean otherCanWrite;
    public final boolean otherCanExecute;
    public final boolean setUserIdOnExecution;
    public final boolean setGroupIdOnExecution;
    public final boolean directoryDeletionRestricted;
    private static String[] stateFlags;
    private static final String[] strings;

    public static PosixFilePermissions ownerDirectoryPermissions() {
        return new PosixFilePermissions(true, true, true, false, false, false, false, false, false, false, false, false);
    }

    public static PosixFilePermissions permissionsOf(final FileInfo info) {
        return new PosixFilePermissions(info.isReadable(), info.isWritable(), false, info.isReadable(), info.isWritable(), false, info.isReadable(), info.isWritable(), false, false, false, false);
    }

    public PosixFilePermissions(final boolean ownerCanRead, final boolean ownerCanWrite, final boolean ownerCanExecute, final boolean groupCanRead, final boolean groupCanWrite, final boolean groupCanExecute, final boolean otherCanRead, final boolean otherCanWrite, final boolean otherCanExecute, final boolean setUserIdOnExecution, final boolean setGroupIdOnExecution, final boolean directoryDeletionRestricted) {
        this.ownerCanRead = ownerCanRead;
        this.ownerCanWrite = ownerCanWrite;
        this.ownerCanExecute = ownerCanExecute;
        this.groupCanRead = groupCanRead;
        this.groupCanWrite = groupCanWrite;
        this.groupCanExecute = groupCanExecute;
        this.otherCanRead = otherCanRead;
        this.otherCanWrite = otherCanWrite;
        this.otherCanExecute = otherCanExecute;
        this.setUserIdOnExecution = setUserIdOnExecution;
        this.setGroupIdOnExecution = setGroupIdOnExecution;
        this.directoryDeletionRestricted = directoryDeletionRestricted;
    }

    public boolean executable() {
        String[] flags = getStateFlags();
        boolean canExecute = this.ownerCanExecute;
        if (flags == null) {
            if (!canExecute) {
                canExecute = this.groupCanExecute;
                if (flags != null) {
                    return canExecute;
                }
                if (!canExecute) {
                    canExecute = this.otherCanExecute;
                    if (flags != null) {
                        return canExecute;
                    }
                    if (!canExecute) {
                        return false;
                    }
                }
            }
            canExecute = true;
        }
        return canExecute;
    }

    public boolean writable() {
        String[] flags = getStateFlags();
        boolean canWrite = this.ownerCanWrite;
        if (flags == null) {
            if (!canWrite) {
                canWrite = this.groupCanWrite;
                if (flags != null) {
                    return canWrite;
                }
                if (!canWrite) {
                    canWrite = this.otherCanWrite;
                    if (flags != null) {
                        return canWrite;
                    }
                    if (!canWrite) {
                        return false;
                    }
                }
            }
            canWrite = true;
        }
        return canWrite;
    }

    @Override // java.lang.Object
    public String toString() {
        StringBuilder sb = new StringBuilder();
        String[] strings = PosixFilePermissions.strings;
        return sb.append(strings[9]).append(this.ownerCanRead).append(strings[10]).append(this.ownerCanWrite).append(strings[2]).append(this.ownerCanExecute).append(strings[0]).append(this.groupCanRead).append(strings[6]).append(this.groupCanWrite).append(strings[5]).append(this.groupCanExecute).append(strings[1]).append(this.otherCanRead).append(strings[11]).append(this.otherCanWrite).append(strings[8]).append(this.otherCanExecute).append(strings[3]).append(this.setUserIdOnExecution).append(strings[4]).append(this.setGroupIdOnExecution).append(strings[7]).append(this.directoryDeletionRestricted).append('}').toString();
    }

    public static void setStateFlags(String[] flags) {
        stateFlags = flags;
    }

    public static String[] getStateFlags() {
        return stateFlags;
    }

    // Decodes the obfuscated string table
    static {
        String[] decoded = new String[12];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        setStateFlags(null);
        char chunkLength = '\u000f';
        int offset = -1;
        outer:
        while (true) {
            int key = 102;
            offset++;
            String chunk = data.substring(offset, Math.min(offset + chunkLength, data.length()));
            int phase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (phase) {
                            case 0:
                                decoded[count++] = value;
                                if ((offset += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(offset);
                                    break;
                                }
                                strings = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((offset += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(offset);
                                    continue outer;
                                }
                                data = "";
                                dataLength = "".length();
                                chunkLength = '\u0010';
                                offset = -1;
                                break;
                        }
                        key = 83;
                        offset++;
                        chunk = data.substring(offset, Math.min(offset + chunkLength, data.length()));
                        phase = 0;
                        break;
                    }
                    char current = chars[index];
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 126;
                            break;
                        case 1:
                            mask = 61;
                            break;
                        case 2:
                            mask = 83;
                            break;
                        case 3:
                            mask = 46;
                            break;
                        case 4:
                            mask = 6;
                            break;
                        case 5:
                            mask = 94;
                            break;
                        default:
                            mask = 81;
                            break;
                    }
                    chars[index] = (char) (current ^ (key ^ mask));
                    index++;
                }
            }
        }
    }
}
