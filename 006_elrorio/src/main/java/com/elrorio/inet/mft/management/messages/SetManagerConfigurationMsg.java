/*
 * Carries a request to replace the manager configuration, and turns it to and from a byte stream.
 * createOutgoing gets an id by firing a GetIdRequest on the session and then builds the message.
 * Assembler.restore rebuilds an incoming message from the id it is given plus one object read from
 * the stream. The configuration is the only field; store writes it through XmlObjectAssembler, and
 * restore reads it back the same way. getMessageClass caches the loaded class in the static
 * messageClass, which is shared by all uses of the assembler.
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

/**
 * Message that sets the manager configuration.
 */
public class SetManagerConfigurationMsg extends ManagerMsg {

    /**
     * @param session         Session
     * @param configuration ManagerConfiguration
     * @return message
     */
    public static SetManagerConfigurationMsg createOutgoing(final Session session,
                                                  ManagerConfiguration configuration) {
        // The message id comes from the GetIdRequest fired on this session, not from a local
        // counter.
        GetIdRequest getIdRequest = new GetIdRequest(session);
        long id = getIdRequest.fire().getId();
        return new SetManagerConfigurationMsg(session, id, configuration);
    }

    private final ManagerConfiguration configuration;

    /**
     * @param session      Session
     * @param id           long
     * @param configuration ManagerConfiguration
     */
    public SetManagerConfigurationMsg(final Session session,
                            long id,
                            ManagerConfiguration configuration) {
        // The superclass call comes first, and the configuration is then checked with
        // Assert.notNull before it is kept.
        super(session, id);
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    /**
     * @return ManagerConfiguration
     */
    public ManagerConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Both entries are built once at class load: index 0 is returned by getName and index 1 is the
     * prefix of getParametersString.
     */
    private static final String[] strings = {decodeString(xorChars("")), decodeString(xorChars(""))};

    public String getName() {
        return strings[0];
    }


    public String getParametersString() {
        // Only the prefix and the id appear; the configuration itself is not included, so for id 7
        // the result is the prefix followed by 7.
        return new StringBuffer().append(strings[1]).append(id).toString();
    }

    /**
     * @param handler EventHandler
     */
    protected void accept(EventHandler handler) {
        ((SetManagerConfigurationMsg.Handler) handler).handle(this);
    }

    /**
     * Null until Assembler.getMessageClass first loads the class, then reused on every later call.
     */
    static Class messageClass;

    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException ex) {
                // A ClassNotFoundException is wrapped as the cause of a NoClassDefFoundError.
                throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
            }
        } catch (Throwable thrown) {
            // rethrow never returns normally, so this throw exists only for the compiler; the
            // caught Throwable escapes as it is.
            throw rethrow(thrown);
        }
    }

    /**
     * XOR with 23 is applied only when the input has exactly one character; any other input is
     * returned as its char array unchanged.
     */
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 23;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int size = chars.length;
        int limit = size;
        for (int counter = 0; limit > counter; counter++) {
            char v = chars[counter];
            // Each position gets its own key from a cycle of five, chosen by counter % 5; position
            // 3 uses key 119, and position 8 also uses 119 because 8 % 5 = 3.
            chars[counter] = (char) (v ^ (0 == counter % 5 ? 33 : 1 == counter % 5 ? 20 : 2 == counter % 5 ? 96 : 3 == counter % 5 ? 119 : 23));
        }

        return new String(chars).intern();
    }

    /**
     * The cast to the type parameter lets any Throwable be thrown as if it were unchecked.
     */
    private static  <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static class Assembler implements ManagerMsgAssembler {

        /**
         * The class name that getMessageClass passes to the outer loadClass.
         */
        private static final String className = (decodeString(xorChars("")));

        public int getMessageType() {
            // A fixed type code for this message kind; the two other assemblers shown use 133 and
            // 137.
            return 9;
        }

        public Class getMessageClass() {
            // Fills the outer messageClass on the first call and returns the cached value
            // afterwards.
            return SetManagerConfigurationMsg.messageClass == null ?
                    (SetManagerConfigurationMsg.messageClass = SetManagerConfigurationMsg.loadClass(className)) : SetManagerConfigurationMsg.messageClass;
        }

        public void store(ManagerMsg message, OutputStream os) throws IOException {
            // The whole payload is one object written by XmlObjectAssembler, and restore reads
            // exactly one object back.
            XmlObjectAssembler.store(((SetManagerConfigurationMsg) message).getConfiguration(), os);
        }

        public ManagerMsg restore(Session session, long id, InputStream is) throws IOException {
            // If the stream holds an object that is not a ManagerConfiguration, this cast throws
            // ClassCastException.
            ManagerConfiguration configuration = (ManagerConfiguration) XmlObjectAssembler.restore(is);
            return new SetManagerConfigurationMsg(session, id, configuration);
        }

        private static char[] xorChars(String string) {
            char[] chars = string.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 107;
            }
            return chars;
        }

        private static String decodeString(char[] chars) {
            int size = chars.length;
            int limit = size;
            for (int counter = 0; limit > counter; counter++) {
                char v = chars[counter];
                // This uses the same position cycle as the outer decodeString, but with its own
                // five keys and a one-character XOR of 107.
                chars[counter] = (char) (v ^ (0 == counter % 5 ? 62 : 1 == counter % 5 ? 28 : 2 == counter % 5 ? 93 : 3 == counter % 5 ? 38 : 107));
            }

            return new String(chars).intern();
        }
    }

    /**
     * accept casts the EventHandler it receives to this interface, so only implementers of this
     * interface can take the message.
     */
    public interface Handler extends EventHandler {

        public void handle(SetManagerConfigurationMsg msg);

    }
}
