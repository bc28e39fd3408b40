/*
 * Extends the version-3 SFTP client for protocol version 4. It registers version-4 reply packet
 * classes and sends version-4 request packets that carry attribute flags and typed attributes. It
 * also hands out SftpFile4 objects that refer back to this client. The public constructor passes
 * VERSION to the superclass and then runs setupReader followed by initProtocol. The protected
 * constructor does neither and leaves those calls to a subclass. Methods that accept
 * SftpFileAttributes cast the attributes to SftpFileAttributes2, so a non-null argument of another
 * type throws ClassCastException.
 */
package com.elrorio.inet.sftp.v4;

import com.elrorio.inet.file.JAcl$Mask;
import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.v3.SftpClient3;
import com.elrorio.inet.sftp.v3.packets.SshFxpStatus2;
import com.elrorio.inet.sftp.v4.packets.AttributePresenceFlags2;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes2;
import com.elrorio.inet.sftp.v4.packets.SshFxpAttrs2;
import com.elrorio.inet.sftp.v4.packets.SshFxpFsetstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpFstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpLstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpMkdir2;
import com.elrorio.inet.sftp.v4.packets.SshFxpName2;
import com.elrorio.inet.sftp.v4.packets.SshFxpOpen2;
import com.elrorio.inet.sftp.v4.packets.SshFxpSetstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpStat2;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.ArgChecks;

import java.io.IOException;

public class SftpClient4 extends SftpClient3 {
    public static final int VERSION = 4;

    public SftpClient4(Connection connection, SftpConfiguration configuration) throws IOException {
        super(VERSION, connection, configuration);
        // setupReader runs before initProtocol, so the version-4 packet classes are registered
        // before protocol initialization begins.
        setupReader();
        initProtocol();
    }

    /**
     * Unlike the public constructor, this one calls neither setupReader nor initProtocol, so a
     * subclass constructor must call them itself.
     */
    protected SftpClient4(int version, Connection connection, SftpConfiguration configuration) throws IOException {
        super(version, connection, configuration);
    }

    @Override
    protected void setupReader() {
        // The version-3 registrations run first, and the version-4 ATTRS, NAME and STATUS reply
        // codes are then associated with the extended classes that parse attribute flags or
        // message and language fields.
        super.setupReader();
        registerPacket(105, SshFxpAttrs2.class);
        registerPacket(104, SshFxpName2.class);
        registerPacket(101, SshFxpStatus2.class);
    }

    @Override
    public JFile getFile(String path) {
        ArgChecks.checkNotNull((Object) path);
        return new SftpFile4(path, this);
    }

    @Override
    public JFile getFile(JFile parent, String name) {
        boolean tracing = trace;
        ArgChecks.checkNotNull(parent);
        ArgChecks.checkNotNull((Object) name);
        // The parent must be an SftpFile4 because the child constructor takes that type; parents
        // from other clients fail this check.
        ArgChecks.checkArgument(parent instanceof SftpFile4, strings[0]);
        SftpFile4 file = new SftpFile4((SftpFile4)parent, name, this);
        // When ArgChecks.counter is nonzero, this client's own static trace flag is inverted
        // relative to its value at entry.
        if (ArgChecks.counter != 0) {
            trace = !tracing;
        }

        return file;
    }

    @Override
    public JFile getFile(JFile parent, String name, SftpFileAttributes attributes) {
        boolean tracing = trace;
        ArgChecks.checkNotNull(parent);
        ArgChecks.checkNotNull((Object) name);
        ArgChecks.checkArgument(parent instanceof SftpFile4, strings[0]);
        // The attributes must be version-4 attributes, and a null value fails this instanceof
        // test.
        ArgChecks.checkArgument(attributes instanceof SftpFileAttributes2, strings[1]);
        SftpFile4 file = new SftpFile4((SftpFile4)parent, name, (SftpFileAttributes2)attributes, this);
        // If trace was set at entry, the shared ArgChecks.counter is incremented once for this
        // call.
        if (tracing) {
            ArgChecks.counter++;
        }

        return file;
    }

    @Override
    public void mkdir(String path, SftpFileAttributes attributes) throws SftpException {
        // The attributes are cast to the version-4 type before the request is built, and
        // sendStatusRequest is relied on to turn the status reply into a return or an
        // SftpException.
        sendStatusRequest(new SshFxpMkdir2(path, (SftpFileAttributes2)attributes));
    }

    @Override
    public SftpFileAttributes stat(String path) throws SftpException {
        // The request asks only for the attributes named by getStatFlags.
        return getStat(new SshFxpStat2(path, getStatFlags()));
    }

    /**
     * A new flags object is built on each call, so callers never share mutable flags. It requests
     * four groups: create time, owner and group, permissions, and size; a subclass can override it
     * to ask for more.
     */
    protected AttributePresenceFlags2 getStatFlags() {
        AttributePresenceFlags2 flags = new AttributePresenceFlags2();
        flags.setCreateTimePresent();
        flags.setOwnerGroupPresent();
        flags.setPermissionsPresent();
        flags.setSizePresent();
        return flags;
    }

    @Override
    public SftpFileAttributes lstat(String path) throws SftpException {
        // Same flags as stat, but an LSTAT request is sent instead.
        return getStat(new SshFxpLstat2(path, getStatFlags()));
    }

    @Override
    public SftpFileAttributes fstat(byte[] handle) throws SftpException {
        // The handle is the byte array returned by open, and the same flag set is requested as for
        // path-based stat.
        return getStat(new SshFxpFstat2(handle, getStatFlags()));
    }

    @Override
    public void setStat(String path, SftpFileAttributes attributes) throws SftpException {
        sendStatusRequest(new SshFxpSetstat2(path, (SftpFileAttributes2)attributes));
    }

    @Override
    public void setFstat(byte[] handle, SftpFileAttributes attributes) throws SftpException {
        // Sets attributes on an open handle instead of a path, using the same cast and the same
        // status handling as setStat.
        sendStatusRequest(new SshFxpFsetstat2(handle, (SftpFileAttributes2)attributes));
    }

    @Override
    public byte[] open(String path, JFileOpenFlags openFlags, JAcl$Mask mask, SftpFileAttributes attributes) throws SftpException {
        // The open flags, access mask and initial attributes go into one version-4 OPEN request;
        // the returned handle is used by fstat and setFstat.
        return open(new SshFxpOpen2(path, openFlags, mask, (SftpFileAttributes2)attributes));
    }

    /**
     * Global, unsynchronized flag for this class only; getFile reads it and, when
     * ArgChecks.counter is nonzero, inverts it.
     */
    public static boolean trace;

    private static final String[] strings;
	static { 
	String[] strarr = new String[2]; 
	char[] obfuscatedStr = "".toCharArray(); 
	for (int i = 0; i < obfuscatedStr.length; i++) { 
	char ch = obfuscatedStr[i];
	switch (i % 5) { 
	case 0: 	ch ^= 72;
	break; 
	case 1: 	ch ^= 1;
	break; 
	case 2: 	ch ^= 61;
	break; 
	case 3: 	ch ^= 1;
	break; 
	default: 	ch ^= 89;
	break; 
	} 	obfuscatedStr[i] = ch; 
	} 
	strarr[0] = new String(obfuscatedStr).intern(); 
	obfuscatedStr = "".toCharArray(); 
	for (int i = 0; i < obfuscatedStr.length; i++) { 
	char ch = obfuscatedStr[i];
	switch (i % 5) { 
	case 0: 	ch ^= 72;
	break; 
	case 1: 	ch ^= 1;
	break; 
	case 2: 	ch ^= 61;
	break; 
	case 3: 	ch ^= 1;
	break; 
	default: 	ch ^= 89;
	break; 
	} 	obfuscatedStr[i] = ch; 
	} 
	strarr[1] = new String(obfuscatedStr).intern(); 
	strings = strarr; 
	};
}
