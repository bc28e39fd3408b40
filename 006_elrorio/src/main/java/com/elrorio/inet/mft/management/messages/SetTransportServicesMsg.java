/*
 * Carries a domain name, an array of service descriptors and an array of configurations as one
 * management message. createOutgoing takes a fresh id from a GetIdRequest on the session. The
 * nested Assembler, for message type 134, writes the domain name with BytesCodec2 and then each
 * array with XmlObjectAssembler, and reads them back in the same three-step order to rebuild the
 * message through the constructor. accept passes the message to a Handler. The message and its
 * Assembler each keep their own private strings table: the message uses it for its name and
 * parameter prefix, and the Assembler uses it for the codec argument and the class name cached in
 * cachedClass.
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
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Service Transport Settings message.
 */
public class SetTransportServicesMsg extends ManagerMsg
{

    /**
     * Creates new outgoing command.
     *
     * @param session session
     * @param domainName domainName
     * @param descriptors array with service descriptors
     * @param configurations array with configurations
     * @return new command
     */
    public static SetTransportServicesMsg createOutgoing(Session session, String domainName, ServiceDescriptor[] descriptors, Configuration[] configurations)
    {
        // Outgoing messages get their id from a GetIdRequest on the session, while
        // Assembler.restore passes in the id of incoming ones.
        return new SetTransportServicesMsg(session, new GetIdRequest(session).fire().getId(), domainName, descriptors, configurations);
    }

    private final String domainName;
    private final ServiceDescriptor[] descriptors;
    /**
     * The two arrays are independent fields. Nothing here checks that their lengths match or that
     * their entries correspond.
     */
    private final Configuration[] configurations;

    /**
     * Creates Service Transport Settings message.
     *
     * @param domainName Domain name
     * @param descriptors Service Transport Settings
     * @param configurations configurations
     * @param id message id
     * @param session session
     */
    public SetTransportServicesMsg(Session session, long id, String domainName, ServiceDescriptor[] descriptors, Configuration[] configurations)
    {
        super(session, id);

        // restore builds through this constructor, so each decoded value passes these null checks
        // as well.
        Assert.notNull(domainName);
        this.domainName = domainName;

        Assert.notNull(descriptors);
        this.descriptors = descriptors;

        Assert.notNull(configurations);
        this.configurations = configurations;
    }

    /**
     * Returns Domain name.
     *
     * @return Domain name
     */
    public String getDomainName()
    {
        return domainName;
    }

    /**
     * Returns Service Transport Settings.
     *
     * @return Service Transport Settings
     */
    public ServiceDescriptor[] getDescriptors()
    {
        return descriptors;
    }

    /**
     * Returns configurations.
     *
     * @return configurations
     */
    public Configuration[] getConfigurations()
    {
        // Returns the stored array reference itself, so changes made through it reach the message.
        return configurations;
    }

// -------------------------- OTHER METHODS --------------------------

    public String getName()
    {
        // Reads entry 1 of this class's own table, not the Assembler's table of the same name.
        return strings[1];
    }

    public String getParametersString()
    {
        // With a prefix p and id 5, the result is "p5".
        return new StringBuffer().append(strings[0]).append(id).toString();
    }

    /**
     * A handler of any other type makes the cast throw ClassCastException.
     */
    protected void accept(EventHandler handler)
    {
        ((SetTransportServicesMsg.Handler) handler).handle(this);
    }

    /**
     * Null until the Assembler first loads the class, and then reused by later calls.
     */
    static Class cachedClass;

    private static final String[] strings;

    /**
     * Turns a missing class into an unchecked NoClassDefFoundError, with the
     * ClassNotFoundException as its cause.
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
        // Index 9 falls on 9 % 5 = 4, the default case, and is XORed with 0x5d. The array is
        // changed in place before the interned String is built.
        int i = 0;
        for(int j = bc.length; j > i; i++)
        {
            switch(i % 5)
            {
                case 0: // '\0'
                    bc[i] ^= 0x61;
                    break;

                case 1: // '\001'
                    bc[i] ^= 0x4e;
                    break;

                case 2: // '\002'
                    bc[i] ^= 0x45;
                    break;

                case 3: // '\003'
                    bc[i] ^= 0x56;
                    break;

                default:
                    bc[i] ^= 0x5d;
                    break;
            }
        }

        return (new String(bc)).intern();
    }

    private static char[] xorChars(String s)
    {
        char ac[];
        ac = s.toCharArray();
        // A one-character input is XORed with 0x5d here and with 0x61 at index 0, a net XOR of
        // 0x3c.
        if (ac.length == 1)
        { ac[0] = (char)(ac[0] ^ 0x5d);
        }
        return ac;
    }

    /**
     * store and restore must keep one order (domain name, descriptors, configurations), because
     * the stream marks no field boundaries.
     */
    public static class Assembler implements ManagerMsgAssembler
    {
        public int getMessageType()
        {
            return 134;
        }

        public Class getMessageClass()
        {
            // Loads the class by name once and stores it in the outer class's shared static field.
            if (SetTransportServicesMsg.cachedClass == null)
            {
                SetTransportServicesMsg.cachedClass = SetTransportServicesMsg.loadClass(strings[1]);
            }
            return SetTransportServicesMsg.cachedClass;
        }

        public void store(ManagerMsg msg, OutputStream out)
                throws IOException
        {
            SetTransportServicesMsg setTransportServicesMsg = (SetTransportServicesMsg)msg;
            // Entry 0 of the Assembler's table is the second argument to both writeString and
            // readString, so both directions use the same value.
            BytesCodec2.writeString(setTransportServicesMsg.getDomainName(), strings[0], out);
            XmlObjectAssembler.store(setTransportServicesMsg.getDescriptors(), out);
            // Configurations come last, and restore reads them last.
            XmlObjectAssembler.store(setTransportServicesMsg.getConfigurations(), out);
        }

        public ManagerMsg restore(Session session, long id, InputStream in)
                throws IOException
        {
            String domainName = BytesCodec2.readString(in, strings[0]);
            ServiceDescriptor[] descriptors =
                    (ServiceDescriptor[])(ServiceDescriptor[])XmlObjectAssembler.restore(in);
            // Each array cast throws ClassCastException if the stream holds another type at that
            // position.
            Configuration[] configurations =
                    (Configuration[])(Configuration[])XmlObjectAssembler.restore(in);

            // Rebuilding through the constructor applies its null checks to all three decoded
            // values.
            return new SetTransportServicesMsg(session, id, domainName, descriptors, configurations);
        }

    // ------------------------------ FIELDS ------------------------------

        private static final String[] strings;

        private static char[] xorChars(String s)
        {
            char ac[];
            ac = s.toCharArray();
            // A single character gets 0x3a here and 0x54 at index 0, a net XOR of 0x6e.
            if (ac.length == 1)
            { ac[0] = (char)(ac[0] ^ 0x3a);
            }
            return ac;
        }

        // Decodes an encoded string constant with a repeating five-value XOR key.
        private static String decodeString(char[] ac)
        {
            int i = 0;
            // Index 5 wraps to 5 % 5 = 0 and is XORed with 0x54.
            for(int j = ac.length; j > i; i++)
            {
                switch(i % 5)
                {
                    case 0: // '\0'
                        ac[i] ^= 0x54;
                        break;

                    case 1: // '\001'
                        ac[i] ^= 0x25;
                        break;

                    case 2: // '\002'
                        ac[i] ^= 2;
                        break;

                    case 3: // '\003'
                        ac[i] ^= 0x10;
                        break;

                    default:
                        ac[i] ^= 0x3a;
                        break;
                }
            }

            return (new String(ac)).intern();
        }

        static
        {
            // The Assembler's own table: entry 0 feeds the string codec, and entry 1 names the
            // class that getMessageClass loads.
            String as[] = new String[2];
            as[0] = decodeString(xorChars(""));
            as[1] = decodeString(xorChars(""));
            strings = as;
        }
    }

    /**
     * Receivers implement this to get a typed callback from accept.
     */
    public interface Handler extends EventHandler
    {
        void handle(SetTransportServicesMsg msg);
    }
}
