/*
 * Reads and writes SFTP version 4 file attributes. The flag word comes first, then a type byte
 * that is always present, then size, owner and group, permissions, the access, create and modify
 * times, ACL and extensions. Each field is present only when its flag is set, and readFrom and
 * writeTo keep the same fixed order. Times are kept in whole seconds: a subsecond part is read and
 * dropped, and written as zero.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.file.JFilePermissions;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** File attributes as SFTP version 4 sends them: a type byte, owner and group names, three times, an ACL. */
public class SftpFileAttributes2 extends SftpFileAttributes {

    protected int type;
    protected String owner;
    protected String group;
    protected long createTime;
    protected byte[] acl;

    public SftpFileAttributes2() {
        // Installs the v4 flag type, because writeTo and setMtime cast flags to
        // AttributePresenceFlags2.
        flags = new AttributePresenceFlags2();
    }

    public static SftpFileAttributes readFrom(InputStream in, String encoding) throws IOException {
        SftpFileAttributes2 value = new SftpFileAttributes2();
        AttributePresenceFlags2 f = AttributePresenceFlags2.readFrom(in, encoding);
        value.flags = f;
        // read returns -1 at end of stream, hence the EOF check that follows.
        value.type = in.read();
        if (value.type < 0) {
            throw new java.io.EOFException();
        }
        if (f.isSizePresent()) {
            value.size = SshUint64.readLongFrom(in);
        }
        if (f.isOwnerGroupPresent()) {
            // Owner and group travel together under the one OWNERGROUP flag.
            value.owner = SshString.readValue(in, encoding);
            value.group = SshString.readValue(in, encoding);
        }
        if (f.isPermissionsPresent()) {
            value.permissions = new JFilePermissions(SshUint32.readIntFrom(in));
        }
        if (f.isAccessTimePresent()) {
            value.atime = readTime(in, f);
        }
        if (f.isCreateTimePresent()) {
            value.createTime = readTime(in, f);
        }
        if (f.isModifyTimePresent()) {
            value.mtime = readTime(in, f);
        }
        if (f.isAclPresent()) {
            // The ACL is kept as the raw bytes of one SSH string and not parsed.
            value.acl = SshString.readValue(in);
        }
        if (f.isExtendedPresent()) {
            int count = SshUint32.readIntFrom(in);
            for (int i = 0; i < count; i++) {
                // Extension names are decoded as text, while their values stay raw bytes.
                value.extensions.put(SshString.readValue(in, encoding), SshString.readValue(in));
            }
        }
        return value;
    }

    /**
     * Example: with SUBSECOND_TIMES set, a time takes 12 bytes, 8 of seconds and 4 of subsecond
     * part. The 4 are read and discarded so the next field starts at the right byte.
     */
    private static long readTime(InputStream in, AttributePresenceFlags2 f) throws IOException {
        long seconds = SshUint64.readLongFrom(in);
        if (f.isSubsecondTimesPresent()) {
            SshUint32.readLongFrom(in);
        }
        return seconds;
    }

    @Override
    public void setMtime(long mtime) {
        // Marks modify time as present, since writeTo would otherwise skip the new value.
        this.mtime = mtime;
        ((AttributePresenceFlags2) flags).setModifyTimePresent();
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        // The cast holds for objects of this class, because the constructor and readFrom both
        // install AttributePresenceFlags2.
        AttributePresenceFlags2 f = (AttributePresenceFlags2) flags;
        f.writeTo(out);
        // Written whether or not any flag is set, matching readFrom.
        SshByte.writeIntTo(type, out);
        if (f.isSizePresent()) {
            SshUint64.writeLongTo(size, out);
        }
        if (f.isOwnerGroupPresent()) {
            SshString.writeValue(owner, charset, out);
            SshString.writeValue(group, charset, out);
        }
        if (f.isPermissionsPresent()) {
            SshUint32.writeIntTo(permissions.intValue(), out);
        }
        if (f.isAccessTimePresent()) {
            writeTime(atime, out, f);
        }
        if (f.isCreateTimePresent()) {
            writeTime(createTime, out, f);
        }
        if (f.isModifyTimePresent()) {
            writeTime(mtime, out, f);
        }
        if (f.isAclPresent()) {
            SshString.writeValue(acl, out);
        }
        // Extensions go last, after the ACL, through the base class's writer.
        writeExtensionsTo(out, charset);
    }

    private static void writeTime(long seconds, OutputStream out, AttributePresenceFlags2 f) throws IOException {
        SshUint64.writeLongTo(seconds, out);
        if (f.isSubsecondTimesPresent()) {
            // Written as zero because only seconds are kept. The four bytes keep the layout that
            // the flag announces.
            SshUint32.writeIntTo(0, out);
        }
    }
}
