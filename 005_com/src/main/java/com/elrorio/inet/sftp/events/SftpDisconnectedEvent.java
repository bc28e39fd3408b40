/*
 * Mirrors the connected event in its own class: the hostname is stored unchanged, and accept calls
 * disconnected instead of connected on the listener.
 */
package com.elrorio.inet.sftp.events;

import com.elrorio.inet.sftp.Sftp;

public class SftpDisconnectedEvent extends SftpEvent {

    private final String hostname;

    public SftpDisconnectedEvent(Sftp sftp, String hostname) {
        super(sftp);
        this.hostname = hostname;
    }

    public String getHostname() {
        return hostname;
    }

    @Override
    public void accept(SftpListener listener) {
        listener.disconnected(this);
    }
}
