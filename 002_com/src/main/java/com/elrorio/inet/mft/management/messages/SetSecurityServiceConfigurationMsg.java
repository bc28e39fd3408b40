/*
 * Represents a request that replaces the security service configuration as a management message;
 * unlike the domain-based messages it carries no domain name. createOutgoing obtains an id through
 * the session and wraps the configuration. The nested Assembler writes the configuration alone
 * through XmlObjectAssembler and reads it back the same way to rebuild the message. Handlers are
 * reached through accept and the nested Handler interface.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Set the security service configuration.
 */
public class SetSecurityServiceConfigurationMsg extends ManagerMsg {
    public static SetSecurityServiceConfigurationMsg createOutgoing(Session session, SecurityServiceConfiguration config) {
        // The id comes from a GetIdRequest fired on the same session before the message exists.
        return new SetSecurityServiceConfigurationMsg(session, new GetIdRequest(session).fire().getId(), config);
    }


    private final SecurityServiceConfiguration configuration;

    public SetSecurityServiceConfigurationMsg(Session session, long id, SecurityServiceConfiguration configuration) {
        super(session, id);
        // The configuration is asserted non-null, so store can pass it on without a check.
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public SecurityServiceConfiguration getConfiguration() {
        return configuration;
    }

    public String getName() {
        return names[1];
    }

    public String getParametersString() {
        // The message id is appended in decimal; for id 15 the result is names[0] followed by 15.
        return names[0] + id;
    }

    /**
     * Only a SetSecurityServiceConfigurationMsg.Handler can take this message; any other handler
     * type makes the cast throw ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((SetSecurityServiceConfigurationMsg.Handler) handler).handle(this);
    }

    /**
     * Message class, resolved lazily by the assembler.
     */
    static Class messageClass;


    static Class loadClass(String name) {
        try {
            return Class.forName(name);

        } catch (ClassNotFoundException e) {
            // Turning the checked exception into NoClassDefFoundError lets getMessageClass stay
            // free of a throws clause, and the cause keeps the original error.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static final String[] names = {(decode(toXorChars(
            ""))), (decode(toXorChars(
            "")))};


    /**
     * Returns the chars of the given string, masking a lone character with the key.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        // Only inputs of exactly one character are XORed here, before decode applies its own keys.
        if (chars.length == 1)
            chars[0] ^= 'c';
        return chars;
    }

    private static String decode(char[] chars) {
        // Each char position selects a key by index mod 5, so index 9 uses the fifth key.
        for (int i = 0, len = chars.length; i < len; i++)
            chars[i] ^= ((i % 5 == 0) ? 0x50 :
                    (i % 5 == 1) ? 0x20 :
                            (i % 5 == 2) ? 0x31 :
                                    (i % 5 == 3) ? 0x52 : 0x63);

        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {
        public int getMessageType() {
            return 155;
        }

        /**
         * The Assembler resolves a single name field rather than an array. The result is cached in
         * the outer static field, and the unsynchronized check means concurrent first calls may
         * each call loadClass.
         */
        public Class getMessageClass() {
            return null != SetSecurityServiceConfigurationMsg.messageClass ? SetSecurityServiceConfigurationMsg.messageClass
                    : (SetSecurityServiceConfigurationMsg.messageClass = SetSecurityServiceConfigurationMsg.loadClass(name));
        }

        public void store(ManagerMsg msg, OutputStream os) throws IOException {
            SetSecurityServiceConfigurationMsg m = (SetSecurityServiceConfigurationMsg) msg;
            // The stream body is just the serialized configuration; there is no prefix field.
            XmlObjectAssembler.store(m.getConfiguration(), os);
        }

        public ManagerMsg restore(Session s, long id, InputStream is) throws IOException {
            // The cast throws ClassCastException if the stream held an object of another type.
            SecurityServiceConfiguration config = (SecurityServiceConfiguration) XmlObjectAssembler.restore(is);
            return new SetSecurityServiceConfigurationMsg(s, id, config);
        }

        /**
         * This field is built once, when the Assembler class is initialised, using the Assembler's
         * own toXorChars and decode.
         */
        private static final String name = (decode(toXorChars(
                "")));


        /**
         * Returns the chars of the given string, masking a lone character with the key.
         */
        private static char[] toXorChars(String str) {
            char[] chars = str.toCharArray();
            if (chars.length == 1)
                chars[0] ^= '\t';
            return chars;
        }

        /**
         * Returns the interned string decoded from the given char array.
         */
        private static String decode(char[] chars) {
            for (int i = 0, len = chars.length; i < len; i++)
                chars[i] ^= ((i % 5 == 0) ? 0x0e :
                        (i % 5 == 1) ? 0x68 :
                                (i % 5 == 2) ? 0x5a :
                                        (i % 5 == 3) ? 0x28 : 0x09);

            return new String(chars).intern();
        }
    }

    public interface Handler extends EventHandler {
        void handle(SetSecurityServiceConfigurationMsg event);
    }
}
