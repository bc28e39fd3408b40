package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.IdentificationString;

import java.security.PublicKey;
import java.util.Arrays;

public class ClientSession extends Session {

    private static final String[] messages;

    public PublicKey hostKey;

    // Decodes the encoded string table
    static {
        String[] decoded = new String[9];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0017';
        int offset = -1;
        outer:
        while (true) {
            int key = 17;
            offset++;
            String chunk = data.substring(offset, Math.min(offset + chunkLength, data.length()));
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int position = 0; position < chars.length; position++) {
                    int mask;
                    switch (position % 7) {
                        case 0:
                            mask = 42;
                            break;
                        case 1:
                            mask = 38;
                            break;
                        case 2:
                            mask = 28;
                            break;
                        case 3:
                            mask = 73;
                            break;
                        case 4:
                            mask = 40;
                            break;
                        case 5:
                            mask = 85;
                            break;
                        default:
                            mask = 7;
                            break;
                    }
                    chars[position] = (char) (chars[position] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (pass) {
                    case 0:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < dataLength) {
                            chunkLength = data.charAt(offset);
                            break;
                        }
                        messages = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < dataLength) {
                            chunkLength = data.charAt(offset);
                            continue outer;
                        }
                        data = "";
                        dataLength = "".length();
                        chunkLength = '\u000e';
                        offset = -1;
                        break;
                }
                key = 44;
                offset++;
                chunk = data.substring(offset, Math.min(offset + chunkLength, data.length()));
                pass = 0;
            }
        }
    }

    public ClientSession(MessageCodec messageCodec, IdentificationString clientIdentificationString, IdentificationString serverIdentificationString) {
        super(messageCodec, clientIdentificationString, serverIdentificationString);
    }

    @Override
    public String toString() {
        return new StringBuilder()
            .append(messages[8])
            .append(messageCodec)
            .append(messages[7])
            .append(packetCodec)
            .append(messages[1])
            .append(clientIdentificationString)
            .append(messages[4])
            .append(serverIdentificationString)
            .append(messages[0])
            .append(clientKexInitMessage)
            .append(messages[6])
            .append(serverKexInitMessage)
            .append(messages[3])
            .append(algorithms)
            .append(messages[2])
            .append(Arrays.toString(sessionId))
            .append(messages[5])
            .append(hostKey)
            .append('}')
            .toString();
    }


}
