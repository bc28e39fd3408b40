/*
 * Telnet client that carries its traffic over SSH. connect opens an IpClientSsh with the stored
 * SSH parameters and the inherited host, port and timeout, wraps its streams, starts a reader
 * thread and notifies listeners. disconnect closes the SSH client, drops the streams and notifies
 * listeners.
 */
package com.elrorio.inet.telnetssh;

import com.elrorio.inet.ipclientssh.IpClientSsh;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.inet.telnet.Telnet;
import com.elrorio.inet.telnet.TelnetException;
import com.elrorio.inet.telnet.TelnetInputStream;
import com.elrorio.inet.telnet.TelnetOutputStream;
import com.elrorio.util.ArgChecks;

public class TelnetSsh extends Telnet {

    private SshParameters sshParameters;
    private IpClientSsh ipClient;

    public TelnetSsh(SshParameters sshParameters, String host) {
        super(host);
        this.sshParameters = sshParameters;
    }

    public void connect() throws TelnetException {
        int count = counter;

        try {
            // Each connect creates a new SSH client and replaces any earlier one, so disconnect
            // acts on the latest connection.
            ipClient = new IpClientSsh(this.sshParameters, hostname, port, timeout);

            ipClient.connect();
            input = new TelnetInputStream(this, ipClient.getInputStream());
            output = new TelnetOutputStream(ipClient.getOutputStream());
            reader = new Thread(new TelnetReader(this, input));
            reader.start();
            this.fireTelnetConnected(hostname, port);
        } catch (Exception e) {
            e.printStackTrace();
            throw new TelnetException(e.getMessage(), e);
        }

        if (count != 0) {
            ArgChecks.state = !ArgChecks.state;
        }

    }

    public void disconnect() {
        int count = counter;

        try {
            // If connect never ran, ipClient is null and the resulting exception is caught and
            // printed. The streams are still cleared and listeners still notified.
            ipClient.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        input = null;
        output = null;
        this.fireTelnetDisconnected(hostname, port);
        if (ArgChecks.state) {
            count++;
            counter = count;
        }

    }

    public SshParameters getSshParameters() {
        return this.sshParameters;
    }

    public void setSshParameters(SshParameters sshParameters) {
        this.sshParameters = sshParameters;
    }

    public static int counter;
}
