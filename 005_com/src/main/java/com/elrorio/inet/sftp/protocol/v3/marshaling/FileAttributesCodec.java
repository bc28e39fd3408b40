/*
 * Reads and writes version 3 SFTP file attribute blocks on byte streams. The wire form is a uint32
 * flag word followed by only those fields whose flags are set, always in the order size, user id
 * and group id, mode, access and modification time, then extended pairs. readValue parses the
 * flags first and then reads each present field. writeValue derives the flags from the instance
 * through FileAttributeFlags.flagsFor and writes the same fields in the same order, so a block
 * written here reads back with the same field layout.
 */
package com.elrorio.inet.sftp.protocol.v3.marshaling;

import com.elrorio.inet.sftp.protocol.v3.messages.FileAttributeFlags;
import com.elrorio.inet.sftp.protocol.v3.messages.FileAttributes;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint64Codec;
import com.elrorio.util.file.PosixFilePermissions;
import com.elrorio.util.file.PosixFilePermissionsFormat;
import com.elrorio.util.file.UnixFileType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileAttributesCodec {

    /**
     * Fields absent from the flags come back null, except the file type, which defaults to
     * REGULAR, and the extended data, which defaults to an empty map.
     */
    public static FileAttributes readValue(InputStream in) throws IOException {

        com.elrorio.inet.ssh.protocol.messages.Message[] messageArray = getMessageTable();
        FileAttributeFlags flags = FileAttributeFlagsFormat.parse(Uint32Codec.readValue(in));
        Long size;
        Integer userId;
        Integer groupId;
        // Stays REGULAR unless the permissions flag is set, because the type bits only travel
        // inside the mode word.
        UnixFileType fileType = UnixFileType.REGULAR;
        PosixFilePermissions permissions = null;
        Integer accessTime;
        Integer modificationTime;
        Map<String, String> extendedData;

        try {
            size = flags.sizeAttributePresent ? Uint64Codec.readValue(in) : null;
        } catch (IOException e) {
            throw unwrapException(e);
        }
        try {
            userId = flags.userIdGroupIdAttributesPresent ? Uint32Codec.readValue(in) : null;
        } catch (IOException e) {
            throw unwrapException(e);
        }
        try {
            // One flag covers both ids, so the group id is read straight after the user id.
            groupId = flags.userIdGroupIdAttributesPresent ? Uint32Codec.readValue(in) : null;
        } catch (IOException e) {
            throw unwrapException(e);
        }
        try {
            if (flags.permissionsAttributePresent) {
                // A single mode word holds both the file type bits and the permission bits, so
                // both values are parsed from the same int.
                int mode = Uint32Codec.readValue(in);
                fileType = UnixFileType.parse(mode);
                permissions = PosixFilePermissionsFormat.parse(mode);
            }
        } catch (IOException e) {
            throw unwrapException(e);
        }
        try {
            accessTime = flags.accessModificationTimeAttributesPresent ? Uint32Codec.readValue(in) : null;
        } catch (IOException e) {
            throw unwrapException(e);
        }
        try {
            modificationTime = flags.accessModificationTimeAttributesPresent ? Uint32Codec.readValue(in) : null;
        } catch (IOException e) {
            throw unwrapException(e);
        }
        try {
            // An absent extended section yields an empty map rather than null, so callers can
            // iterate it without a check.
            extendedData = flags.extendedAttributesPresent ? readStringMap(in) : new HashMap<String, String>();
        } catch (IOException e) {
            throw unwrapException(e);
        }

        FileAttributes attributes = new FileAttributes(size, userId, groupId, fileType, permissions, accessTime, modificationTime, extendedData);
        if (messageArray != null) {
            com.elrorio.inet.ssh.protocol.messages.Message.setMarker("");
        }
        return attributes;
    }

    public static void writeValue(FileAttributes instance, OutputStream out) throws IOException {

        // The flags are computed from the instance, so the later sections write exactly the fields
        // those flags announce.
        FileAttributeFlags flags = FileAttributeFlags.flagsFor(instance);
        com.elrorio.inet.ssh.protocol.messages.Message[] messageArray = getMessageTable();
        Uint32Codec.writeValue(FileAttributeFlagsFormat.format(flags), out);
        try {
            if (flags.sizeAttributePresent) {
                Uint64Codec.writeValue(instance.size, out);
            }
        } catch (IOException e) {
            throw unwrapException(e);
        }
        try {
            if (flags.userIdGroupIdAttributesPresent) {
                // When the shared flag is set but one id is null, 0 is written so the reader still
                // finds both fields.
                Uint32Codec.writeValue(instance.userId == null ? 0 : instance.userId, out);
                Uint32Codec.writeValue(instance.groupId == null ? 0 : instance.groupId, out);
            }
        } catch (IOException e) {
            throw unwrapException(e);
        }
        try {
            if (flags.permissionsAttributePresent) {
                // The permission bits are formatted first, and then the file type adds its type
                // bits to that value. A null type leaves only the permission bits.
                int mode = PosixFilePermissionsFormat.format(instance.permissions);
                if (instance.fileType != null) {
                    mode = instance.fileType.format(mode);
                }
                Uint32Codec.writeValue(mode, out);
            }
        } catch (IOException e) {
            throw unwrapException(e);
        }
        try {
            if (flags.accessModificationTimeAttributesPresent) {
                // As with the ids, a null time is written as 0 so the pair keeps its fixed width.
                Uint32Codec.writeValue(instance.accessTime == null ? 0 : instance.accessTime, out);
                Uint32Codec.writeValue(instance.modificationTime == null ? 0 : instance.modificationTime, out);
            }
        } catch (IOException e) {
            throw unwrapException(e);
        }
        try {
            if (flags.extendedAttributesPresent) {
                writeStringMap(instance.extendedData, out);
            }
        } catch (IOException e) {
            throw unwrapException(e);
        }

    }

    /**
     * Reads a uint32 count followed by that many UTF-8 key and value strings. LinkedHashMap keeps
     * the wire order, and a repeated key keeps its last value.
     */
    private static Map<String, String> readStringMap(InputStream in) throws IOException {
        Map<String, String> map = new LinkedHashMap();
        com.elrorio.inet.ssh.protocol.messages.Message[] messageArray = getMessageTable();
        // The post-decrement test runs the body exactly count times; for example, a count of 2
        // reads two pairs, and 0 reads none.
        for (int count = Uint32Codec.readValue(in); count-- > 0; ) {
            try {
                String key = StringCodec.readUtf8Value(in);
                String value = StringCodec.readUtf8Value(in);
                if (messageArray != null) {
                    break;
                }
                map.put(key, value);
            } catch (IOException e) {
                throw unwrapException(e);
            }
        }
        return map;
    }

    /**
     * Mirrors readStringMap: it writes the entry count and then each key and value in the map's
     * iteration order.
     */
    private static void writeStringMap(Map<String, String> instance, OutputStream out) throws IOException {
        Uint32Codec.writeValue(instance.size(), out);
        com.elrorio.inet.ssh.protocol.messages.Message[] messageArray = getMessageTable();
        for (Iterator iterator = instance.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            StringCodec.writeUtf8Value((String) entry.getKey(), out);
            StringCodec.writeUtf8Value((String) entry.getValue(), out);
            if (messageArray != null) {
                break;
            }
        }
    }

    public static void setMessageTable(com.elrorio.inet.ssh.protocol.messages.Message[] messageTable) {
        FileAttributesCodec.messageTable = messageTable;
    }

    public static com.elrorio.inet.ssh.protocol.messages.Message[] getMessageTable() {
        return messageTable;
    }

    /**
     * Holds only static methods, so it is never instantiated.
     */
    private FileAttributesCodec() {    }

    /**
     * Returns its argument unchanged, so every catch block rethrows the original IOException.
     */
    private static IOException unwrapException(IOException e) {
        return e;
    }

    static {
        if (getMessageTable() != null) {
            setMessageTable(new com.elrorio.inet.ssh.protocol.messages.Message[5]);
        }
    }

    private static com.elrorio.inet.ssh.protocol.messages.Message[] messageTable;
}
