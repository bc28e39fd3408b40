/*
 * Converts SFTP v4 file attributes between a stream and FileAttributes. Both directions write or
 * read the flags word, a type byte, then size, owner and group, permissions, and the access,
 * create and modify times, each time followed at once by its nanoseconds when subsecond times are
 * flagged. readValue lets the flags decide what to read, and writeValue derives the flags from the
 * attributes before writing.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.v4.messages.FileAttributeFlags;
import com.elrorio.inet.sftp.protocol.v4.messages.FileAttributes;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint64Codec;
import com.elrorio.util.file.PosixFilePermissions;
import com.elrorio.util.file.PosixFilePermissionsFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The ATTRS structure of SFTP version 4: flags, type, then the fields the flags name. An ACL is
 * read past but not kept, and never written.
 */
public class FileAttributesCodec {

    private static String[] state;

    public static String[] getState() {
        return state;
    }

    public static void setState(String[] value) {
        state = value;
    }

    public static FileAttributes readValue(InputStream in) throws IOException {
        FileAttributeFlags flags = FileAttributeFlagsFormat.parse(Uint32Codec.readValue(in));
        // read() yields one byte as 0 to 255, or -1 at end of stream, and that int is passed on as
        // the type.
        int type = in.read();
        Long size = flags.sizeAttributePresent ? Uint64Codec.readValue(in) : null;
        String owner = flags.ownerGroupAttributesPresent ? StringCodec.readUtf8Value(in) : null;
        // Owner and group share one flag, so both strings are read or neither is.
        String group = flags.ownerGroupAttributesPresent ? StringCodec.readUtf8Value(in) : null;
        PosixFilePermissions permissions = flags.permissionsAttributePresent
                ? PosixFilePermissionsFormat.parse(Uint32Codec.readValue(in)) : null;
        Long accessTime = flags.accessTimeAttributePresent ? Uint64Codec.readValue(in) : null;
        // The nanosecond word is read only when its time is present and subsecond times are
        // flagged; it comes right after its own seconds, not after all three times.
        Integer accessNanos = flags.accessTimeAttributePresent && flags.subsecondTimesPresent ? Uint32Codec.readValue(in) : null;
        Long createTime = flags.createTimeAttributePresent ? Uint64Codec.readValue(in) : null;
        Integer createNanos = flags.createTimeAttributePresent && flags.subsecondTimesPresent ? Uint32Codec.readValue(in) : null;
        Long modificationTime = flags.modifyTimeAttributePresent ? Uint64Codec.readValue(in) : null;
        Integer modificationNanos = flags.modifyTimeAttributePresent && flags.subsecondTimesPresent ? Uint32Codec.readValue(in) : null;
        if (flags.aclAttributePresent) {
            // The value is consumed so that the stream stays aligned for the extended data that
            // follows.
            StringCodec.readValue(in);
        }
        Map<String, String> extendedData = new LinkedHashMap<String, String>();
        if (flags.extendedAttributesPresent) {
            // The count arrives as an int, so a value of 2^31 or more is negative and the loop
            // reads no pairs.
            for (int count = Uint32Codec.readValue(in); count > 0; count--) {
                // The key is read before the value; a repeated key overwrites the earlier value
                // but keeps its first position in the LinkedHashMap.
                extendedData.put(StringCodec.readUtf8Value(in), StringCodec.readUtf8Value(in));
            }
        }
        return new FileAttributes(type, size, owner, group, permissions, accessTime, accessNanos, createTime, createNanos,
                modificationTime, modificationNanos, null, extendedData);
    }

    public static void writeValue(FileAttributes attributes, OutputStream out) throws IOException {
        // Flags are computed from the attributes themselves, and every later branch tests these
        // same flags, so the fields written agree with the flags word.
        FileAttributeFlags flags = FileAttributeFlags.flagsFor(attributes);
        Uint32Codec.writeValue(FileAttributeFlagsFormat.format(flags), out);
        // write(int) emits only the low eight bits, so a type of 258 goes out as 2.
        out.write(attributes.type);
        if (flags.sizeAttributePresent) {
            Uint64Codec.writeValue(attributes.size, out);
        }
        if (flags.ownerGroupAttributesPresent) {
            // A null owner or group is written as an empty string, so a reader gets back an empty
            // string rather than null.
            StringCodec.writeUtf8Value(attributes.owner != null ? attributes.owner : "", out);
            StringCodec.writeUtf8Value(attributes.group != null ? attributes.group : "", out);
        }
        if (flags.permissionsAttributePresent) {
            Uint32Codec.writeValue(PosixFilePermissionsFormat.format(attributes.permissions), out);
        }
        writeTime(flags.accessTimeAttributePresent, flags.subsecondTimesPresent, attributes.accessTime, attributes.accessTimeNanos, out);
        writeTime(flags.createTimeAttributePresent, flags.subsecondTimesPresent, attributes.createTime, attributes.createTimeNanos, out);
        writeTime(flags.modifyTimeAttributePresent, flags.subsecondTimesPresent, attributes.modificationTime, attributes.modificationTimeNanos, out);
        if (flags.extendedAttributesPresent) {
            Uint32Codec.writeValue(attributes.extendedData.size(), out);
            for (Map.Entry<String, String> entry : attributes.extendedData.entrySet()) {
                StringCodec.writeUtf8Value(entry.getKey(), out);
                StringCodec.writeUtf8Value(entry.getValue(), out);
            }
        }
    }

    /**
     * Writes the seconds and then, when subsecond times are flagged, a nanosecond word with a null
     * nanos written as 0; writes nothing when the time is absent.
     */
    private static void writeTime(boolean present, boolean subseconds, Long seconds, Integer nanos, OutputStream out) throws IOException {
        if (present) {
            Uint64Codec.writeValue(seconds, out);
            if (subseconds) {
                Uint32Codec.writeValue(nanos != null ? nanos : 0, out);
            }
        }
    }

    private FileAttributesCodec() {
    }
}
