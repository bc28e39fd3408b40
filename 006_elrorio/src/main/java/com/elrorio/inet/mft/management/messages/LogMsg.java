/*
 * Wraps one non-null log text as a manager message and carries it across a stream. Its Assembler,
 * message type 0x47, writes the text with BytesCodec2 in store and reads it back in restore. Both
 * calls pass the same strings[1] argument, so the two sides stay consistent. accept hands the
 * message to a LogMsg.Handler.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.BytesCodec2;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class LogMsg extends ManagerMsg {

    private final String log;

    /**
     * Assert.notNull rejects a null log; an empty string passes the check.
     */
    public LogMsg(Session session, long id, String log) {
        super(session, id);
        Assert.notNull(log);
        this.log = log;
    }

    public String getLog() {
        return log;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        return strings[1] + id;
    }

    /**
     * The handler must implement LogMsg.Handler, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((LogMsg.Handler) handler).handle(this);
    }

    static Class messageClass;

    /**
     * Converts ClassNotFoundException into NoClassDefFoundError, keeping it as the cause.
     */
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
            data[0]^=0x11;
        }
        return data;
    }

    private static String decodeString(final char[] chars) {
        final char[] data = chars;
        // XORs each char in place with a five-entry key picked by index modulo 5 and interns the
        // result.
        for (int i = 0; i < data.length; i++) data[i]^=(new int[]{0x5d, 0x2, 0x65, 0x35, 0x11})[i%5];
        return new String(data).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 0x47;
        }

        /**
         * Loads the class on the first call and caches it in LogMsg.messageClass; later calls
         * return the cached value.
         */
        public Class getMessageClass() {
            return LogMsg.messageClass == null
                    ? (LogMsg.messageClass = LogMsg.loadClass(strings[0]))
                    : LogMsg.messageClass;
        }

        public void store(ManagerMsg msg, OutputStream to) throws IOException {
            LogMsg message = (LogMsg) msg;
            BytesCodec2.writeString(message.getLog(), strings[1], to);
        }

        /**
         * Session and id come from the caller, not the stream; only the log text is read here.
         */
        public ManagerMsg restore(Session session, long id, InputStream from) throws IOException {
            String log = BytesCodec2.readString(from, strings[1]);
            return new LogMsg(session, id, log);
        }

        private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
        };

        private static char[] decodeChars(final String str) {
            char[] data = str.toCharArray();
            if (data.length==1) {
                data[0]^=0x7;
            }
            return data;
        }

        private static String decodeString(final char[] chars) {
            final char[] data = chars;
            for (int i = 0; i < data.length; i++) data[i]^=(new int[]{0x3f, 0x1, 0x24, 0x7, 0x7})[i%5];
            return new String(data).intern();
        }
    }

    public interface Handler extends EventHandler {

        void handle(LogMsg msg) ;

    }
}
