/*
 * Carries a request for the statistics of one named domain and converts it to and from a byte
 * stream. Outgoing messages get their id from a GetIdRequest fired on the session. Restored
 * messages receive the id from the caller of Assembler.restore. Both pass through one constructor
 * that asserts the domain name is not null. The assembler, under type 80, writes the domain name
 * as the only body value and restore reads it back. accept passes the message to a
 * GetStatisticsMsg.Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BytesCodec2;


import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Message used to query the statistics of a domain at the server.
 */
public class GetStatisticsMsg extends ManagerMsg {

    /**
     * Fires a GetIdRequest on the session and uses the id it returns; the domain name is checked
     * by the constructor, not here.
     */
    public static GetStatisticsMsg createOutgoing(Session session, String domainName) {
        return new GetStatisticsMsg(session, new GetIdRequest(session).fire().getId(), domainName);
    }

    /**
     * Set once after the null assertion; it is the whole body written by the assembler.
     */
    private final String domainName;

    // encoded strings, decoded once when the class is initialized
    private static final String[] STRINGS = {decode(prepare("")),
            decode(prepare(""))};

    public GetStatisticsMsg(Session session, long id, String domainName) {
        super(session, id);
        // Applies equally to names read by Assembler.restore, since both paths call this
        // constructor.
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getName() {
        // The name is STRINGS[1] and the label in getParametersString is STRINGS[0], the same
        // layout as GetReportsMsg.
        return STRINGS[1];
    }

    public String getParametersString() {
        // The label followed by the id; the domain name is left out.
        return STRINGS[0] + id;
    }

    /**
     * Casts to this class's Handler, so any other EventHandler type throws ClassCastException
     * during dispatch.
     */
    protected void accept(EventHandler handler) {
        ((GetStatisticsMsg.Handler) handler).handle(this);
    }

    /**
     * Returns a new char array; a one-character input has its char XORed with 0x7b before decode
     * is applied.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7b;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by index modulo 5: 39, 75, 49, 73, 123. For
     * example, index 6 gives 6 % 5 = 1 and key 75. The result is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * GetStatisticsMsg assembler
     */
    public static class Assembler implements ManagerMsgAssembler {

        // encoded strings, decoded once when the class is initialized
        private static final String[] STRINGS = {decode(prepare("")),
                decode(prepare(""))};

        public int getMessageType() {
            // Type code reported for this message, distinct from 100, 153 and 10 used by the other
            // messages here.
            return 80;
        }

        public Class getMessageClass() {
            return GetStatisticsMsg.class;
        }

        public void store(ManagerMsg message, OutputStream out) throws IOException {
            // The unchecked cast throws ClassCastException for any other message class; STRINGS[1]
            // is the second argument, matching the one restore uses.
            BytesCodec2.writeString(((GetStatisticsMsg) message).getDomainName(), STRINGS[1], out);
        }

        public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
            // Mirrors store: one string read with the same second argument, then the asserting
            // constructor.
            String domainName = BytesCodec2.readString(in, STRINGS[1]);
            return new GetStatisticsMsg(session, id, domainName);
        }

        /**
         * A one-character input has its char XORed with 0x61; otherwise the chars are copied
         * unchanged.
         */
        private static char[] prepare(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x61;
            }
            return chars;
        }

        /**
         * Keys by index modulo 5 are 60, 19, 108, 63 and 97; index 2 gives key 108.
         */
        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 60;
                        break;
                    case 1:
                        key = 19;
                        break;
                    case 2:
                        key = 108;
                        break;
                    case 3:
                        key = 63;
                        break;
                    default:
                        key = 97;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    /**
     * Implemented by the code that processes GetStatisticsMsg; accept calls handle once for each
     * dispatch.
     */
    public interface Handler extends EventHandler {
        public void handle(GetStatisticsMsg msg);
    }
}
