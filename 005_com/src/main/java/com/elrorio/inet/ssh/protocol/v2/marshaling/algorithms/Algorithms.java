/*
 * Chooses one algorithm per SSH negotiation category from a client and a server key-exchange-init
 * message, and holds the ten results as non-null strings. For each category, algorithmsFor passes
 * the client's list first and the server's list second to commonAlgorithm, so the client's order
 * decides the result. Every category except the two language lists must match, or
 * CommonAlgorithmsNotFoundException is thrown. A language list with no match gives an empty
 * string. The static labels table, built once when the class loads, is used only by toString.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexInit;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.Marker;

import java.util.List;

public class Algorithms {

    /**
     * Each of the ten fields is set once in the constructor and checked with
     * ArgChecks.checkNotNull before it is assigned.
     */
    public final String keyExchange;
    public final String serverHostKey;
    public final String encryptionClientToServer;
    public final String encryptionServerToClient;
    public final String macClientToServer;
    public final String macServerToClient;
    public final String compressionClientToServer;
    public final String compressionServerToClient;
    public final String languageClientToServer;
    public final String languageServerToClient;

    /**
     * Holds ten label prefixes that toString reads by index, and not in the order the fields are
     * declared.
     */
    private static final String[] labels;

    // Decodes the packed, XOR-masked string table in two parts with different keys.
    static {
        // All ten slots are shared by both packed parts, so count keeps rising across the two
        // passes of the loop.
        String[] decoded = new String[10];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Only the first chunk's length is preset; each later length is the char that directly
        // follows the previous chunk.
        char chunkLength = '\u001d';
        int position = -1;
        int key = 51;
        boolean firstPart = true;
        while (true) {
            // The pre-increment steps past the length char, which is why position starts at -1 for
            // the first chunk.
            position++;
            // Math.min stops the last chunk at the end of the packed string.
            decoded[count++] = decode(packed.substring(position, Math.min(position + chunkLength, packed.length())), key);
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            // When the first part runs out, the loop restarts on the second part with its own
            // starting length and key; when the second part runs out, it exits.
            if (!firstPart) {
                break;
            }
            firstPart = false;
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u001c';
            position = -1;
            key = 117;
        }
        labels = decoded;
    }

    /**
     * Each char is XORed with key ^ mask, and the mask repeats every seven positions. With key 51,
     * index 8 uses the case 1 mask 15, so that char is XORed with 51 ^ 15 = 60. XOR undoes itself,
     * so running the same mask twice restores the input.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 30;
                    break;
                case 1:
                    mask = 15;
                    break;
                case 2:
                    mask = 53;
                    break;
                case 3:
                    mask = 113;
                    break;
                case 4:
                    mask = 84;
                    break;
                case 5:
                    mask = 56;
                    break;
                default:
                    mask = 88;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    /**
     * The calls run in a fixed order and stop at the first required category with no match, so
     * later categories are not computed. For example, client kex [a, b] against server [b, a]
     * gives a.
     */
    public static Algorithms algorithmsFor(SshMsgKexInit client, SshMsgKexInit server) throws CommonAlgorithmsNotFoundException {

        String kexAlgorithm = commonAlgorithm(client.kexAlgorithms, server.kexAlgorithms, true);
        String serverHostKeyAlgorithm = commonAlgorithm(client.serverHostKeyAlgorithms, server.serverHostKeyAlgorithms, true);
        String encryptionClientToServerAlgorithm = commonAlgorithm(client.encryptionAlgorithmsClientToServer, server.encryptionAlgorithmsClientToServer, true);
        String encryptionServerToClientAlgorithm = commonAlgorithm(client.encryptionAlgorithmsServerToClient, server.encryptionAlgorithmsServerToClient, true);
        String macClientToServerAlgorithm = commonAlgorithm(client.macAlgorithmsClientToServer, server.macAlgorithmsClientToServer, true);
        String macServerToClientAlgorithm = commonAlgorithm(client.macAlgorithmsServerToClient, server.macAlgorithmsServerToClient, true);
        String compressionClientToServerAlgorithm = commonAlgorithm(client.compressionAlgorithmsClientToServer, server.compressionAlgorithmsClientToServer, true);
        String compressionServerToClientAlgorithm = commonAlgorithm(client.compressionAlgorithmsServerToClient, server.compressionAlgorithmsServerToClient, true);
        // Language lists are not required, so an empty string is stored for them instead of an
        // exception being thrown.
        String languageClientToServerAlgorithm = commonAlgorithm(client.languagesClientToServer, server.languagesClientToServer, false);
        String languageServerToClientAlgorithm = commonAlgorithm(client.languagesServerToClient, server.languagesServerToClient, false);

        return new Algorithms(
                kexAlgorithm,
                serverHostKeyAlgorithm,
                encryptionClientToServerAlgorithm,
                encryptionServerToClientAlgorithm,
                macClientToServerAlgorithm,
                macServerToClientAlgorithm,
                compressionClientToServerAlgorithm,
                compressionServerToClientAlgorithm,
                languageClientToServerAlgorithm,
                languageServerToClientAlgorithm);
    }

    /**
     * Walks a in order and returns the first entry that b contains, so the order of a wins and the
     * order of b does not matter. An empty a, or no overlap, falls through to the required check.
     */
    private static String commonAlgorithm(List<String> a, List<String> b, boolean required) throws CommonAlgorithmsNotFoundException {
        for (String algorithm : a) {
            if (b.contains(algorithm)) {
                return algorithm;
            }
        }
        if (required) {
            throw new CommonAlgorithmsNotFoundException();
        } else {
            return "";
        }
    }

    public Algorithms(
            String keyExchange,
            String serverHostKey,
            String encryptionClientToServer,
            String encryptionServerToClient,
            String macClientToServer,
            String macServerToClient,
            String compressionClientToServer,
            String compressionServerToClient,
            String languageClientToServer,
            String languageServerToClient) {
        ArgChecks.checkNotNull(keyExchange);
        this.keyExchange = keyExchange;
        ArgChecks.checkNotNull(serverHostKey);
        this.serverHostKey = serverHostKey;
        ArgChecks.checkNotNull(encryptionClientToServer);
        this.encryptionClientToServer = encryptionClientToServer;
        ArgChecks.checkNotNull(encryptionServerToClient);
        this.encryptionServerToClient = encryptionServerToClient;
        ArgChecks.checkNotNull(macClientToServer);
        this.macClientToServer = macClientToServer;
        ArgChecks.checkNotNull(macServerToClient);
        this.macServerToClient = macServerToClient;
        ArgChecks.checkNotNull(compressionClientToServer);
        this.compressionClientToServer = compressionClientToServer;
        ArgChecks.checkNotNull(compressionServerToClient);
        this.compressionServerToClient = compressionServerToClient;
        ArgChecks.checkNotNull(languageClientToServer);
        this.languageClientToServer = languageClientToServer;
        ArgChecks.checkNotNull(languageServerToClient);
        this.languageServerToClient = languageServerToClient;
    }

    @Override
    public String toString() {
        // Each field is prefixed by its labels entry and followed by a quote, and a closing brace
        // ends the string. Reordering fields means keeping these indices paired with the right
        // values.
        return labels[2] + keyExchange + '\'' +
                labels[3] + serverHostKey + '\'' +
                labels[8] + encryptionClientToServer + '\'' +
                labels[6] + encryptionServerToClient + '\'' +
                labels[9] + macClientToServer + '\'' +
                labels[7] + macServerToClient + '\'' +
                labels[4] + compressionClientToServer + '\'' +
                labels[0] + compressionServerToClient + '\'' +
                labels[1] + languageClientToServer + '\'' +
                labels[5] + languageServerToClient + '\'' +
                '}';
    }

    /**
     * Has only a no-argument constructor, so every instance carries the same message, built once
     * when the nested class loads.
     */
    @Marker
    public static class CommonAlgorithmsNotFoundException extends Exception {

        private static final String message;

        // Decodes the XOR-masked message text.
        static {
            // Uses the same key ^ mask scheme as Algorithms.decode, with key 86 and its own seven
            // masks.
            char[] chars = "".toCharArray();
            int key = 86;
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 85;
                        break;
                    case 1:
                        mask = 17;
                        break;
                    case 2:
                        mask = 101;
                        break;
                    case 3:
                        mask = 32;
                        break;
                    case 4:
                        mask = 1;
                        break;
                    case 5:
                        mask = 69;
                        break;
                    default:
                        mask = 24;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            message = new String(chars).intern();
        }

        public CommonAlgorithmsNotFoundException() {
            super(message);
        }
    }
}
