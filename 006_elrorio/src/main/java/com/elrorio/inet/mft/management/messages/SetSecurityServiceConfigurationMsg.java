/*
 * Carries one SecurityServiceConfiguration as a management message, with no domain name.
 * createOutgoing takes a fresh id from a GetIdRequest on the session. The nested Assembler, for
 * message type 155, stores only the configuration through XmlObjectAssembler and restores it
 * through the public constructor. accept passes the message to a Handler. The message keeps a
 * two-entry strings table, with entry 0 as its name and entry 1 as its parameter prefix. The
 * Assembler keeps a single messageClassName, which it loads once into the shared cachedClass
 * field.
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
 * Message for Security Service Configuration update.
 */
public class SetSecurityServiceConfigurationMsg extends ManagerMsg
{

    /**
     * Creates new SetSecurityServiceConfigurationMsg.
     *
     * @param session session
     * @param configuration security service configuration
     * @return new SetSecurityServiceConfigurationMsg
     */
    public static SetSecurityServiceConfigurationMsg createOutgoing(Session session, SecurityServiceConfiguration configuration)
    {
        // The id comes from a GetIdRequest on the same session, while restore supplies the id for
        // incoming messages.
        return new SetSecurityServiceConfigurationMsg(session, new GetIdRequest(session).fire().getId(), configuration);
    }


    /**
     * The configuration is held by reference, so getConfiguration returns the object the caller
     * passed in.
     */
    private final SecurityServiceConfiguration configuration;

    /**
     * Creates new message for Security Service Configuration update.
     *
     * @param configuration Security Service Configuration
     * @param id message id
     * @param session session
     */
    public SetSecurityServiceConfigurationMsg(Session session, long id, SecurityServiceConfiguration configuration)
    {
        super(session, id);
        // restore routes decoded configurations through this check too.
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    /**
     * Returns Security Service Configuration.
     *
     * @return Security Service Configuration
     */
    public SecurityServiceConfiguration getConfiguration()
    {
        return configuration;
    }

// -------------------------- OTHER METHODS --------------------------

    public String getName()
    {
        // Here entry 0 is the name and entry 1 the prefix, the reverse of the two sibling message
        // classes.
        return strings[0];
    }

    public String getParametersString()
    {
        // For a prefix p and id 7, this gives "p7".
        return new StringBuffer().append(strings[1]).append(id).toString();
    }

    /**
     * Any handler that is not a Handler makes this cast throw ClassCastException.
     */
    protected void accept(EventHandler handler)
    {
        ((SetSecurityServiceConfigurationMsg.Handler) handler).handle(this);
    }

    /**
     * Null until the first call to Assembler.getMessageClass, which then reuses the stored Class.
     */
    static Class cachedClass;

    private static final String[] strings;

    /**
     * Wraps the checked ClassNotFoundException in NoClassDefFoundError, keeping it as the cause.
     */
    static Class loadClass(String className)
    {
        Class clazz;
        try
        {
            clazz = Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw (NoClassDefFoundError)(new NoClassDefFoundError().initCause(e));
        }
        return clazz;
    }

// Private methods

    static
    {
        String as[] = new String[2];
        as[0] = decodeString(xorChars(""));
        as[1] = decodeString(xorChars(""));
        strings = as;
    }

    // Decodes an encoded string constant with a repeating five-value XOR key.
    private static String decodeString(char bc[])
    {
        // Index 6 falls on 6 % 5 = 1 and is XORed with 0x2b. The array is changed in place before
        // the interned String is built.
        int i = 0;
        for(int j = bc.length; j > i; i++)
        {
            switch(i % 5)
            {
                case 0: // '\0'
                    bc[i] ^= 0x26;
                    break;

                case 1: // '\001'
                    bc[i] ^= 0x2b;
                    break;

                case 2: // '\002'
                    bc[i] ^= 0x1d;
                    break;

                case 3: // '\003'
                    bc[i] ^= 0x3b;
                    break;

                default:
                    bc[i] ^= 0xf;
                    break;
            }
        }

        return (new String(bc)).intern();
    }

    private static char[] xorChars(String s)
    {
        char ac[];
        ac = s.toCharArray();
        // A one-character input is XORed with 0x0f here and with 0x26 at index 0, a net XOR of
        // 0x29. Longer inputs pass through unchanged.
        if (ac.length == 1)
        { ac[0] = (char)(ac[0] ^ 0xf);
        }
        return ac;
    }

    /**
     * Serializes only the configuration, so the stream body is a single XmlObjectAssembler object.
     */
    public static class Assembler implements ManagerMsgAssembler
    {
        public int getMessageType()
        {
            return 155;
        }

        public Class getMessageClass()
        {
            // Lazy load: the first call resolves messageClassName, and later calls return the
            // cached Class.
            if (SetSecurityServiceConfigurationMsg.cachedClass == null)
            {
                SetSecurityServiceConfigurationMsg.cachedClass = SetSecurityServiceConfigurationMsg.loadClass(messageClassName);
            }
            return SetSecurityServiceConfigurationMsg.cachedClass;
        }

        public void store(ManagerMsg msg, OutputStream out)
                throws IOException
        {
            SetSecurityServiceConfigurationMsg setSecurityServiceConfigurationMsg = (SetSecurityServiceConfigurationMsg)msg;
            XmlObjectAssembler.store(setSecurityServiceConfigurationMsg.getConfiguration(), out);
        }

        public ManagerMsg restore(Session session, long id, InputStream in)
                throws IOException
        {
            // The cast throws ClassCastException if the stream holds another type of object.
            SecurityServiceConfiguration configuration =
                    (SecurityServiceConfiguration) XmlObjectAssembler.restore(in);

            // Building through the constructor applies its null check to the decoded
            // configuration.
            return new SetSecurityServiceConfigurationMsg(session, id, configuration);
        }

    // ------------------------------ FIELDS ------------------------------

        private static final String messageClassName;

        private static char[] xorChars(String s)
        {
            char ac[];
            ac = s.toCharArray();
            // A single character gets 0x3b here and 0x79 in decodeString, a net XOR of 0x42.
            if (ac.length == 1)
            { ac[0] = (char)(ac[0] ^ 0x3b);
            }
            return ac;
        }

        // Decodes an encoded string constant with a repeating five-value XOR key.
        private static String decodeString(char[] ac)
        {
            int i = 0;
            // Index 6 (6 % 5 = 1) is XORed with 0x6e.
            for(int j = ac.length; j > i; i++)
            {
                switch(i % 5)
                {
                    case 0: // '\0'
                        ac[i] ^= 0x79;
                        break;

                    case 1: // '\001'
                        ac[i] ^= 0x6e;
                        break;

                    case 2: // '\002'
                        ac[i] ^= 4;
                        break;

                    case 3: // '\003'
                        ac[i] ^= 0x59;
                        break;

                    default:
                        ac[i] ^= 0x3b;
                        break;
                }
            }

            return (new String(ac)).intern();
        }

        static
        {
            // Runs once when the Assembler class is initialized, before getMessageClass can read
            // the name.
            messageClassName = decodeString(xorChars(""));
        }
    }

    /**
     * Implemented by receivers that want a typed callback from accept.
     */
    public interface Handler extends EventHandler
    {
        void handle(SetSecurityServiceConfigurationMsg msg);
    }
}
