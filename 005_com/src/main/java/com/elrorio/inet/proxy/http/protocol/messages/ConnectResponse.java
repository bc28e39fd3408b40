/*
 * Holds a status code and a non-null reason phrase as immutable fields; toString renders them with
 * a string table built at class load and, while the sftp Message flag is set, increments the
 * shared Message.counter that ConnectRequest.toString tests.
 */
package com.elrorio.inet.proxy.http.protocol.messages;

import com.elrorio.util.ArgChecks;

public class ConnectResponse extends Message {

    public final int statusCode;
    public final String reasonPhrase;

    public ConnectResponse(int statusCode, String reasonPhrase) {
        this.statusCode = statusCode;
        ArgChecks.checkNotNull((Object) reasonPhrase);
        this.reasonPhrase = reasonPhrase;
    }

    @Override
    public String toString() {
        int counter = Message.counter;
        String s = (new StringBuilder()).append(strings[0]).append(statusCode).append(strings[1]).append(reasonPhrase).append('\'').append('}').toString();
        if(com.elrorio.inet.sftp.protocol.messages.Message.switchFlag) {
            // The counter is copied to a local, bumped and written back, so a count of 0 becomes 1
            // after the first call made while the flag is set.
            counter++;
            Message.counter = counter;
        }
        return s;
    }

    private static final String strings[];
    // Decodes the XOR-encoded string table
    static {
        String encoded[] = {"", ""};
        for(int i = 0; i < encoded.length; i++) {
            char c[] = encoded[i].toCharArray();
            // Same scheme as ConnectRequest but with a different five-value key; index 4 uses key
            // 92.
            for(int j = 0; j < c.length; j++) c[j] ^= j % 5 == 0 ? 93 : j % 5 == 1 ? 44 : j % 5 == 2 ? 26 : j % 5 == 3 ? 111 : 92;
            encoded[i] = (new String(c)).intern();
        }

        strings = encoded;
    }
}
