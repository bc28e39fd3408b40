/*
 * Holds the four parts of an SSH identification line (banner, protocol version, software version
 * and comments) as a message. The server and client factories take the protocol version from the
 * string table. The constructor rejects malformed parts before storing them. accept dispatches to
 * a Handler, so a connection can route this message by its handlerClass. All fields are final
 * except rawData, and the static initializer builds the table the other members read.
 */
package com.elrorio.inet.ssh.protocol.messages;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.connection.MessageConnection;

public class IdentificationString extends Message<IdentificationString.Handler> {

    public static interface Handler extends Message.HandlerBase {
        void handle(IdentificationString message, MessageConnection<Message> connection);
    }

    public static IdentificationString serverVersion20(String banner, String softwareVersion, String comments) {
        return new IdentificationString(banner, strings[6], softwareVersion, comments);
    }

    /**
     * The client form always passes a null banner, which the constructor's banner check accepts.
     */
    public static IdentificationString clientVersion20(String softwareVersion, String comments) {
        return new IdentificationString(null, strings[5], softwareVersion, comments);
    }

    public final String banner;
    public final String protocolVersion;
    public final String softwareVersion;
    public final String comments;
    /**
     * The only field that is neither final nor set by the constructor, so it can be assigned after
     * construction.
     */
    public byte[] rawData;

    public IdentificationString(String banner, String protocolVersion, String softwareVersion, String comments) {
        // A null banner passes. A non-null banner must not start with entry 7 and must not contain
        // entry 2 or entry 11, otherwise the check fails with entry 4 as its message.
        ArgChecks.checkTrue(banner == null || !(banner.startsWith(strings[7]) || banner.contains(strings[2]) || banner.contains(strings[11])), strings[4]);
        this.banner = banner;
        // The protocol version may contain no space and no hyphen. A null protocolVersion or
        // softwareVersion throws NullPointerException at its check. Comments are stored without
        // any check and may be null.
        ArgChecks.checkFalse(protocolVersion.contains(""+' ') || protocolVersion.contains(""+'-'), strings[10]);
        this.protocolVersion = protocolVersion;
        ArgChecks.checkFalse(softwareVersion.contains(""+' '), strings[3]);
        this.softwareVersion = softwareVersion;
        this.comments = comments;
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
        StringBuilder sb;
        sb = new StringBuilder();
        // Each value follows its table label and is closed by a quote. StringBuilder.append prints
        // a null field as the text null.
        sb.append(strings[1]).append(this.banner);
        sb.append('\'').append(strings[9]).append(this.protocolVersion);
        sb.append('\'').append(strings[0]).append(this.softwareVersion);
        sb.append('\'').append(strings[8]).append(this.comments);
        sb.append('\'').append('}');
        String ss = sb.toString();
        return ss;
    }
    private static int[] initGuard = new int[1];
    private static final String[] strings;

    // decodes the message table, stored as two blocks with different keys
    static {
        String[] ss = new String[12];
        String t = "";
        int l = t.length();
        int i = 0;
        int j = -1;
        int k = 19;
        int f = 111;
        boolean secondBlock = false;
        // One loop makes two passes. When the first text runs out, t, j, the first segment length
        // k and the key f are reset and secondBlock is set, so the next time the text runs out the
        // loop breaks. i keeps counting, so the second block's entries follow the first block's
        // entries in ss.
        while (true) {
            j++;
            char[] c = t.substring(j, Math.min(j + k, t.length())).toCharArray();
            for (int i1 = 0, l1 = c.length; i1 < l1; i1++) {
                c[i1] ^= f;
                switch (i1 % 7) {
                    case 0 : c[i1] ^= 0x50; break;
                    case 1 : c[i1] ^= 0x6; break;
                    case 2 : c[i1] ^= '%'; break;
                    case 3 : c[i1] ^= 'L'; break;
                    case 4 : c[i1] ^= 0xb; break;
                    case 5 : c[i1] ^= 'R'; break;
                    default : c[i1] ^= 'L';
                }
            }
            ss[i++] = (new String(c)).intern();
            if ((j += k) < l) {
                k = t.charAt(j);
                continue;
            }
            if (secondBlock) {
                break;
            }
            t = "";
            l = t.length();
            j = -1;
            k = 25;
            f = 42;
            secondBlock = true;
        }
        strings = ss;
    }
    /**
     * Replaces the shared guard array with the caller's array, which is stored as given.
     */
    public static void setInitGuard(int[] initGuard) {
        IdentificationString.initGuard = initGuard;
    }

    public static int[] getInitGuard() {
        return IdentificationString.initGuard;
    }
}
