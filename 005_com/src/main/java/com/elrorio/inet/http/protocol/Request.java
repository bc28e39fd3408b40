package com.elrorio.inet.http.protocol;

import com.elrorio.inet.http.protocol.messages.Headers;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.IoUtils;

import java.io.InputStream;

public class Request implements AutoCloseable {
    public final String protocolVersion;
    public final String uri;
    public final Headers headers;
    public final InputStream body;
    public final Headers trailerHeaders;

	public Request(String protocolVersion, String uri, Headers headers, InputStream body, Headers trailerHeaders) {
        ArgChecks.notNull(protocolVersion);
        this.protocolVersion = protocolVersion;

        ArgChecks.notEmpty(uri);
        this.uri = uri;

        ArgChecks.notNull(headers);
        this.headers = headers;

        ArgChecks.notNull(body);
        this.body = body;

        ArgChecks.notNull(trailerHeaders);
        this.trailerHeaders = trailerHeaders;
    }

    public Request(String protocolVersion, String uri, Headers headers, InputStream body) {
        this(protocolVersion, uri, headers, body, new Headers());
    }

    @Override
    public void close() {
        IoUtils.closeQuietly(body);
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        return str.append(labels[4]).append(protocolVersion).append('\'')
        		    .append(labels[0]).append(uri).append('\'')
		                .append(labels[3]).append(headers)
		                .append(labels[2]).append(body)
		                .append(labels[1]).append(trailerHeaders)
		                .append('}')
                .toString();
    }

    private static final String[] labels;

    static {
        // Decodes the obfuscated label table from two length-prefixed blocks.
        String[] decoded = new String[5];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = '\u0007';
        int position = -1;
        int seed = 62;
        boolean secondPart = false;
        while (true) {
            position++;
            decoded[count++] = decode(data.substring(position, Math.min(position + chunkLength, data.length())), seed);
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
            } else if (!secondPart) {
                secondPart = true;
                data = "";
                dataLength = data.length();
                chunkLength = '\n';
                position = -1;
                seed = 70;
            } else {
                break;
            }
        }
        labels = decoded;
    }

    private static String decode(String encoded, int seed) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 7) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 41;
                    break;
                case 4:
                    key = 33;
                    break;
                case 5:
                    key = 70;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (seed ^ key));
        }
        return new String(chars).intern();
    }
}
