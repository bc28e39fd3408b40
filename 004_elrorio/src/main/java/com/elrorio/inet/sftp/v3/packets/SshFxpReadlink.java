/*
 * Models an SFTP READLINK request that carries a single path. readFrom reads a 32-bit request id
 * and then the path string, and writeTo emits the fields SftpPacket writes followed by the same
 * path, so the two must keep the same order. accept passes the packet to a version-3 dispatcher,
 * and that dispatcher produces the reply packet.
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

public class SshFxpReadlink extends SftpPacket implements Dispatchable {
    public static final int TYPE = 19;

    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        // The id comes first on the wire, but the constructor takes only the path, so the id is
        // held here and applied with setId after construction.
        long id = SshUint32.readLongFrom(in);
        SftpPacket pkt = new SshFxpReadlink(SshString.readValue(in, charset));
        pkt.setId(id);
        return pkt;
    }

    private final String path;

    public SshFxpReadlink(String path) {
        super(TYPE);
        // A null path is rejected here, so writeTo and toString never encode or print null.
        ArgChecks.checkNotNull((Object) path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        // The superclass fields must be written before the path, in the order readFrom and the
        // receiving side expect.
        super.writeTo(out, charset);
        SshString.writeValue(path, charset, out);
    }

    public SftpPacket accept(PacketDispatcher handler) throws IOException {
        ArgChecks.checkNotNull(handler);
        // The cast means a dispatcher that does not implement PacketDispatcher3 fails with a
        // ClassCastException instead of being dispatched.
        return ((PacketDispatcher3)handler).onSshFxpReadlink(this);
    }

    @Override
    public String toString() {
        // Prefixes the path with the label that the static block builds once.
        return strings + path;
    }

	private static final String strings;
	static { 
	char[] obfuscatedStr = "".toCharArray(); 
	for (int i = 0; i < obfuscatedStr.length; i++) { 
	char ch = obfuscatedStr[i];
	switch (i % 5) { 
	case 0: 	ch ^= 115;
	break; 
	case 1: 	ch ^= 54;
	break; 
	case 2: 	ch ^= 73;
	break; 
	case 3: 	ch ^= 75;
	break; 
	default: 	ch ^= 53;
	break; 
	} 	obfuscatedStr[i] = ch; 
	} 
	strings = new String(obfuscatedStr).intern(); 
	};
}
