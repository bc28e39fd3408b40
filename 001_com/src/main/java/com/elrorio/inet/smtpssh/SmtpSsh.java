/*
 * SMTP client that runs over an SSH-based IP client. connect opens that client, wraps its streams
 * in a reader and a buffered output stream, fires the connected event, reads the greeting, then
 * sends a greeting command with the local host name and falls back to a second form if the first
 * fails. disconnect sends a closing command and tears down the streams only while the static
 * connectCount is zero. The command strings come from a static table filled when the class loads.
 */
package com.elrorio.inet.smtpssh;

import com.elrorio.inet.ipclientssh.IpClientSsh;
import com.elrorio.inet.smtp.Smtp;
import com.elrorio.inet.smtp.SmtpException;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.ArgChecks;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;

public class SmtpSsh extends Smtp {
    /**
     * Null when the host-only or no-argument constructor is used; it is passed to IpClientSsh
     * unchanged.
     */
    private SshParameters sshParameters;
    private IpClientSsh ipClient;
    /**
     * Static and so shared by every instance; raised at the end of a successful connect while
     * ArgChecks.toggle is true, and read by disconnect.
     */
    public static int connectCount;
    public SmtpSsh(String host) {
        super(host);
    }

    public SmtpSsh(SshParameters sshParameters, String hostname) {
        super(hostname);
        this.sshParameters = sshParameters;
    }

    public SmtpSsh() {
    }

    public void connect() throws SmtpException {
        try {
            // hostname, port and timeout are inherited from Smtp.
            ipClient = new IpClientSsh(sshParameters, hostname, port, timeout);
            ipClient.connect();

            // strings[3] is passed as the charset name for the reader.
            smtpIn = new BufferedReader(new InputStreamReader(ipClient.getInputStream(), strings[3].intern()));
            smtpOut = new BufferedOutputStream(ipClient.getOutputStream());

            fireSmtpConnected(hostname);
            readResponse();

            String me = InetAddress.getLocalHost().getHostName();

            // If the first greeting command or its response throws, the second form is tried; a
            // failure there goes to the outer handler.
            try {
                writeCommand(smtpOut, strings[2].intern() + me);
                readResponse();
            } catch (Exception e) {
                writeCommand(smtpOut, strings[1].intern() + me);
                readResponse();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including I/O and host-lookup errors, is rethrown as SmtpException with
            // the cause kept.
            throw new SmtpException(e.getMessage(), e);
        }
        // Reached only after the whole handshake has succeeded.
        if (ArgChecks.toggle) {
            connectCount++;
        } 
    }

    public void disconnect() throws SmtpException {
        synchronized (this) {
            try {
                // With a nonzero count only smtpConn is cleared, and the streams and SSH client
                // are left open.
                if (connectCount == 0) {
                    // smtpOut is null when no connect has finished since the last teardown, so
                    // nothing is sent.
                    if (smtpOut != null) {
                        writeCommand(smtpOut, strings[0].intern());
                        readResponse();

                        ipClient.disconnect();

                        // Cleared after the disconnect so that a second call skips the closing
                        // exchange.
                        smtpOut = null;
                        smtpIn = null;
                        smtpConn = null;
                    }
                } else {
                    smtpConn = null;
                }
            } catch (Exception e) {
                throw new SmtpException(e.getMessage(), e);
            }
        }

        // Fired on each call that does not throw, whether or not anything was torn down.
        fireSmtpDisconnected(hostname);
        // Example: after one connect with toggle true, connectCount is 1, so every later
        // disconnect flips ArgChecks.toggle.
        if (connectCount != 0) {
            ArgChecks.toggle = !ArgChecks.toggle;
        }
    }

    public SshParameters getSshParameters() {
        return sshParameters;
    }

    public void setSshParameters(SshParameters sshParameters) {
        this.sshParameters = sshParameters;
    }
    private static String strings[];
    static {
        strings = new String[4];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String encoded) {
        char data[] = encoded.toCharArray();
        for (int j = 0; j < data.length; j++) {
            int key;
            // Same scheme as the other decoders: the position modulo 5 picks the key.
            switch (j % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 43;
                    break;
            }
            data[j] ^= key;
        }
        return new String(data).intern();
    }
}
