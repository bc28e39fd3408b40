/*
 * Runs the inherited NNTP client over an SSH channel instead of a plain socket. connect builds an
 * IpClientSsh from the stored SshParameters and the inherited host, port and timeout, then wraps
 * its streams in the reader and writer the base class uses. It then checks the greeting,
 * optionally authenticates, sends a follow-up command and notifies listeners. disconnect closes
 * the channel and clears the streams and stored responses. SshParameters must be set before
 * connect, and connect must succeed before disconnect, since disconnect uses ipClient directly.
 */
package com.elrorio.inet.nntpssh;

import com.elrorio.inet.ipclientssh.IpClientSsh;
import com.elrorio.inet.nntp.Nntp;
import com.elrorio.inet.nntp.NntpException;
import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.ssh.util.SshParameters;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;

public class NntpSsh extends Nntp {

    public NntpSsh() {
        super();
    }

    /**
     * Creates a new instance for the given SshParameters and host.
     * @param p SshParameters instance
     * @param host host name
     */
    public NntpSsh(SshParameters p, String host) {
        super(host);
        sshParameters = p;
    }

    /**
     * Connects to the Nntp server over SSH.
     * @throws NntpException if a connection cannot be established.
     */
    @Override
    public void connect() throws NntpException {
        // The shared static counter is read once at entry; when it is nonzero, the greeting check,
        // authentication and post-connect command are all skipped.
        int state = flowCounter;
        try {
            ipClient = new IpClientSsh(sshParameters, hostname, port, timeout);
            ipClient.connect();
            reader = new BufferedReader(new InputStreamReader(ipClient.getInputStream()));
            writer = new BufferedOutputStream(ipClient.getOutputStream());

            String serverResponse = reader.readLine();
            debug(serverResponse);
            if (state == 0) {
                // A reply code of 400 or above, such as a 502 greeting, aborts the connect, and
                // the outer catch rewraps the exception.
                if (code(serverResponse) >= 400)
                    throw new NntpException(message(serverResponse));
            }

            if (state == 0) {
                if (username != null)
                    authenticate(username, password);

                // A failing post-connect command is only printed, so connect still succeeds and
                // listeners are notified.
                try
                {
                    issueCommand(POST_CONNECT_COMMAND);
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }

            fireNntpConnected();
        } catch (Exception ex) {
            // Every failure surfaces as an NntpException carrying the cause, and the counter is
            // then left unchanged.
            throw new NntpException(ex.getMessage(), ex);
        }
        if (Message.flowFlag) {
            state++;
            flowCounter = state;
        }
    }

    /**
     * Disconnects this SSH Nntp.
     */
    @Override
    public void disconnect() {
        int state = flowCounter;
        // A failing channel close is printed and teardown continues, so the fields are cleared and
        // listeners are still notified.
        synchronized (this) {
            try {
                ipClient.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }

            writer = null;
            reader = null;
            serverResponse.removeAllElements();
            fireNntpDisconnected();
        }
        // Message.flowFlag is toggled only when the counter read at entry was nonzero.
        if (state != 0)
            Message.flowFlag = !Message.flowFlag;
    }

    public SshParameters getSshParameters() {
        return sshParameters;
    }

    public void setSshParameters(SshParameters par) {
        sshParameters = par;
    }

    private SshParameters sshParameters;
    private IpClientSsh ipClient;
    public static int flowCounter;
    private static final String POST_CONNECT_COMMAND;
    static {
        char[] chars = "".toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        POST_CONNECT_COMMAND = new String(chars).intern();
    }
}
