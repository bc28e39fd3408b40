/*
 * Holds one byte of shell output as a char and routes itself to dataReceived, so Ssh fires every
 * event kind through one loop.
 */
package com.elrorio.inet.ssh;

/** One character received from the remote shell. */
public class SshDataReceivedEvent extends SshEvent {

    private final char data;

    public SshDataReceivedEvent(Ssh ssh, char data) {
        super(ssh);
        this.data = data;
    }

    public char getDataChar() {
        return data;
    }

    @Override
    public void accept(SshListener listener) {
        listener.dataReceived(this);
    }
}
