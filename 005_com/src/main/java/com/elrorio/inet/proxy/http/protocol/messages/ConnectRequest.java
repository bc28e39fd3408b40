/*
 * Stores a host, port and two credential strings as immutable fields and renders them in toString
 * using a string table built at class load; toString also flips a shared static flag that
 * ConnectResponse.toString reads.
 */
package com.elrorio.inet.proxy.http.protocol.messages;

import com.elrorio.util.ArgChecks;

public class ConnectRequest extends Message {

    public final String host;
    public final int port;

    public final String username;
    public final String password;

    public ConnectRequest(String host, int port, String username, String password) {
        // Only host is rejected when null; username and password may be null.
        ArgChecks.checkNotNull((Object) host);
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    @Override
    public String toString() {
        int counter = Message.counter;
        // The password field is never appended, so it stays out of the rendered text.
        String s = (new StringBuilder()).append(strings[2]).append(host).append('\'').append(strings[1]).append(port).append(strings[3]).append(username).append('\'').append(strings[0]).append('}').toString();
        // While the shared counter is nonzero, each call flips the flag, so repeated calls
        // alternate it.
        if(counter != 0) {
            com.elrorio.inet.sftp.protocol.messages.Message.switchFlag = !com.elrorio.inet.sftp.protocol.messages.Message.switchFlag;
        }
        return s;
    }

    private static final String strings[];
    // Decodes the XOR-encoded string table
    static {
        String encoded[] = {"", "", "", ""};
        for(int i = 0; i < encoded.length; i++) {
            char c[] = encoded[i].toCharArray();
            // The XOR key cycles with period five; index 7 gives 7 % 5 = 2, so key 108.
            for(int j = 0; j < c.length; j++) c[j] ^= j % 5 == 0 ? 83 : j % 5 == 1 ? 61 : j % 5 == 2 ? 108 : j % 5 == 3 ? 17 : 71;
            encoded[i] = (new String(c)).intern();
        }

        strings = encoded;
    }
}
