/*
 * Models SFTP file attributes as a presence bitmask followed only by the fields whose bit is set,
 * in the fixed order size, uid and gid, permissions, atime and mtime, then the extension pairs.
 * readFrom parses that layout and writeTo emits it in the same order, so a parsed instance writes
 * back the same fields. Each setter stores its value and sets the matching bit, and no code clears
 * a bit, so a field set to zero is still written. forFile fills an instance from a JFile and skips
 * any attribute the file fails to provide, while setupFileAttributes copies owner, group and
 * permissions back onto a JFile.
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

    public static boolean controlFlag;

    /** The SSH_FILEXFER_ATTR_* bits (SFTP v3) that say which attributes follow. */
    public static class AttributePresenceFlags {

        /**
         * One bit per optional group; a group is sent only when its bit is set.
         */
        public static final int SIZE = 0x00000001;
        public static final int UIDGID = 0x00000002;
        public static final int PERMISSIONS = 0x00000004;
        public static final int ACMODTIME = 0x00000008;
        /**
         * This is the int sign bit, so the value is negative, but isPresent tests with & and != 0
         * and still works for it.
         */
        public static final int EXTENDED = 0x80000000;

        protected int flags;

        public static AttributePresenceFlags readFrom(InputStream stream, String encoding) throws IOException {
            AttributePresenceFlags value = new AttributePresenceFlags();
            // The whole mask is read as one 4-byte value.
            value.flags = SshUint32.readIntFrom(stream);
            return value;
        }

        public void writeTo(OutputStream stream) throws IOException {
            SshUint32.writeIntTo(flags, stream);
        }

        protected boolean isPresent(int flag) {
            return (flags & flag) != 0;
        }

        public boolean isSizePresent() {
            return isPresent(SIZE);
        }

        public void setSizePresent() {
            flags |= SIZE;
        }

        public boolean isUidGidPresent() {
            return isPresent(UIDGID);
        }

        public void setUidGidPresent() {
            flags |= UIDGID;
        }

        public boolean isPermissionsPresent() {
            return isPresent(PERMISSIONS);
        }

        public void setPermissionsPresent() {
            flags |= PERMISSIONS;
        }

        public boolean isAcModTimePresent() {
            return isPresent(ACMODTIME);
        }

        public void setAcModTimePresent() {
            flags |= ACMODTIME;
        }

        public boolean isExtendedPresent() {
            return isPresent(EXTENDED);
        }

        public void setExtendedPresent() {
            flags |= EXTENDED;
        }
    }

    /**
     * A new instance has no bits set, so writeTo emits only the mask until a setter runs.
     */
    protected AttributePresenceFlags flags = new AttributePresenceFlags();

    protected long size = 0;

    protected int uid = 0;

    protected int gid = 0;

    protected JFilePermissions permissions = null;

    protected long atime = 0;

    protected long mtime = 0;

    /**
     * Extension data keyed by name; putting an existing name replaces its earlier data.
     */
    protected final Map extensions = Collections.synchronizedMap(new HashMap());

    private static final int[] TEXT_MASK = {53, 83, 63, 20, 57};
    private static final String[] TEXT = new String[5];

    static {
        TEXT[0] = decode("");
        TEXT[1] = decode("");
        TEXT[2] = decode("");
        TEXT[3] = decode("");
        TEXT[4] = decode("");
    }

    // XORs each character with a repeating five-value key
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            chars[index] = (char) (chars[index] ^ TEXT_MASK[index % 5]);
        }
        return new String(chars).intern();
    }

    public SftpFileAttributes() {
    }

	public static SftpFileAttributes readFrom(InputStream stream, String encoding) throws IOException {
        ArgChecks.checkNotNull(stream);

        SftpFileAttributes value = new SftpFileAttributes();

		value.flags = AttributePresenceFlags.readFrom(stream, encoding);

        if (value.flags.isSizePresent()) {
            value.setSize(SshUint64.readLongFrom(stream));
        }
        if (value.flags.isUidGidPresent()) {
            value.setUid(SshUint32.readIntFrom(stream));
            value.setGid(SshUint32.readIntFrom(stream));
        }
        if (value.flags.isPermissionsPresent()) {
            value.setPermissions(new JFilePermissions(SshUint32.readIntFrom(stream)));
        }
        if (value.flags.isAcModTimePresent()) {
            // The times are read with the same SshUint32 long helpers that writeTo uses, so both
            // directions agree on the field width.
            value.setAtime(SshUint32.readLongFrom(stream));
            value.setMtime(SshUint32.readLongFrom(stream));
        }
        if (value.flags.isExtendedPresent()) {
            // count gives the number of name and data pairs; names are decoded with the encoding,
            // while the data stays raw bytes.
            int count = SshUint32.readIntFrom(stream);
            for (int i = 0; i < count; i++) {
                // setExtension sets the extended bit again, and a name that appears twice keeps
                // only its last data.
                value.setExtension(SshString.readValue(stream, encoding), SshString.readValue(stream));
            }
        }

		return value;
	}


    /**
     * Each attribute group is guarded separately, so one failing getter only leaves its own bit
     * unset.
     */
    public static SftpFileAttributes forFile(JFile file) {
        ArgChecks.checkNotNull(file);

        SftpFileAttributes value = new SftpFileAttributes();

        try {
            value.setSize(file.getFilesize());
        } catch (Exception e) {
        }

        try {
            // Owner and group must be numeric strings; if the owner parses but the group does not,
            // for example "1000" and "staff", uid is 1000 and the shared bit is set, so gid is
            // written as 0.
            value.setUid(Integer.parseInt(file.getOwner()));
            value.setGid(Integer.parseInt(file.getGroup()));
        } catch (Exception e) {
        }

        try {
            value.setPermissions(file.getPermissions());
        } catch (Exception e) {
        }

        try {
            value.setAtime(file.getAccessTime());
            value.setMtime(file.getModificationTime());
        } catch (Exception e) {
        }

        return value;
    }


	public AttributePresenceFlags getFlags() {
		return flags;
	}


    public void setSize(long size) {
        this.size = size;
        flags.setSizePresent();
    }

    public long getSize() {
        return size;
    }


    /**
     * uid and gid share a single bit, so setting either one also causes the other to be written,
     * defaulting to 0.
     */
    public void setUid(int uid) {
        this.uid = uid;
        flags.setUidGidPresent();
    }

    public int getUid() {
        return uid;
    }


    public void setGid(int gid) {
        this.gid = gid;
        flags.setUidGidPresent();
    }

    public int getGid() {
        return this.gid;
    }


    public void setPermissions(JFilePermissions permissions) {
        this.permissions = permissions;
        flags.setPermissionsPresent();
    }

    public JFilePermissions getPermissions() {
        return this.permissions;
    }


    public void setAtime(long atime) {
        this.atime = atime;
        flags.setAcModTimePresent();
    }

    public long getAtime() {
        return this.atime;
    }


    public void setMtime(long mtime) {
        this.mtime = mtime;
        flags.setAcModTimePresent();
    }

    public long getMtime() {
        return this.mtime;
    }


    /**
     * Both the name and the data must be non-null.
     */
    public void setExtension(String name, byte[] data) {
        ArgChecks.checkNotNull((Object) name);
        ArgChecks.checkNotNull(data);

        extensions.put(name, data);
        flags.setExtendedPresent();
    }

    public byte[] getExtension(String name) {
        return (byte[]) extensions.get(name);
    }


    /**
     * The field order must match readFrom, or the peer would read the fields out of step.
     */
    public void writeTo(OutputStream stream, String charset) throws IOException {
        flags.writeTo(stream);
        if (flags.isSizePresent()) {
            SshUint64.writeLongTo(size, stream);
        }
        if (flags.isUidGidPresent()) {
            SshUint32.writeIntTo(uid, stream);
            SshUint32.writeIntTo(gid, stream);
        }
        if (flags.isPermissionsPresent()) {
            SshUint32.writeIntTo(permissions.intValue(), stream);
        }
        if (flags.isAcModTimePresent()) {
            SshUint32.writeLongTo(atime, stream);
            SshUint32.writeLongTo(mtime, stream);
        }
        writeExtensionsTo(stream, charset);
    }

    protected void writeExtensionsTo(OutputStream stream, String charset) throws IOException {
        if (flags.isExtendedPresent()) {
            // The count equals the map size, so it matches the number of pairs written in the
            // loop.
            SshUint32.writeIntTo(extensions.size(), stream);

            Iterator it = extensions.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();

                SshString.writeValue((String) entry.getKey(), charset, stream);
                SshString.writeValue((byte[]) entry.getValue(), stream);
            }
        }
    }


    /**
     * Applies uid and gid as decimal strings whether or not their bit is set; each step ignores
     * failures from the file.
     */
    public void setupFileAttributes(JFile file) {
        ArgChecks.checkNotNull(file);

        try {
            file.setOwner(Integer.toString(uid));
            file.setGroup(Integer.toString(gid));
        } catch (Exception e) {
        }

        try {
            file.setPermissions(permissions);
        } catch (Exception e) {
        }
    }


    @Override
	public String toString() {
        // Lists the size, ids and times only; permissions and extensions are not included.
        StringBuffer buffer = new StringBuffer();

        buffer.append(TEXT[2]).append(size);
        buffer.append(TEXT[1]).append(uid);
        buffer.append(TEXT[4]).append(gid);
        buffer.append(TEXT[0]).append(atime);
        buffer.append(TEXT[3]).append(mtime);

        return buffer.toString();
	}
}
