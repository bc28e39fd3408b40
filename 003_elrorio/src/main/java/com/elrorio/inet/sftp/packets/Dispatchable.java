package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;

import java.io.IOException;

/** An SFTP request packet: hands itself to the dispatcher's method for its type, which returns the reply. */
public interface Dispatchable {

    /**
     * Each packet type calls its own dispatcher method and returns that reply.
     */
    SftpPacket accept(PacketDispatcher dispatcher) throws IOException;
}
