/*
 * Represents a quit notice that carries nothing beyond its session and id. createOutgoing obtains
 * a fresh id by firing a GetIdRequest on the session and builds the message from it. The
 * Assembler, message type 0x6, writes no bytes in store and only checks the message class there.
 * restore builds a new QuitMsg from the caller's session and id without reading from the stream.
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

public class QuitMsg extends ManagerMsg {

    /**
     * Each call fires a new GetIdRequest and uses the id from the object that fire returns.
     */
    public static QuitMsg createOutgoing(Session session) {
        return new QuitMsg(session, new GetIdRequest(session).fire().getId());
    }

    public QuitMsg(Session session, long id) {
        super(session, id);
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        return strings[0] + id;
    }

    /**
     * The handler must implement QuitMsg.Handler, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((QuitMsg.Handler) handler).handle(this);
    }

    static Class messageClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static final String[] strings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    private static char[] decodeChars(final String str) {
        char[] data = str.toCharArray();
        if (data.length==1) {
            data[0]^=0xf;
        }
        return data;
    }

    private static String decodeString(final char[] chars) {
        final char[] data = chars;
        // XORs each char in place with a five-entry key picked by index modulo 5 and interns the
        // result.
        for (int i = 0; i < data.length; i++) data[i]^=(new int[]{0x18, 0x27, 0x33, 0x56, 0xf})[i%5];
        return new String(data).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 0x6;
        }

        public Class getMessageClass() {
            // Loads the class on the first call and caches it in QuitMsg.messageClass for later
            // calls.
            return QuitMsg.messageClass == null
                    ? (QuitMsg.messageClass = QuitMsg.loadClass(strings[0]))
                    : QuitMsg.messageClass;
        }

        public void store(ManagerMsg msg, OutputStream to) throws IOException {
            // Compares the loaded message class with msg's runtime class, so an instance of any
            // other class does not match. No bytes are written to the stream.
            Assert.areEqual(getMessageClass(), msg.getClass(), strings[1]);
        }

        /**
         * Reads nothing from the stream, matching store, which writes nothing.
         */
        public ManagerMsg restore(Session session, long id, InputStream from) throws IOException {
            return new QuitMsg(session, id);
        }

        private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
        };

        private static char[] decodeChars(final String str) {
            char[] data = str.toCharArray();
            if (data.length==1) {
                data[0]^=0x3b;
            }
            return data;
        }

        private static String decodeString(final char[] chars) {
            final char[] data = chars;
            for (int i = 0; i < data.length; i++) data[i]^=(new int[]{0x61, 0x49, 0x41, 0x54, 0x3b})[i%5];
            return new String(data).intern();
        }
    }

    public interface Handler extends EventHandler {

        void handle(QuitMsg msg) ;

    }
}
