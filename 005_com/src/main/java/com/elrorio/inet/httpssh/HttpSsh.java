/*
 * Carries HTTP traffic over an SSH connection by supplying the connect and disconnect hooks of the
 * Http base class. connect parses the request URL for host and port, opens an IpClientSsh with the
 * stored SSH parameters and timeout, and hands its streams to the base class. disconnect closes
 * that client and clears the streams. Both lock on the instance and consult a static string table
 * shared by all instances.
 */
package com.elrorio.inet.httpssh;

import com.elrorio.inet.http.Http;
import com.elrorio.inet.ipclient.IpClientException;
import com.elrorio.inet.ipclientssh.IpClientSsh;
import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.inet.util.URLParser;

import java.io.IOException;

/**
 * HTTP over SSH connection.
 */
public class HttpSsh extends Http {

    private SshParameters sshParameters;
    private IpClientSsh ipClient;
    private static String[] stringTable;

    static {
        if (getStringTable() != null) {
            setStringTable(new String[3]);
        }
    }

    public HttpSsh() {
        super();
    }

    public HttpSsh(SshParameters sshParameters) {
        super();
        this.sshParameters = sshParameters;
    }

    /**
     * Connect to server specified in full URL, the exact semantics depend on
     * specific HTTP-over-Some-Protocol implementations
     *
     * @throws java.io.IOException in case of connection failure
     */
    @Override
    protected void connect() throws IOException {
        // The table is read once before locking, so the check after the block sees the same value
        // as the one inside it.
        String[] table = getStringTable();
        String parserHost;

        synchronized (this) {
            URLParser parser = new URLParser(request.getURL());
            parserHost = parser.getHost();
            int parserPort = parser.getPort();

            // the connection is only opened while the string table is unset
            if (table == null) {
                // When the parser reports -1, port 80 is used; a parsed port such as 8080 is kept.
                int port = parserPort == -1 ? 80 : parserPort;

                try {
                    ipClient = new IpClientSsh(sshParameters, parserHost, port, timeout);
                    ipClient.connect();
                    inputStream = ipClient.getInputStream();
                    outputStream = ipClient.getOutputStream();
                    fireHttpConnected();
                }
                catch (IpClientException e) {
                    // IpClientException is rethrown as IOException carrying only its message, to
                    // fit the overridden signature.
                    throw new IOException(e.getMessage());
                }
            }
        }
        if (table != null) {
            Message.checkState("");
        }
    }

    /**
     * Disconnect from server specified in full URL, the exact semantics depend on
     * specific HTTP-over-Some-Protocol implementations
     */
    @Override
    protected void disconnect() {

        synchronized (this) {
            try {
                ipClient.disconnect();
            } catch (Exception e) {
            } finally {
                // The streams are cleared and the disconnect event is fired whatever happens in
                // the client's disconnect, since any exception from it is discarded.
                socket = null;
                inputStream = null;
                outputStream = null;
                fireHttpDisconnected();
            }
        }
        if (Message.getStringTable() == null) {
            setStringTable(new String[4]);
        }
    }

    public static void setStringTable(String[] stringTable) {
        HttpSsh.stringTable = stringTable;
    }

    public static String[] getStringTable() {
        return stringTable;
    }

}
