/*
 * Version-4 SFTP client layered on the version-3 client. For mkdir, stat, lstat, fstat, setstat,
 * fsetstat and open it builds the version-4 packet classes and sends them through the inherited
 * sendStatusRequest, getStat and open helpers. The public constructor passes VERSION and then runs
 * setupReader, which registers packet types 101, 104 and 105 on top of the inherited ones, before
 * initProtocol. The protected constructor runs neither step. getFile returns SftpFile4 objects and
 * insists on version-4 parent and attribute types.
 */
package com.elrorio.inet.sftp.v4;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.v3.SftpClient3;
import com.elrorio.inet.sftp.v4.packets.AttributePresenceFlags2;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes2;
import com.elrorio.inet.sftp.v4.packets.SshFxpFsetstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpFstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpLstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpMkdir2;
import com.elrorio.inet.sftp.v4.packets.SshFxpOpen2;
import com.elrorio.inet.sftp.v4.packets.SshFxpSetstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpStat2;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.ArgChecks;

import java.io.IOException;

public class SftpClient4 extends SftpClient3 {

    public static final int VERSION = 4;

    /**
     * These static fields cache the Class objects for packet types 105, 104 and 101 so that the
     * name lookup runs at most once per class.
     */
    static Class sftpPacket105Class;
    static Class sftpPacket104Class;
    static Class sftpPacket101Class;

    /**
     * setupReader runs before initProtocol, so the reader already has packet types 101, 104 and
     * 105 registered when protocol startup begins.
     */
    public SftpClient4(Connection c, SftpConfiguration cfg) throws IOException {
        super(VERSION, c, cfg);
        setupReader();
        initProtocol();
    }

    /**
     * This constructor for subclasses calls neither setupReader nor initProtocol, so a subclass
     * must call them itself in that order.
     */
    protected SftpClient4(int v, Connection c, SftpConfiguration cfg) throws IOException {
        super(v, c, cfg);
    }

    // -- setup --

    protected void setupReader() {
        int counter = SftpRandomAccessFile2.counter;
        // The superclass registrations come first; each registerPacket below then adds one further
        // type code.
        super.setupReader();
        Class class105 = sftpPacket105Class;
        if (counter == 0) {
            if (class105 == null) {
                // On the first call the class is resolved by name and stored in the static cache.
                // Later calls reuse the cached value.
                class105 = lookupClass(labels[3]);
                sftpPacket105Class = class105;
            } else {
                class105 = sftpPacket105Class;
            }
        }
        registerPacket(105, class105);
        Class class104 = sftpPacket104Class;
        if (counter == 0) {
            if (class104 == null) {
                class104 = lookupClass(labels[2]);
                sftpPacket104Class = class104;
            } else {
                class104 = sftpPacket104Class;
            }
        }
        registerPacket(104, class104);
        Class class101 = sftpPacket101Class;
        if (counter == 0) {
            if (class101 == null) {
                class101 = lookupClass(labels[4]);
                sftpPacket101Class = class101;
            } else {
                class101 = sftpPacket101Class;
            }
        }
        registerPacket(101, class101);
        if (counter != 0) {
            ArgChecks.flag = !ArgChecks.flag;
        }
    }

    /**
     * This creates a file object bound to this client. No server request is made here.
     */
    public JFile getFile(java.lang.String path) {
        ArgChecks.checkNotNull((Object) path);
        return new SftpFile4(path, this);
    }

    public JFile getFile(JFile parent, java.lang.String name) {
        ArgChecks.checkNotNull(parent);
        ArgChecks.checkNotNull((Object) name);
        // A parent from another client version is rejected by checkArgument, with labels[0] as the
        // message.
        ArgChecks.checkArgument(parent instanceof SftpFile4, labels[0]);
        return new SftpFile4((SftpFile4) parent, name, this);
    }

    public JFile getFile(JFile parent, java.lang.String name, SftpFileAttributes attrs) {
        int counter = SftpRandomAccessFile2.counter;
        ArgChecks.checkNotNull(parent);
        ArgChecks.checkNotNull((Object) name);
        ArgChecks.checkArgument(parent instanceof SftpFile4, labels[0]);
        // attrs must be a version-4 attribute object; a null attrs also fails this instanceof
        // test.
        ArgChecks.checkArgument(attrs instanceof SftpFileAttributes2, labels[1]);
        SftpFile4 result = new SftpFile4((SftpFile4) parent, name, (SftpFileAttributes2)attrs, this);
        if (ArgChecks.flag) {
            counter++;
            SftpRandomAccessFile2.counter = counter;
        }
        return result;
    }

    public void mkdir(java.lang.String path, SftpFileAttributes attrs) throws SftpException {
        // The cast throws ClassCastException for attributes that are not SftpFileAttributes2. A
        // null attrs passes the cast and reaches the packet constructor.
        SshFxpMkdir2 packet = new SshFxpMkdir2(path, (SftpFileAttributes2) attrs);
        sendStatusRequest(packet);
    }

    public SftpFileAttributes stat(java.lang.String path) throws SftpException {
        // The request asks only for the fields named in getStatFlags, not every attribute.
        SshFxpStat2 packet = new SshFxpStat2(path, getStatFlags());
        return getStat(packet);
    }

    /**
     * A new flags object is built on every call, so a caller or subclass can change the returned
     * flags without affecting other requests. It asks for create time, owner and group,
     * permissions and size.
     */
    protected AttributePresenceFlags2 getStatFlags() {
        AttributePresenceFlags2 flags = new AttributePresenceFlags2();
        flags.setCreateTimePresent();
        flags.setOwnerGroupPresent();
        flags.setPermissionsPresent();
        flags.setSizePresent();
        return flags;
    }

    public SftpFileAttributes lstat(java.lang.String path) throws SftpException {
        // lstat uses the same attribute selection as stat; only the packet class differs.
        SshFxpLstat2 packet = new SshFxpLstat2(path, getStatFlags());
        return getStat(packet);
    }

    public SftpFileAttributes fstat(byte[] handle) throws SftpException {
        // The handle is the byte array returned by open and is passed unchanged into the request.
        SshFxpFstat2 packet = new SshFxpFstat2(handle, getStatFlags());
        return getStat(packet);
    }

    public void setStat(java.lang.String path, SftpFileAttributes attrs) throws SftpException {
        SshFxpSetstat2 packet = new SshFxpSetstat2(path, (SftpFileAttributes2) attrs);
        sendStatusRequest(packet);
    }

    public void setFstat(byte[] handle, SftpFileAttributes attrs) throws SftpException {
        // As with setStat, the attributes must be SftpFileAttributes2 or the cast fails before
        // anything is sent.
        SshFxpFsetstat2 packet = new SshFxpFsetstat2(handle, (SftpFileAttributes2) attrs);
        sendStatusRequest(packet);
    }

    public byte[] open(java.lang.String path, JFileOpenFlags options, JAcl.Mask rights, SftpFileAttributes attrs) throws SftpException {
        SshFxpOpen2 packet = new SshFxpOpen2(path, options, rights, (SftpFileAttributes2) attrs);
        // The inherited open(packet) sends the request and returns the server's handle, which
        // fstat and setFstat take later.
        return open(packet);
    }

    /**
     * A missing class is rethrown as NoClassDefFoundError, an unchecked error, so setupReader does
     * not have to declare ClassNotFoundException.
     */
    static Class lookupClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Index 0 and index 1 are argument-check messages in getFile. Indexes 2, 3 and 4 are the class
     * names looked up for packet types 104, 105 and 101.
     */
    private static String[] labels = new String[] { unmask(""), unmask(""), unmask(""), unmask(""), unmask("") };

    // Strings are stored XOR-masked with a repeating five-character key.
    private static String unmask(String masked) {
        char[] chars = masked.toCharArray();
        // Each character is XORed with the key selected by its index mod 5, and the rebuilt string
        // is interned before being stored in labels.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 62;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
