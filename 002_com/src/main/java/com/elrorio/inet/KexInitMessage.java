/*
 * Carries the fields of a key-exchange init message: a random cookie, ten name lists each stored
 * as encoded bytes, a first-packet-follows flag and a reserved long. The String[] constructor
 * makes a fresh 16-byte cookie with SecureRandom and encodes each list with TokenList.encode, then
 * delegates to the byte[] constructor. That constructor rejects any null array. Each list has a
 * raw byte getter and a Names getter that decodes the bytes on every call. getParametersString
 * prints every field, and accept dispatches to KexInitMessageHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.security.SecureRandom;

public final class KexInitMessage extends SessionMessage {

    /**
     * The byte[] constructor does not check the length here; only cookies made by generateCookie
     * are sure to be 16 bytes.
     */
    private final byte[] cookie;
    private final byte[] kexAlgorithms;
    private final byte[] serverHostKeyAlgorithms;
    private final byte[] encryptionClientToServer;
    private final byte[] encryptionServerToClient;
    private final byte[] macClientToServer;
    private final byte[] macServerToClient;
    private final byte[] compressionClientToServer;
    private final byte[] compressionServerToClient;
    private final byte[] languagesClientToServer;
    private final byte[] languagesServerToClient;
    private final boolean firstKexPacketFollows;
    /**
     * Stored unchanged, with no range check.
     */
    private final long reserved;

    public static final int COOKIE_LENGTH = 16;

    private static final String[] strings = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    /**
     * Creates a new SecureRandom on each call and fills all COOKIE_LENGTH bytes.
     */
    private static byte[] generateCookie() {
        byte[] cookie = new byte[COOKIE_LENGTH];

        new SecureRandom().nextBytes(cookie);

        return cookie;
    }


    /**
     * Arrays are stored as given, not copied, so callers that keep a reference can still change
     * them. For each category, the client-to-server list comes before the server-to-client list.
     */
    public KexInitMessage(Session session, byte[] cookie, byte[] kexAlgs, byte[] serverHostKeyAlgs, byte[] encCS,
                          byte[] encSC, byte[] macCS, byte[] macSC, byte[] compCS, byte[] compSC, byte[] langCS,
                          byte[] langSC, boolean firstKexPacketFollows, long reserved) {
        super(session);

        // Each field is checked just before it is assigned, so the first null argument stops
        // construction at that point.
        Assert.notNull(cookie);
        this.cookie = cookie;

        Assert.notNull(kexAlgs);
        this.kexAlgorithms = kexAlgs;

        Assert.notNull(serverHostKeyAlgs);
        this.serverHostKeyAlgorithms = serverHostKeyAlgs;

        Assert.notNull(encCS);
        this.encryptionClientToServer = encCS;

        Assert.notNull(encSC);
        this.encryptionServerToClient = encSC;

        Assert.notNull(macCS);
        this.macClientToServer = macCS;

        Assert.notNull(macSC);
        this.macServerToClient = macSC;

        Assert.notNull(compCS);
        this.compressionClientToServer = compCS;

        Assert.notNull(compSC);
        this.compressionServerToClient = compSC;

        Assert.notNull(langCS);
        this.languagesClientToServer = langCS;

        Assert.notNull(langSC);
        this.languagesServerToClient = langSC;

        // Primitive values need no null check.
        this.firstKexPacketFollows = firstKexPacketFollows;
        this.reserved = reserved;
    }

    public KexInitMessage(Session session, String[] kexAlgs, String[] serverHostKeyAlgs, String[] encCS,
                          String[] encSC, String[] macCS, String[] macSC, String[] compCS, String[] compSC,
                          String[] langCS, String[] langSC, boolean firstKexPacketFollows, long reserved) {
        // Each list is encoded in parameter order. Because a new cookie is generated on each call,
        // two messages built from identical lists still differ in their cookie.
        this(session, generateCookie(), TokenList.encode(kexAlgs), TokenList.encode(serverHostKeyAlgs), TokenList.encode(encCS),
             TokenList.encode(encSC), TokenList.encode(macCS), TokenList.encode(macSC), TokenList.encode(compCS), TokenList.encode(compSC),
             TokenList.encode(langCS), TokenList.encode(langSC), firstKexPacketFollows, reserved);
    }


    /**
     * Returns the internal array itself, and the same holds for every raw byte getter below.
     */
    public byte[] getCookie() {
        return cookie;
    }

    public byte[] getKexAlgorithms() {
        return kexAlgorithms;
    }

    /**
     * Decodes again on each call rather than caching the result; the other Names getters do the
     * same.
     */
    public String[] getKexAlgorithmNames() {
        return TokenList.decode(kexAlgorithms);
    }

    public byte[] getServerHostKeyAlgorithms() {
        return serverHostKeyAlgorithms;
    }

    public String[] getServerHostKeyAlgorithmNames() {
        return TokenList.decode(serverHostKeyAlgorithms);
    }

    public byte[] getEncryptionClientToServer() {
        return encryptionClientToServer;
    }

    public String[] getEncryptionClientToServerNames() {
        return TokenList.decode(encryptionClientToServer);
    }

    public byte[] getEncryptionServerToClient() {
        return encryptionServerToClient;
    }

    public String[] getEncryptionServerToClientNames() {
        return TokenList.decode(encryptionServerToClient);
    }

    public byte[] getMacClientToServer() {
        return macClientToServer;
    }

    public String[] getMacClientToServerNames() {
        return TokenList.decode(macClientToServer);
    }

    public byte[] getMacServerToClient() {
        return macServerToClient;
    }

    public String[] getMacServerToClientNames() {
        return TokenList.decode(macServerToClient);
    }

    public byte[] getCompressionClientToServer() {
        return compressionClientToServer;
    }

    public String[] getCompressionClientToServerNames() {
        return TokenList.decode(compressionClientToServer);
    }

    public byte[] getCompressionServerToClient() {
        return compressionServerToClient;
    }

    public String[] getCompressionServerToClientNames() {
        return TokenList.decode(compressionServerToClient);
    }

    public byte[] getLanguagesClientToServer() {
        return languagesClientToServer;
    }

    public String[] getLanguagesClientToServerNames() {
        return TokenList.decode(languagesClientToServer);
    }

    public byte[] getLanguagesServerToClient() {
        return languagesServerToClient;
    }

    public String[] getLanguagesServerToClientNames() {
        return TokenList.decode(languagesServerToClient);
    }

    public boolean isFirstKexPacketFollows() {
        return firstKexPacketFollows;
    }

    public long getReserved() {
        return reserved;
    }


    public String getName() {
        return strings[0];
    }

    /**
     * The label indices run out of order (4, 3, 9, 6, 7, 2, 5, 10, 13, 11, 12, 8 after the leading
     * 1), so each label is tied to its field by index. For example, strings[4] comes before the
     * key-exchange list and strings[9] before client-to-server encryption. Reordering the strings
     * array would therefore mislabel the output.
     */
    public String getParametersString() {
        StringBuffer sb = new StringBuffer();

        sb.append(strings[1]).append(session).append(strings[4]);
        sb.append(TokenList.decodeToString(kexAlgorithms));

        sb.append(strings[3]);
        sb.append(TokenList.decodeToString(serverHostKeyAlgorithms));

        sb.append(strings[9]);
        sb.append(TokenList.decodeToString(encryptionClientToServer));

        sb.append(strings[6]);
        sb.append(TokenList.decodeToString(encryptionServerToClient));

        sb.append(strings[7]);
        sb.append(TokenList.decodeToString(macClientToServer));

        sb.append(strings[2]);
        sb.append(TokenList.decodeToString(macServerToClient));

        sb.append(strings[5]);
        sb.append(TokenList.decodeToString(compressionClientToServer));

        sb.append(strings[10]);
        sb.append(TokenList.decodeToString(compressionServerToClient));

        sb.append(strings[13]);
        sb.append(TokenList.decodeToString(languagesClientToServer));

        sb.append(strings[11]);
        sb.append(TokenList.decodeToString(languagesServerToClient));

        // The flag and the reserved value are appended in their primitive text form, not decoded.
        sb.append(strings[12]).append(firstKexPacketFollows);

        sb.append(strings[8]).append(reserved);

        return sb.toString();
    }


    protected void accept(EventHandler handler) {
        ((KexInitMessageHandler)handler).handle(this);
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();

        if(c.length == 1)
            c[0] = (char)(c[0] ^ 101);

        return c;
    }

    private static String xorDecode(char[] s) {
        char[] d = s;
        int len = s.length;

        // The key cycles 18, 8, 92, 53, 101 by i % 5. A one-char input is XORed with 101 ^ 18 =
        // 119 overall.
        for(int i = 0; i < len; ++i)
            s[i] ^= (char)((i % 5) == 0 ? 18 : ((i % 5) == 1 ? 8 : ((i % 5) == 2 ? 92 : ((i % 5) == 3 ? 53 : 101))));

        return new String(d).intern();
    }
}
