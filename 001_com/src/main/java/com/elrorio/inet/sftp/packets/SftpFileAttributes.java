/*
 * Models SFTP file attributes as optional field groups guarded by a presence-flag set, where each
 * setter stores its value and marks its group present. writeTo emits only the present groups in a
 * fixed order: size, uid/gid, permissions, access and modification times, then extensions.
 * readFrom reads the flags first and parses just the groups they announce, in that same order.
 * forFile fills attributes from a local JFile, skipping any group whose getter or number parse
 * throws, and setupFileAttributes pushes owner, group and permissions back onto a JFile. uid and
 * gid share one flag, as do atime and mtime, so setting one member always emits both.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFilePermissions;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SftpFileAttributes {

    /**
     * readFrom replaces this whole object with the flags parsed from the stream.
     */
    protected SftpFileAttributes.AttributePresenceFlags flags
        = new SftpFileAttributes.AttributePresenceFlags();

    protected long size = 0;

    protected int uid = 0;
    protected int gid = 0;

    protected JFilePermissions permissions = null;

    protected long atime = 0;
    protected long mtime = 0;

    /**
     * Maps extension names to raw bytes; writeTo emits them in the map's order, not insertion
     * order.
     */
    protected final Map extensions = Collections.synchronizedMap(new HashMap());

    public static int debugCounter;

    private static final int[] STRING_MASK = {97, 107, 2, 92, 86};

    private static final String[] labels = {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

    // XOR-decodes an entry of the obfuscated string table
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ STRING_MASK[i % STRING_MASK.length]);
        }
        return new String(chars).intern();
    }

    public static SftpFileAttributes readFrom(InputStream in)
        throws IOException {

        ArgChecks.notNull(in);

        SftpFileAttributes attrs = new SftpFileAttributes();

        attrs.flags = SftpFileAttributes.AttributePresenceFlags.readFrom(in);

        if (attrs.flags.isSizePresent()) {
            attrs.setSize(SshUint64.readLongFrom(in));
        }

        if (attrs.flags.isUidGidPresent()) {
            attrs.setUid(SshUint32.readIntFrom(in));
            attrs.setGid(SshUint32.readIntFrom(in));
        }

        if (attrs.flags.isPermissionsPresent()) {
            attrs.setPermissions(new JFilePermissions(SshUint32.readIntFrom(in)));
        }

        if (attrs.flags.isAcModTimePresent()) {
            // Times travel as 32-bit unsigned values held in longs, so anything from 0 to
            // 4294967295 fits.
            attrs.setAtime(SshUint32.readLongFrom(in));
            attrs.setMtime(SshUint32.readLongFrom(in));
        }

        if (attrs.flags.isExtendedPresent()) {
            // A count followed by name/value pairs. A repeated name replaces the earlier value, so
            // a later writeTo can emit fewer pairs than were read.
            int extended_count = SshUint32.readIntFrom(in);
            for (int i = 0; i < extended_count; i++) {
                attrs.setExtension(SshString.readStringFrom(in), SshString.readByteArrayFrom(in));
            }
        }

        return attrs;
    }

    public static SftpFileAttributes forFile(JFile file) {

        ArgChecks.notNull (file);

        SftpFileAttributes attrs = new SftpFileAttributes ();

        try { attrs.setSize (file.getFilesize ()); } catch (Exception ignore) {}

        try {
            // Owner and group must be decimal text. For example, owner "1000" and group "staff"
            // set uid 1000, then the gid parse throws, leaving gid 0 with the pair flagged
            // present.
            attrs.setUid (Integer.parseInt (file.getOwner ()));
            attrs.setGid (Integer.parseInt (file.getGroup ()));
        } catch (Exception ignore) {}

        try { attrs.setPermissions (file.getPermissions ()); } catch (Exception ignore) {}

        try {
            // If the modification time throws after atime was set, the pair is still flagged and
            // mtime is written as 0.
            attrs.setAtime (file.getAccessTime ());
            attrs.setMtime (file.getModificationTime ());
        } catch (Exception ignore) {}

        return attrs;
    }

    public SftpFileAttributes.AttributePresenceFlags getFlags() {
        return flags;
    }

    public void setSize(long v) {
        size = v;
        flags.setSizePresent();
    }

    public long getSize() {
        return size;
    }

    public void setUid(int v) {
        uid = v;
        // Setting only uid still marks the pair present, so the default gid 0 is written with it.
        flags.setUidGidPresent();
    }

    public int getUid() {
        return uid;
    }

    public void setGid(int v) {
        gid = v;
        flags.setUidGidPresent();
    }

    public int getGid() {
        return gid;
    }

    public void setPermissions(JFilePermissions v) {
        permissions = v;
        flags.setPermissionsPresent();
    }

    public JFilePermissions getPermissions() {
        return permissions;
    }

    public void setAtime(long v) {
        atime = v;
        flags.setAcModTimePresent();
    }

    public long getAtime() {
        return atime;
    }

    public void setMtime(long v) {
        mtime = v;
        flags.setAcModTimePresent();
    }

    public long getMtime() {
        return mtime;
    }

    public void setExtension(String key, byte[] value) {
        ArgChecks.notNull((Object) key);
        ArgChecks.notNull(value);
        // Putting an existing key replaces its value.
        extensions.put(key, value);
        flags.setExtendedPresent();
    }

    public byte[] getExtension(String key) {
        return (byte[]) extensions.get(key);
    }

    public void writeTo(OutputStream out) throws IOException {
        flags.writeTo(out);

        if (flags.isSizePresent()) {
            SshUint64.writeLongTo(size, out);
        }

        if (flags.isUidGidPresent()) {
            SshUint32.writeIntTo(uid, out);
            SshUint32.writeIntTo(gid, out);
        }

        if (flags.isPermissionsPresent()) {
            SshUint32.writeIntTo(permissions.intValue(), out);
        }

        if (flags.isAcModTimePresent()) {
            SshUint32.writeLongTo(atime, out);
            SshUint32.writeLongTo(mtime, out);
        }

        writeExtensionsTo(out);
    }

    protected void writeExtensionsTo(OutputStream out) throws IOException {
        if (flags.isExtendedPresent()) {
            (new SshUint32(extensions.size())).writeTo (out);

            Iterator extensionSetIterator = extensions.entrySet().iterator ();

            while (extensionSetIterator.hasNext ()) {
                Map.Entry nextEntry = (Map.Entry) extensionSetIterator.next ();

                SshString.writeStringTo ((String) nextEntry.getKey (), out);

                SshString.writeByteArrayTo ((byte[]) nextEntry.getValue (), out);
            }
        }
    }

    public void setupFileAttributes(JFile file) {

        ArgChecks.notNull(file);

        try {
            // Uses uid and gid whatever the flags say, so attributes without them set owner and
            // group to "0".
            file.setOwner(Integer.toString(uid));
            file.setGroup(Integer.toString(gid));
        } catch (Exception ignore) {
        }

        try {
            // Each step swallows its own error, so a failed owner change does not stop the
            // permissions change.
            file.setPermissions(permissions);
        } catch (Exception ignore) {}
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Appends each label with its value; the labels are not taken in array order.
        sb.append(labels[0]).append(size);
        sb.append(labels[4]).append(uid);
        sb.append(labels[2]).append(gid);
        sb.append(labels[3]).append(atime);
        sb.append(labels[1]).append(mtime);
        return sb.toString();
    }

}
