/*
 * Carries one failover service configuration as a manager message. createOutgoing takes a fresh id
 * from a GetIdRequest on the session, while incoming messages are rebuilt by the nested Assembler,
 * which already has the id. Under type code 27 the Assembler writes the configuration as a single
 * XmlObjectAssembler object and restore reads one object back. Receivers get the message through
 * accept, which calls a FailoverServiceConfigurationMsg.Handler.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class FailoverServiceConfigurationMsg extends ManagerMsg {

    /**
     * Each call fires a GetIdRequest on the given session to get the id, so two outgoing messages
     * built this way take separate requests.
     */
    public static FailoverServiceConfigurationMsg createOutgoing(Session session, FailoverServiceConfiguration configuration) {
        return new FailoverServiceConfigurationMsg(session, new GetIdRequest(session).fire().getId(), configuration);
    }

    private final FailoverServiceConfiguration configuration;

    public FailoverServiceConfigurationMsg(Session session, long id, FailoverServiceConfiguration configuration) {
        super(session, id);
        // A null configuration is rejected through Assert.notNull before the field is assigned.
        Assert.notNull(configuration);

        this.configuration = configuration;
    }

    /**
     * Returns the stored configuration object itself, which store serializes as it is at that
     * moment.
     */
    public FailoverServiceConfiguration getConfiguration() {
        return configuration;
    }

    public String getName() {
        return labels[1];
    }

    /**
     * Concatenates the first label with the id, so id 5 gives labels[0] followed by "5".
     */
    public String getParametersString() {
        return labels[0]+id;
    }

    /**
     * A handler that does not implement FailoverServiceConfigurationMsg.Handler makes this cast
     * throw ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((FailoverServiceConfigurationMsg.Handler)handler).handle(this);
    }

    /**
     * Null until Assembler.getMessageClass resolves and caches the class on its first call.
     */
    static Class failoverServiceConfigurationMsgClass;

    /**
     * The original ClassNotFoundException is kept as the cause of the unchecked
     * NoClassDefFoundError thrown in its place.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static final String[] labels = {decodeText(decodeChars("")), decodeText(decodeChars(""))};

    // Decodes the obfuscated string constants
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR before decodeText; longer inputs are
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x68;
        }
        return chars;
    }

    private static String decodeText(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is picked by position modulo 5, so the five values repeat every five
            // characters.
            switch (i % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            // Type code 27 is what the caller uses to route incoming data of this kind to this
            // assembler.
            return 27;
        }

        public Class getMessageClass() {
            // Resolves the class only while the shared cache is null and then stores it, so later
            // calls skip Class.forName.
            return FailoverServiceConfigurationMsg.failoverServiceConfigurationMsgClass ==  null ? FailoverServiceConfigurationMsg.failoverServiceConfigurationMsgClass = FailoverServiceConfigurationMsg.loadClass(className) : FailoverServiceConfigurationMsg.failoverServiceConfigurationMsgClass;
        }

        public void store(ManagerMsg msg, OutputStream out) throws IOException {
            // The cast assumes the caller passes a FailoverServiceConfigurationMsg; any other
            // message type throws ClassCastException.
            FailoverServiceConfiguration configuration = ((FailoverServiceConfigurationMsg)msg).getConfiguration();
            XmlObjectAssembler.store(configuration, out);
        }

        public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
            // Reads exactly one object, matching the single write in store; an object of another
            // type fails the cast, and a null fails the constructor's check.
            FailoverServiceConfiguration configuration = (FailoverServiceConfiguration)XmlObjectAssembler.restore(in);
            return new FailoverServiceConfigurationMsg(session, id, configuration);
        }

        private static final String className = decodeText(decodeChars(""));

        // Decodes the obfuscated string constants
        private static char[] decodeChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x6d;
            }
            return chars;
        }

        private static String decodeText(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 35;
                        break;
                    case 1:
                        key = 32;
                        break;
                    case 2:
                        key = 55;
                        break;
                    case 3:
                        key = 56;
                        break;
                    default:
                        key = 109;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    /**
     * Implemented by receivers that accept dispatches this message to.
     */
    public interface Handler extends EventHandler {
        void handle(FailoverServiceConfigurationMsg msg);
    }
}
