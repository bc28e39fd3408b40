/*
 * Models the key-exchange init message: a random cookie, ten ordered name lists, a flag, and a raw
 * byte array field that no constructor sets. There are two ways to build one. messageFor draws a
 * fresh 16-byte cookie and fixes the flag at false, while the full constructor takes every value
 * as given. As with the other messages, accept calls back the Handler method for this class and
 * handlerClass names that interface. toString prints every field except rawData between labels
 * unmasked once at class load.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.connection.MessageConnection;

import java.util.Arrays;
import java.security.SecureRandom;
import java.util.List;

public class SshMsgKexInit extends Message<SshMsgKexInit.Handler> {

    /**
     * Size used only by generateCookie. The constructor never compares a caller's cookie against
     * it, so a cookie of any length is kept unchanged.
     */
    public static final int COOKIE_LENGTH = 16;

    public final byte[] cookie;

    /**
     * Each list is stored as the reference passed in, so later changes a caller makes to the same
     * List show through these fields. Empty lists and duplicate names are not rejected.
     */
    public final List<String> kexAlgorithms;
    public final List<String> serverHostKeyAlgorithms;
    public final List<String> encryptionAlgorithmsClientToServer;
    public final List<String> encryptionAlgorithmsServerToClient;
    public final List<String> macAlgorithmsClientToServer;
    public final List<String> macAlgorithmsServerToClient;
    public final List<String> compressionAlgorithmsClientToServer;
    public final List<String> compressionAlgorithmsServerToClient;
    public final List<String> languagesClientToServer;
    public final List<String> languagesServerToClient;

    /**
     * messageFor always passes false, so only a direct constructor call can make this true.
     */
    public final boolean firstKexPacketFollows;

    /**
     * Neither construction path sets this, so it is null until other code assigns it, and toString
     * never prints it.
     */
    public byte[] rawData;

    /**
     * Twelve labels, one before each printed field from the cookie to the flag. toString reads
     * them in the order 10, 6, 9, 11, 0, 2, 4, 7, 5, 3, 1, 8, using each index once; keep that
     * mapping when adding a field.
     */
    private static final String[] strings = {
        decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    // Text is stored XOR-masked and unmasked when the class loads
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Character i is XORed with the key picked by i % 5; for example, index 8 gives 8 % 5
            // = 3 and so key 41.
            switch (i % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 36;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Builds an outgoing message. The cookie comes from a new generateCookie call each time, so
     * two messages built from the same lists still differ in their cookie. The ten lists go to the
     * constructor unchanged and reach its checkNotNull calls there.
     */
    public static SshMsgKexInit messageFor(List<String> kexAlgorithms,
                                           List<String> serverHostKeyAlgorithms,
                                           List<String> encryptionAlgorithmsClientToServer,
                                           List<String> encryptionAlgorithmsServerToClient,
                                           List<String> macAlgorithmsClientToServer,
                                           List<String> macAlgorithmsServerToClient,
                                           List<String> compressionAlgorithmsClientToServer,
                                           List<String> compressionAlgorithmsServerToClient,
                                           List<String> languagesClientToServer,
                                           List<String> languagesServerToClient) {
        byte[] cookie = generateCookie();

        return new SshMsgKexInit(cookie,
            kexAlgorithms,
            serverHostKeyAlgorithms,
            encryptionAlgorithmsClientToServer,
            encryptionAlgorithmsServerToClient,
            macAlgorithmsClientToServer,
            macAlgorithmsServerToClient,
            compressionAlgorithmsClientToServer,
            compressionAlgorithmsServerToClient,
            languagesClientToServer,
            languagesServerToClient,
            false);
    }

    /**
     * Creates a new SecureRandom on each call and fills a COOKIE_LENGTH (16) byte array with its
     * output; nothing is cached between calls.
     */
    private static byte[] generateCookie() {
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[COOKIE_LENGTH];
        random.nextBytes(bytes);

        return bytes;
    }

    /**
     * Each reference argument passes through ArgChecks.checkNotNull just before its field is set,
     * in parameter order, and the boolean is stored directly. The cookie array and the lists are
     * kept, not copied.
     */
    public SshMsgKexInit(byte[] cookie,
                         List<String> kexAlgorithms,
                         List<String> serverHostKeyAlgorithms,
                         List<String> encryptionAlgorithmsClientToServer,
                         List<String> encryptionAlgorithmsServerToClient,
                         List<String> macAlgorithmsClientToServer,
                         List<String> macAlgorithmsServerToClient,
                         List<String> compressionAlgorithmsClientToServer,
                         List<String> compressionAlgorithmsServerToClient,
                         List<String> languagesClientToServer,
                         List<String> languagesServerToClient,
                         boolean firstKexPacketFollows) {
        ArgChecks.checkNotNull(cookie);
        this.cookie = cookie;
        ArgChecks.checkNotNull(kexAlgorithms);
        this.kexAlgorithms = kexAlgorithms;
        ArgChecks.checkNotNull(serverHostKeyAlgorithms);
        this.serverHostKeyAlgorithms = serverHostKeyAlgorithms;
        ArgChecks.checkNotNull(encryptionAlgorithmsClientToServer);
        this.encryptionAlgorithmsClientToServer = encryptionAlgorithmsClientToServer;
        ArgChecks.checkNotNull(encryptionAlgorithmsServerToClient);
        this.encryptionAlgorithmsServerToClient = encryptionAlgorithmsServerToClient;
        ArgChecks.checkNotNull(macAlgorithmsClientToServer);
        this.macAlgorithmsClientToServer = macAlgorithmsClientToServer;
        ArgChecks.checkNotNull(macAlgorithmsServerToClient);
        this.macAlgorithmsServerToClient = macAlgorithmsServerToClient;
        ArgChecks.checkNotNull(compressionAlgorithmsClientToServer);
        this.compressionAlgorithmsClientToServer = compressionAlgorithmsClientToServer;
        ArgChecks.checkNotNull(compressionAlgorithmsServerToClient);
        this.compressionAlgorithmsServerToClient = compressionAlgorithmsServerToClient;
        ArgChecks.checkNotNull(languagesClientToServer);
        this.languagesClientToServer = languagesClientToServer;
        ArgChecks.checkNotNull(languagesServerToClient);
        this.languagesServerToClient = languagesServerToClient;
        this.firstKexPacketFollows = firstKexPacketFollows;
    }

    @Override
    public Class handlerClass() {
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, MessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        // Arrays.toString prints the cookie as signed byte values, such as [-3, 12, ...], and each
        // list prints in List.toString form, such as [a, b].
        return strings[10] + Arrays.toString(cookie) + strings[6] + kexAlgorithms + strings[9]
            + serverHostKeyAlgorithms + strings[11] + encryptionAlgorithmsClientToServer
            + strings[0] + encryptionAlgorithmsServerToClient + strings[2] + macAlgorithmsClientToServer
            + strings[4] + macAlgorithmsServerToClient + strings[7] + compressionAlgorithmsClientToServer
            + strings[5] + compressionAlgorithmsServerToClient + strings[3] + languagesClientToServer + strings[1]
            + languagesServerToClient + strings[8] + firstKexPacketFollows + '}';
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshMsgKexInit message, MessageConnection<Message> connection);
    }
}
