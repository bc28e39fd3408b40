/*
 * Represents a request to stop all domains; it carries nothing beyond the session and id that
 * every manager message has. createOutgoing gets a new id by firing a GetIdRequest on the session
 * and wraps it in a message. The Assembler writes no payload, and restore builds the message from
 * the given session and id alone, without reading the stream. In store, the Assembler only checks
 * that the message's runtime class matches the class it resolves from its own string table.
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

/**
 * Manager message requesting that all domains be stopped.
 */
public class StopDomainsMsg extends ManagerMsg {

    //region Constructors
    public StopDomainsMsg(Session session, long id) {
        // With no payload fields, construction only passes session and id to the superclass.
        super(session, id);
    }
    //endregion

    //region Overridden methods
    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // The second table entry followed by the id; for id 3 that entry plus "3".
        return strings[1] + id;
    }

    /**
     * The handler must implement StopDomainsMsg.Handler, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((StopDomainsMsg.Handler) handler).handle(this);
    }
    //endregion

    //region Static methods
    public static StopDomainsMsg createOutgoing(Session session) {
        // The id comes from a GetIdRequest fired on the same session before the message exists.
        return new StopDomainsMsg(session, new GetIdRequest(session).fire().getId());
    }

    static Class classForName(String className) {
        try {
            // ClassNotFoundException is rethrown as NoClassDefFoundError with the cause kept.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toChars(String str) {
        char[] data = str.toCharArray();
        // A one-character input gets one extra XOR with decode's index-4 key; longer inputs are
        // returned unchanged.
        if(data.length == 1) data[0] = (char) (data[0] ^ 0x0c);
        return data;
    }

    // XOR-decodes an entry of the obfuscated string table
    private static String decode(char[] data) {
        // Index modulo 5 selects the key for each char, and the decoded array is interned as a
        // String.
        for(int i = 0, len = data.length; i < len; i++) {
            data[i] = (char) (data[i] ^ (
                    i % 5 == 0 ? 0x0b :
                            i % 5 == 1 ? 0x06 :
                                    i % 5 == 2 ? 0x15 :
                                            i % 5 == 3 ? 0x71 :
                                                    0x0c));
        }
        return new String(data).intern();
    }
    //endregion

    //region Static fields
    static Class stopDomainsMsgClass;
    //endregion

    //region Static initializations
    private static final String[] strings = {
            decode(toChars("")),
            decode(toChars(""))
    };
    //endregion

    public static class Assembler implements ManagerMsgAssembler {
        public int getMessageType() {
            return 113;
        }

        public Class getMessageClass() {
            // Unlike the sibling messages, the lookup here uses the second entry of the
            // Assembler's table; the result is cached after the first call.
            return StopDomainsMsg.stopDomainsMsgClass == null ?
                    StopDomainsMsg.stopDomainsMsgClass = StopDomainsMsg.classForName(strings[1]) :
                    StopDomainsMsg.stopDomainsMsgClass;
        }

        public void store(ManagerMsg message, OutputStream outputStream) throws IOException {
            // Nothing is written to the stream. The call only compares getMessageClass() with the
            // message's own class, passing the first table entry as the third argument, so a
            // subclass or another message kind does not match.
            Assert.areEqual(getMessageClass(), message.getClass(), strings[0]);
        }

        public ManagerMsg restore(Session session, long id,
                                  InputStream inputStream) throws IOException {
            // The stream is left untouched, which matches store writing nothing.
            return new StopDomainsMsg(session, id);
        }

        private static char[] toChars(String str) {
            char[] data = str.toCharArray();
            if(data.length == 1) data[0] = (char) (data[0] ^ 0x07);
            return data;
        }

        // XOR-decodes an entry of the obfuscated string table
        private static String decode(char[] data) {
            for(int i = 0, len = data.length; i < len; i++) {
                // Uses the same five-key cycle as the outer decode, with this Assembler's own
                // keys.
                data[i] = (char) (data[i] ^ (
                        i % 5 == 0 ? 0x09 :
                                i % 5 == 1 ? 0x03 :
                                        i % 5 == 2 ? 0x43 :
                                                i % 5 == 3 ? 0x0b :
                                                        0x07));
            }
            return new String(data).intern();
        }
        private static final String[] strings = {
                decode(toChars("")),
                decode(toChars(""))
        };
    }

    public interface Handler extends EventHandler {
        void handle(StopDomainsMsg event);
    }
}
