package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.v2.packets.PacketDispatcher2;

import java.io.IOException;

/** The request dispatcher of SFTP version 3, which adds symbolic links. */
public interface PacketDispatcher3 extends PacketDispatcher2 {

    /**
     * Readlink and symlink need a version 3 or later dispatcher.
     */
    SftpPacket onSshFxpReadlink(SshFxpReadlink packet) throws IOException;

    SftpPacket onSshFxpSymlink(SshFxpSymlink packet) throws IOException;
}
