/*
 * Carries a ManagerConfiguration between peers as a manager message of type 0x8. The entire
 * payload is the configuration object. store serializes it through XmlObjectAssembler, and restore
 * rebuilds it and casts it back to ManagerConfiguration, so a stream that holds any other object
 * type fails with ClassCastException. accept dispatches the message to a
 * ManagerConfigurationMsg.Handler.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ManagerConfigurationMsg extends ManagerMsg {

    private final ManagerConfiguration configuration;

    /**
     * Assert.notNull rejects a null configuration; the object is kept by reference and returned as
     * is by getConfiguration.
     */
    public ManagerConfigurationMsg(Session session, long id, ManagerConfiguration configuration) {
        super(session, id);
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public ManagerConfiguration getConfiguration() {
        return configuration;
    }

    public String getName() {
        return strings[0];
    }

    /**
     * Appends the numeric id to a fixed prefix; for id 7 the result is the prefix followed by "7".
     */
    public String getParametersString() {
        return strings[1] + id;
    }

    /**
     * Only a ManagerConfigurationMsg.Handler is accepted; any other handler makes the cast throw
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ManagerConfigurationMsg.Handler) handler).handle(this);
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
            data[0]^=0x40;
        }
        return data;
    }

    /**
     * XORs each char in place with a five-entry key cycled by index modulo 5 and interns the
     * result.
     */
    private static String decodeString(final char[] chars) {
        final char[] data = chars;
        for (int i = 0; i < data.length; i++) data[i]^=(new int[]{0x7a, 0x4a, 0x31, 0x6b, 0x40})[i%5];
        return new String(data).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 0x8;
        }

        /**
         * Uses the nested class's single string constant as the class name, loads it once and
         * caches it in ManagerConfigurationMsg.messageClass.
         */
        public Class getMessageClass() {
            return ManagerConfigurationMsg.messageClass == null
                    ? (ManagerConfigurationMsg.messageClass = ManagerConfigurationMsg.loadClass(string))
                    : ManagerConfigurationMsg.messageClass;
        }

        public void store(ManagerMsg msg, OutputStream to) throws IOException {
            ManagerConfigurationMsg message = (ManagerConfigurationMsg) msg;
            XmlObjectAssembler.store(message.getConfiguration(), to);
        }

        /**
         * Session and id come from the caller; the stream supplies only the serialized
         * configuration.
         */
        public ManagerMsg restore(Session session, long id, InputStream from) throws IOException {
            ManagerConfiguration configuration = (ManagerConfiguration) XmlObjectAssembler.restore(from);
            return new ManagerConfigurationMsg(session, id, configuration);
        }

        /**
         * Computed once, at class initialization, by passing the input through decodeChars and
         * then decodeString.
         */
        private static final String string = decodeString(decodeChars(""));

        private static char[] decodeChars(final String str) {
            char[] data = str.toCharArray();
            if (data.length==1) {
                data[0]^=0x42;
            }
            return data;
        }

        private static String decodeString(final char[] chars) {
            final char[] data = chars;
            for (int i = 0; i < data.length; i++) data[i]^=(new int[]{0x1d, 0x22, 0x41, 0x1e, 0x42})[i%5];
            return new String(data).intern();
        }
    }

    public interface Handler extends EventHandler {

        void handle(ManagerConfigurationMsg msg) ;

    }
}
