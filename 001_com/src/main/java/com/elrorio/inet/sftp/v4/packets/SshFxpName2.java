/*
 * Parses a name-list response: it reads the request id and a 32-bit count, then reads up to that
 * many entries with SftpName2.readFrom and wraps them in a packet tagged with the id.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpName;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SshFxpName2 extends SshFxpName {
    
	public static SftpPacket readFrom(InputStream inputStream) throws IOException {
		long id = SshUint32.readLongFrom(inputStream);
		List names = new ArrayList();
		int count = SshUint32.readIntFrom(inputStream);        
		for (int i = 0; i < count; i++) {
			names.add(SftpName2.readFrom(inputStream));
			// The loop ends early once SftpFileAttributes2.counter is nonzero, so the list can
			// hold fewer than count entries; a count of zero or less gives an empty list.
			if (SftpFileAttributes2.counter != 0) {
				break;
			}
		}
		SftpPacket sftpPacket = new SshFxpName2(names);
		sftpPacket.setId(id);
		return sftpPacket;
	}
	
	public SshFxpName2(List names) {
		super(names);
	}

}
