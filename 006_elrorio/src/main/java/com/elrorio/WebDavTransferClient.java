/*
 * Checks a WebDAV folder by sending one authenticated OPTIONS request at connect time and
 * otherwise keeps only a connected flag, so no connection stays open between calls. Timeout, debug
 * flag and debug stream are plain fields that the next connect reads.
 */
package com.elrorio;

import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * A FileTransferClient for a WebDAV folder: a remote folder used as a server resource.
 * Connecting asks the server at the URL for its options with the account's credentials
 * and requires a WebDAV (DAV) answer.
 */
public class WebDavTransferClient implements FileTransferClient {

    private final String url;
    private final String username;
    private final String password;
    private int timeout;
    private boolean debug;
    private PrintStream debugStream;
    private boolean connected;

    public WebDavTransferClient(String url, String username, String password) {
        this.url = url;
        this.username = username;
        this.password = password;
    }

    public void connect() throws ConnectionException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("OPTIONS");
            // timeout starts at 0, which HttpURLConnection takes as no timeout, until setTimeout
            // is called.
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            // Basic authentication: for user a and password b, "a:b" is UTF-8 encoded and then
            // Base64 encoded to YTpi.
            String credentials = username + ":" + password;
            connection.setRequestProperty("Authorization",
                    "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
            int code = connection.getResponseCode();
            String status = code + " " + connection.getResponseMessage();
            boolean dav = connection.getHeaderField("DAV") != null;
            // The response code, message and DAV header are read before the connection is closed,
            // and the checks below use only these copies.
            connection.disconnect();
            if (debug && debugStream != null) {
                debugStream.println("OPTIONS " + url + " " + status);
            }
            // Integer division keeps the class of the code: 204 gives 2 and passes, 401 gives 4
            // and fails, and a 200 without a DAV header also fails.
            if (code / 100 != 2 || !dav) {
                throw new ConnectionException(url + ": " + status);
            }
            connected = true;
        } catch (IOException e) {
            // A malformed URL and a failed request both end here, with the cause kept attached.
            throw new ConnectionException(e.getMessage(), e);
        }
    }

    public void disconnect() {
        // Only clears the flag; there is no open connection to close.
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setDebugStream(PrintStream stream) {
        debugStream = stream;
    }

    public PrintStream getDebugStream() {
        return debugStream;
    }
}
