/*
 * Abstract base for SOCKS v4 requests that stores the port, IPv4 address and user id, rejecting a
 * null address or user id through ArgChecks.
 */
package com.elrorio.inet.proxy.socks.protocol.v4.messages;

import com.elrorio.util.ArgChecks;

import java.net.Inet4Address;

public abstract class CommandRequest extends Message {

    public final int port;
    public final Inet4Address ip;
    public final String userId;

    protected CommandRequest(int port, Inet4Address ip, String userId) {
        this.port = port;
        ArgChecks.checkNotNull(ip);
        this.ip = ip;
        ArgChecks.checkNotNull(userId);
        this.userId = userId;
    }
}
