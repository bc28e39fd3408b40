/*
 * Defines a management message with no payload beyond its id, together with an Assembler for
 * message type 113 and a Handler callback. createOutgoing draws the id from a GetIdRequest fired
 * on the session. The Assembler writes no body bytes, and restore rebuilds the message from the
 * session and id alone. The message class is looked up once through classForName and cached in the
 * static messageClass field, which the outer class and the Assembler share.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class StopDomainsMsg extends ManagerMsg {

    // Lazily resolved message class, shared with the assembler
    static Class messageClass;

    /**
     * Fires a GetIdRequest on the session and uses the id it returns.
     */
    public static StopDomainsMsg createOutgoing(Session session) {
        return new StopDomainsMsg(session, new GetIdRequest(session).fire().getId());
    }

    public StopDomainsMsg(Session session, long id) {
        super(session, id);
    }

    public String getName() {
        return encodedStrings[0];
    }

    public String getParametersString() {
        // The result is the second constant with the id appended, so an id of 7 yields that
        // constant followed by "7".
        return encodedStrings[1] + id;
    }

    /**
     * The cast requires the handler to implement StopDomainsMsg.Handler; any other handler throws
     * ClassCastException.
     */
    protected void accept(EventHandler h) {
        ((StopDomainsMsg.Handler) h).handle(this);
    }

    /**
     * Turns a missing class into a NoClassDefFoundError that carries the ClassNotFoundException as
     * its cause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Index 0 is returned by getName, and index 1 prefixes the id in getParametersString.
     */
    private static final String[] encodedStrings = {
               decryptString(toXorChars("")),
             decryptString(toXorChars(""))};

    // Decoding of the obfuscated string constants
    private static char[] toXorChars(String s) {
        final char[] cs = s.toCharArray();
        // Only single-character inputs are flipped here, with 0x25.
        if (cs.length == 1) {
            cs[0] ^= 0x25;
        }
        return cs;
    }

    private static String decryptString(char[] xored) {
        // Each character is XORed in place with toFactor of its position, and the result is
        // interned.
        for (int ss = xored.length,
                mm = 0; ss > mm; mm++)
            xored[mm] ^= toFactor(mm);

        return new String(xored).intern();
    }

    private static int toFactor(int i) {
        // The key repeats every five positions: position 8 gives 8 % 5 = 3 and key 62.
        switch (i % 5) {
            case 0:
                return 3;

            case 1:
                return 10;

            case 2:
                return 60;

            case 3:
                return 62;

            default:
                return 37;
        }
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 113;
        }

        public Class getMessageClass() {
            // On the first call, resolves the class named by the second constant; after that it
            // returns the cached StopDomainsMsg.messageClass.
            return StopDomainsMsg.messageClass == null ? (StopDomainsMsg.messageClass = StopDomainsMsg.classForName(encodedStrings[1])) : StopDomainsMsg.messageClass;
        }

        public void store(ManagerMsg managerMsg, OutputStream stream)
                throws IOException {
            // Writes no bytes to the stream; it only passes the resolved message class and the
            // message's runtime class to Assert.areEqual.
            Assert.areEqual(getMessageClass(), managerMsg.getClass(), encodedStrings[0]);
        }

        public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
            // Reads nothing from the stream, which matches store writing nothing.
            return new StopDomainsMsg(session, id);
        }

        /**
         * Index 0 is given to Assert.areEqual in store, and index 1 names the message class.
         */
        private static final String[] encodedStrings = {
                decryptString(toXorChars("")),

                decryptString(toXorChars(""))};


        // Decoding of the obfuscated string constants
        private static char[] toXorChars(String s) {
            char cs[] = s.toCharArray();
            if (cs.length == 1) {
                cs[0] ^= 0x55;
            }
            return cs;
        }

        private static String decryptString(char[] xored) {
            int ss = xored.length;
            for (int mm = 0; ss > mm; mm++)
                xored[mm] ^= toFactor(mm);

            return new String(xored).intern();
        }

        private static int toFactor(int i) {
            // Positions 1 and 2 share key 22, and positions 0 and 4 share key 85, so position 9 (9
            // % 5 = 4) also gets 85.
            switch (i % 5) {
                case 0:
                    return 85;

                case 1:
                    return 22;

                case 2:
                    return 22;

                case 3:
                    return 23;

                default:
                    return 85;
            }
        }

    }

    /**
     * Implemented by whatever handles this message; accept calls handle with the message itself.
     */
    public interface Handler extends EventHandler {

        void handle(StopDomainsMsg msg);
    }
}
