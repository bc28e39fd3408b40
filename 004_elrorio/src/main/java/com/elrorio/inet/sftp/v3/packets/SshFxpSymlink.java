/*
 * Models an SFTP SYMLINK request with a link path and a target path. readFrom reads a 32-bit id,
 * then the link path and then the target path, and writeTo writes the superclass fields followed
 * by those two strings in the same order. accept routes the packet to a version-3 dispatcher.
 * toString reads the trace state shared with SshFxpStatus2 and ArgChecks, and it can change that
 * state.
 */
package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.Dispatchable;
import com.elrorio.inet.sftp.packets.PacketDispatcher;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpSymlink extends SftpPacket implements Dispatchable {
    public static final int TYPE = 20;

    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // Left-to-right argument evaluation makes the first string read the link path and the
        // second the target path; swapping them would reverse the link.
        SftpPacket pkt = new SshFxpSymlink(SshString.readValue(in, charset), SshString.readValue(in, charset));
        pkt.setId(id);
        return pkt;
    }

    private final String linkPath;
    private final String targetPath;

    public SshFxpSymlink(String linkPath, String targetPath) {
        super(TYPE);
        // Both paths are required; null is rejected before the fields are set.
        ArgChecks.checkNotNull((Object) linkPath);
        ArgChecks.checkNotNull((Object) targetPath);
        this.linkPath = linkPath;
        this.targetPath = targetPath;
    }

    public String getLinkPath() {
        return linkPath;
    }

    public String getTargetPath() {
        return targetPath;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        // The link path is written before the target path, matching the order in readFrom.
        SshString.writeValue(linkPath, charset, out);
        SshString.writeValue(targetPath, charset, out);
    }

    public SftpPacket accept(PacketDispatcher handler) throws IOException {
        ArgChecks.checkNotNull(handler);
        // Dispatchers that do not implement PacketDispatcher3 cause a ClassCastException here.
        return ((PacketDispatcher3)handler).onSshFxpSymlink(this);
    }

    @Override
    public String toString() {
        // The value of SshFxpStatus2.trace is captured before the text is built, and the later
        // toggle is based on this snapshot.
        boolean tracing = SshFxpStatus2.trace;
        StringBuffer s = new StringBuffer();
        // Label order is index 1, then 0, then 2, which differs from the order in which the static
        // block fills the array.
        s.append(strings[1]);
        s.append(strings[0]).append(linkPath);
        s.append(strings[2]).append(targetPath);
        String result = s.toString();
        // While ArgChecks.counter is nonzero, each call inverts SshFxpStatus2.trace. For example,
        // with trace false and counter 3, this call sets trace true; SshFxpStatus2.toString then
        // raises the counter to 4, and the next call here sets trace back to false.
        if (ArgChecks.counter != 0) {
            SshFxpStatus2.trace = !tracing;
        }

        return result;
    }

	private static final String[] strings;
	static { 
	String[] strarr = new String[3]; 
	char[] obfuscatedStr = "".toCharArray(); 
	for (int i = 0; i < obfuscatedStr.length; i++) { 
	char ch = obfuscatedStr[i];
	switch (i % 5) { 
	case 0: 	ch ^= 48;
	break; 
	case 1: 	ch ^= 30;
	break; 
	case 2: 	ch ^= 116;
	break; 
	case 3: 	ch ^= 60;
	break; 
	default: 	ch ^= 44;
	break; 
	} 	obfuscatedStr[i] = ch; 
	} 
	strarr[0] = new String(obfuscatedStr).intern(); 
	obfuscatedStr = "".toCharArray(); 
	for (int i = 0; i < obfuscatedStr.length; i++) { 
	char ch = obfuscatedStr[i];
	switch (i % 5) { 
	case 0: 	ch ^= 48;
	break; 
	case 1: 	ch ^= 30;
	break; 
	case 2: 	ch ^= 116;
	break; 
	case 3: 	ch ^= 60;
	break; 
	default: 	ch ^= 44;
	break; 
	} 	obfuscatedStr[i] = ch; 
	} 
	strarr[1] = new String(obfuscatedStr).intern(); 
	obfuscatedStr = "".toCharArray(); 
	for (int i = 0; i < obfuscatedStr.length; i++) { 
	char ch = obfuscatedStr[i];
	switch (i % 5) { 
	case 0: 	ch ^= 48;
	break; 
	case 1: 	ch ^= 30;
	break; 
	case 2: 	ch ^= 116;
	break; 
	case 3: 	ch ^= 60;
	break; 
	default: 	ch ^= 44;
	break; 
	} 	obfuscatedStr[i] = ch; 
	} 
	strarr[2] = new String(obfuscatedStr).intern(); 
	strings = strarr; 
	};
}
