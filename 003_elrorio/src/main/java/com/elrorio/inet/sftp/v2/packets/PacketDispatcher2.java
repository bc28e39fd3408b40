package com.elrorio.inet.sftp.v2.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.PacketDispatcher;

import java.io.IOException;

/** The request dispatcher of SFTP version 2, which adds rename. */
public interface PacketDispatcher2 extends PacketDispatcher {

    /**
     * Only a version 2 or later dispatcher can receive a rename request.
     */
    SftpPacket onSshFxpRename(SshFxpRename packet) throws IOException;
}
