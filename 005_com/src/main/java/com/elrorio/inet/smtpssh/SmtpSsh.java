/*
 * Runs the SMTP dialogue of Smtp over a connection made by IpClientSsh, built from the SSH
 * parameters, host name, port and timeout. connect wraps that client's streams in the inherited
 * smtpIn and smtpOut fields, reads the server greeting, then sends a greeting command carrying a
 * HELO address, with a second command as fallback. disconnect sends a closing command, reads the
 * reply and disconnects the client, so it needs a completed connect first. The static flowState,
 * shared by every instance, picks branches in both methods, and connect changes it depending on
 * Message.getStateTag().
 */
package com.elrorio.inet.smtpssh;

import com.elrorio.inet.ipclientssh.IpClientSsh;
import com.elrorio.inet.smtp.Smtp;
import com.elrorio.inet.smtp.SmtpException;
import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.util.SshParameters;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class SmtpSsh
extends Smtp {
    /**
     * Passed unchanged to IpClientSsh on each connect; the one-argument and no-argument
     * constructors leave it null until setSshParameters is called.
     */
    private SshParameters sshParams;
    private IpClientSsh sc;
    /**
     * Shared by all instances and set to 0 when the class loads; connect increments it and
     * getFlowCheck maps it to the value disconnect checks.
     */
    private static int flowState;
    private static final String[] decodedStrings;

    // Decodes the string constants used by this class.
    static {
        String[] strings = new String[5];
        int count = 0;
        // Sets the shared state before any instance exists.
        SmtpSsh.setFlowState(0);
        String encoded = "";
        int key = 22;
        int chunkLength = 9;
        int position = -1;
        boolean lastPart = false;
        while (true) {
            position++;
            // Takes the next chunk of up to chunkLength characters, cut short at the end of the
            // encoded text.
            char[] chars = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 4;
                        break;
                    case 1:
                        mask = 14;
                        break;
                    case 2:
                        mask = 62;
                        break;
                    case 3:
                        mask = 127;
                        break;
                    case 4:
                        mask = 39;
                        break;
                    case 5:
                        mask = 60;
                        break;
                    default:
                        mask = 54;
                        break;
                }
                // Each character is XORed with key ^ mask, and the mask repeats every seven
                // characters of the chunk.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            // Strings are stored in decoding order, and connect and disconnect refer to them by
            // that index.
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < encoded.length()) {
                // The character right after a chunk gives the length of the next chunk.
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            // Starts a second segment with its own key and first chunk length; lastPart stops the
            // loop after that segment.
            lastPart = true;
            encoded = "";
            key = 21;
            chunkLength = 6;
            position = -1;
        }
        decodedStrings = strings;
    }

    public SmtpSsh(String hostname) {
        super(hostname);
    }

    public SmtpSsh(SshParameters sshParameters, String hostname) {
        super(hostname);
        this.sshParams = sshParameters;
    }

    public SmtpSsh() {
    }

    @Override
    public void connect() throws SmtpException {
        // Read once at the start, so later changes by other threads do not affect this call.
        int state = SmtpSsh.getFlowState();
        try {
            this.sc = new IpClientSsh(this.sshParams, this.hostname, this.port, this.timeout);
            this.sc.connect();
            this.smtpIn = new BufferedReader(new InputStreamReader(this.sc.getInputStream(), decodedStrings[3]));
            this.smtpOut = new BufferedOutputStream(this.sc.getOutputStream());
            this.fireSmtpConnected(this.hostname);
            this.readResponse();
            String heloAddress;
            // When flowState is not 0, heloAddress is used as it stands, even if null or blank;
            // when it is 0 and heloAddress is blank, the local host name is used, or
            // decodedStrings[0] if that lookup fails.
            if (state != 0 || this.heloAddress != null && this.heloAddress.trim().length() > 0) {
                heloAddress = this.heloAddress;
            } else {
                try {
                    heloAddress = InetAddress.getLocalHost().getHostName();
                } catch (UnknownHostException unknownHostException) {
                    heloAddress = decodedStrings[0];
                }
            }
            // Any exception from writing the first greeting or reading its reply triggers the
            // second form; a failure there reaches the outer catch.
            try {
                this.writeCommand(this.smtpOut, decodedStrings[1] + heloAddress);
                this.readResponse();
            }
            catch (Exception exception) {
                this.writeCommand(this.smtpOut, decodedStrings[2] + heloAddress);
                this.readResponse();
            }
        }
        catch (Exception exception) {
            // Every failure is printed and then wrapped, so callers see only SmtpException.
            exception.printStackTrace();
            throw new SmtpException(exception.getMessage(), exception);
        }
        // Reached only after a successful connect, because the catch above always throws.
        if (Message.getStateTag() == null) {
            SmtpSsh.setFlowState(state + 1);
        }
    }

    @Override
    public void disconnect() throws SmtpException {
        // getFlowCheck returns 39 when flowState is 0 and 0 otherwise, and the result is taken
        // before the lock.
        int check = SmtpSsh.getFlowCheck();
        synchronized (this) {
            try {
                // With check 0 this branch always runs but only clears smtpConn; with check 39 it
                // runs only while smtpOut is set, sends the closing command, closes the client and
                // drops both streams.
                if (check == 0 || this.smtpOut != null) {
                    if (check != 0) {
                        this.writeCommand(this.smtpOut, decodedStrings[4]);
                        this.readResponse();
                        this.sc.disconnect();
                        this.smtpOut = null;
                        this.smtpIn = null;
                    }
                    this.smtpConn = null;
                }
            }
            catch (Exception exception) {
                throw new SmtpException(exception.getMessage(), exception);
            }
        }
        // Fires outside the lock, also when nothing was closed, but not when the closing exchange
        // threw.
        this.fireSmtpDisconnected(this.hostname);
        if (check == 0) {
            Message.setStateTag("");
        }
    }

    public SshParameters getSshParameters() {
        return this.sshParams;
    }

    public void setSshParameters(SshParameters sshParameters) {
        this.sshParams = sshParameters;
    }

    public static void setFlowState(int state) {
        SmtpSsh.flowState = state;
    }

    public static int getFlowState() {
        return flowState;
    }

    /**
     * Example: flowState 0 gives 39, which makes disconnect do the full closing exchange;
     * flowState 1 gives 0.
     */
    public static int getFlowCheck() {
        if (SmtpSsh.getFlowState() == 0) {
            return 39;
        }
        return 0;
    }
}
