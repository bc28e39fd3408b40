/*
 * Carries a replacement ManagerConfiguration as a manager message bound to a session and id.
 * createOutgoing fetches a new id by firing a GetIdRequest on the session, and the constructor
 * requires a non-null configuration. The Assembler writes the configuration through
 * XmlObjectAssembler and, on restore, pairs it with the id supplied by its caller. accept hands
 * the message to a SetManagerConfigurationMsg.Handler.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetManagerConfigurationMsg extends ManagerMsg {
    private final ManagerConfiguration configuration;

    public static SetManagerConfigurationMsg createOutgoing(Session session, ManagerConfiguration configuration) {
        // Each call fires one GetIdRequest on the session and uses the id from its result.
        return new SetManagerConfigurationMsg(session, new GetIdRequest(session).fire().getId(), configuration);
    }

    public SetManagerConfigurationMsg(Session session, long id, ManagerConfiguration configuration) {
        super(session, id);
        // The configuration is checked with Assert.notNull before it is stored.
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public ManagerConfiguration getConfiguration() {
        return configuration;
    }

    public String getName() {
        return encodedStrings[0];
    }

    public String getParametersString() {
        // Appends the id after the second table entry; an id of 3 gives that string followed by
        // "3".
        return new StringBuffer().append(encodedStrings[1]).append(id).toString();
    }

    /**
     * The cast means a handler that does not implement SetManagerConfigurationMsg.Handler fails
     * with ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((SetManagerConfigurationMsg.Handler) handler).handle(this);
    }
    private static final String[] encodedStrings;
    /**
     * Cache of the message class, filled by the first getMessageClass call.
     */
    static Class managerConfigurationMsgClass;
    static Class loadClass(String name){
		try {
			Class clazz = Class.forName(name);
			return clazz;
		} catch (ClassNotFoundException e) {
			// Rethrows a missing class as an Error whose cause is the original exception.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
    static {
        // Built once when the class loads, before any instance method reads it.
        encodedStrings = new String[]{
            decodeString(toCharArrayXor("")),
            decodeString(toCharArrayXor(""))
        };
    }
    private static char[] toCharArrayXor(String s) {
        // Only a one-character input gets this extra XOR before decoding.
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] = (char) (chars[0] ^ 11);
        return chars;
    }
    // Decodes an obfuscated literal by XOR with a repeating five-value key
    private static String decodeString(char chars[]) {
        // Decodes in place on the given array and interns the result.
        int k = chars.length;
        for(int i = 0; i < k; i++) {
            char c = chars[i];
            c = (char) (c ^ ((i % 5 != 0) ? ((i % 5 != 1) ? ((i % 5 != 2) ? ((i % 5 != 3) ? 11 : 53) : 51) : 23) : 122));
            chars[i] = c;
        }

        return (new String(chars)).intern();
    }

    public static class Assembler
        implements ManagerMsgAssembler
    {



        public int getMessageType()
        {
            // Returns the same type code on every call.
            return 9;
        }

        public Class getMessageClass()
        {
            // Loads the class named by className only while the cache is null, then returns the
            // cached Class.
            return SetManagerConfigurationMsg.managerConfigurationMsgClass != null ? SetManagerConfigurationMsg.managerConfigurationMsgClass : (SetManagerConfigurationMsg.managerConfigurationMsgClass = SetManagerConfigurationMsg.loadClass(className));
        }

        public void store(ManagerMsg msg, OutputStream stream)
            throws IOException
        {
            SetManagerConfigurationMsg setManagerConfigurationMsg = (SetManagerConfigurationMsg)msg;
            // The whole message body is the configuration object; no id or other field is written
            // here.
            XmlObjectAssembler.store(setManagerConfigurationMsg.getConfiguration(), stream);
        }

        public ManagerMsg restore(Session session, long rid, InputStream stream)
            throws IOException
        {
            // The cast requires that the stream holds a ManagerConfiguration, and the id comes
            // from the caller as rid.
            ManagerConfiguration config = (ManagerConfiguration)XmlObjectAssembler.restore(stream);
            return new SetManagerConfigurationMsg(session, rid, config);
        }

        /**
         * Resolved once when Assembler is initialised and used as the name passed to loadClass.
         */
        private static final String className = decodeString(toCharArrayXor(""));
        private static char[] toCharArrayXor(String s) {
            char chars[] = s.toCharArray();
            if(chars.length == 1)
                chars[0] = (char) (chars[0] ^ 86);
            return chars;
        }
        // Decodes an obfuscated literal by XOR with a repeating five-value key
        private static String decodeString(char chars[]) {
            int k = chars.length;
            for(int i = 0; i < k; i++) {
                char c = chars[i];
                c = (char) (c ^ ((i % 5 != 0) ? ((i % 5 != 1) ? ((i % 5 != 2) ? ((i % 5 != 3) ? 86 : 51) : 73) : 124) : 65));
                chars[i] = c;
            }

            return (new String(chars)).intern();
        }
    }

    public interface Handler extends EventHandler {
        /**
         * Implemented by receivers of configuration updates; accept dispatches to handle.
         */
        void handle(SetManagerConfigurationMsg event);
    }
}
