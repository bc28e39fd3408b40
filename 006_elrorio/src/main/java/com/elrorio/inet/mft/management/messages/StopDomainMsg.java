/*
 * Defines a management message that carries one domain name, together with its nested Assembler
 * for message type 111 and its Handler callback. An outgoing message takes a fresh id from a
 * GetIdRequest fired on the session. A restored message is rebuilt from the session and id handed
 * to restore, plus the name read from the stream. The message class object is resolved on first
 * request through classForName and cached in the static messageClass field, which the outer class
 * and the Assembler share.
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

public class StopDomainMsg extends ManagerMsg {

    private final String domainName;

    // Lazily resolved message class, shared with the assembler
    static Class messageClass;

    /**
     * Obtains the id by firing a GetIdRequest on the given session and reading its id, then builds
     * the message with that id.
     */
    public static StopDomainMsg createOutgoing(Session session, String domainName) {
        return new StopDomainMsg(session, new GetIdRequest(session).fire().getId(), domainName);
    }

    public StopDomainMsg(Session session, long id, String domainName) {
        super(session, id);

        // The domain name is checked before it is stored, and the Assembler's store writes it
        // without checking again.
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getName() {
        return encodedStrings[1];
    }

    public String getParametersString() {
        // Appends the numeric id to the first constant, so an id of 42 yields that constant
        // followed by "42".
        return encodedStrings[0] + id;
    }

    /**
     * Double dispatch: the handler must implement StopDomainMsg.Handler, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler h) {
        ((StopDomainMsg.Handler) h).handle(this);
    }

    /**
     * Wraps the checked ClassNotFoundException in a NoClassDefFoundError that keeps the original
     * exception as its cause, so callers need not declare it.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Built once during class initialisation: index 0 feeds getParametersString and index 1 feeds
     * getName.
     */
    private static final String[] encodedStrings = {
            decryptString(toXorChars("")),

            decryptString(toXorChars(""))};

    // Decoding of the obfuscated string constants
    private static char[] toXorChars(String s) {
        char cs[] = s.toCharArray();
        // Only a one-character input is flipped with its own constant here; any other length
        // passes through unchanged to decryptString.
        if (cs.length == 1) {
            cs[0] ^= 0x1d;
        }
        return cs;
    }

    /**
     * XORs each character in place with a key that repeats every five positions, then interns the
     * result so equal strings share one instance.
     */
    private static String decryptString(char[] xored) {
        int ss = xored.length;
        for (int mm = 0; ss > mm; mm++)
            xored[mm] ^= toFactor(mm);

        return new String(xored).intern();
    }

    private static int toFactor(int i) {
        // Chooses the key by position modulo 5: position 7 gives 7 % 5 = 2 and key 87, and
        // position 4 falls to the default 29.
        switch (i % 5) {
            case 0:
                return 83;

            case 1:
                return 29;

            case 2:
                return 87;

            case 3:
                return 10;

            default:
                return 29;
        }
    }

    /**
     * Writes and reads the message body; store and restore must handle the fields in the same
     * order.
     */
    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 111;
        }

        public Class getMessageClass() {
            // Resolves the class named by this Assembler's first constant on the first call, then
            // returns the cached StopDomainMsg.messageClass.
            return StopDomainMsg.messageClass == null ? (StopDomainMsg.messageClass = StopDomainMsg.classForName(encodedStrings[0])) : StopDomainMsg.messageClass;
        }

        public void store(ManagerMsg managerMsg, OutputStream stream)
                throws IOException {
            StopDomainMsg msg = (StopDomainMsg) managerMsg;
            // Only the domain name goes into the stream; the id is not written here, and restore
            // receives it as an argument.
            BytesCodec2.writeString(msg.getDomainName(), encodedStrings[1], stream);
        }

        public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {

            String domainName = BytesCodec2.readString(stream, encodedStrings[1]);
            return new StopDomainMsg(session, id, domainName);
        }

        /**
         * Kept apart from the outer class's constants and built with its own key: index 0 names
         * the message class, and index 1 is passed to BytesCodec2 with the domain name.
         */
        private static final String[] encodedStrings = {
                decryptString(toXorChars("")),
                decryptString(toXorChars(""))};


        // Decoding of the obfuscated string constants
        private static char[] toXorChars(String s) {
            char cs[] = s.toCharArray();
            if (cs.length == 1) {
                cs[0] ^= 0x75;
            }
            return cs;
        }

        private static String decryptString(char[] xored) {
            int ss = xored.length;
            for (int mm = 0; ss > mm; mm++)
                xored[mm] ^= toFactor(mm);

            return new String(xored).intern();
        }

        /**
         * Uses the same five-position cycle as the outer class but different keys: position 5
         * wraps to case 0 and gives 18.
         */
        private static int toFactor(int i) {
            switch (i % 5) {
                case 0:
                    return 18;

                case 1:
                    return 52;

                case 2:
                    return 127;

                case 3:
                    return 5;

                default:
                    return 117;
            }
        }

    }

    /**
     * Callback that accept dispatches to; handlers for this message must implement it.
     */
    public interface Handler extends EventHandler {

        void handle(StopDomainMsg msg);
    }
}
