/*
 * Carries a domain name and an array of service descriptors as one management message.
 * createOutgoing takes a fresh id from a GetIdRequest on the session. The nested Assembler writes
 * the domain name with BytesCodec2 and then the descriptors with XmlObjectAssembler, and reads
 * them back in that order to rebuild the message. accept passes the message to a Handler. The
 * message and its Assembler each fill their own private strings table in a static initializer: the
 * message uses it for its name and parameter prefix, and the Assembler uses it for the codec
 * argument and the class name cached in cachedClass.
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
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Service Restriction Settings message.
 */
public class SetRestrictionServicesMsg extends ManagerMsg
{

    /**
     * Creates new outgoing command.
     *
     * @param session session
     * @param domainName domainName
     * @param descriptors array with service descriptors
     * @return new command
     */
    public static SetRestrictionServicesMsg createOutgoing(Session session, String domainName, ServiceDescriptor[] descriptors)
    {
        // Outgoing messages get their id from a GetIdRequest fired on the same session, while
        // incoming ones get theirs from Assembler.restore through the public constructor.
        return new SetRestrictionServicesMsg(session, new GetIdRequest(session).fire().getId(), domainName, descriptors);
    }

    private final String domainName;
    /**
     * The array reference is kept as passed, and getDescriptors returns that same reference, so
     * later changes to the caller's array show through the message.
     */
    private final ServiceDescriptor[] descriptors;

    /**
     * Creates Service Restriction Settings message.
     *
     * @param domainName Domain name
     * @param descriptors Service Restriction Settings
     * @param id message id
     * @param session session
     */
    public SetRestrictionServicesMsg(Session session, long id, String domainName, ServiceDescriptor[] descriptors)
    {
        super(session, id);

        // Assembler.restore also builds messages through this constructor, so decoded values pass
        // the same null checks.
        Assert.notNull(domainName);
        this.domainName = domainName;

        Assert.notNull(descriptors);
        this.descriptors = descriptors;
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
     * Returns Service Restriction Settings.
     *
     * @return Service Restriction Settings
     */
    public ServiceDescriptor[] getDescriptors()
    {
        return descriptors;
    }

// -------------------------- OTHER METHODS --------------------------

    public String getName()
    {
        // Uses entry 1 of this class's own table, which is separate from the Assembler's table of
        // the same name.
        return strings[1];
    }

    public String getParametersString()
    {
        // Appends the inherited message id to entry 0; with a prefix p and id 42 the result is
        // "p42".
        return new StringBuffer().append(strings[0]).append(id).toString();
    }

    /**
     * A handler that does not implement Handler makes the cast throw ClassCastException.
     */
    protected void accept(EventHandler handler)
    {
        ((SetRestrictionServicesMsg.Handler) handler).handle(this);
    }

    /**
     * Stays null until Assembler.getMessageClass first runs, and then holds the loaded Class for
     * later calls.
     */
    static Class cachedClass;

    private static final String[] strings;

    /**
     * Rethrows ClassNotFoundException as an unchecked NoClassDefFoundError with the original as
     * its cause, so callers need no throws clause.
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
        // Changes the array in place, choosing the key by index modulo 5: index 7 gives 7 % 5 = 2
        // and is XORed with 0x29. The result is interned, so equal results share one instance.
        int i = 0;
        for(int j = bc.length; j > i; i++)
        {
            switch(i % 5)
            {
                case 0: // '\0'
                    bc[i] ^= 0x39;
                    break;

                case 1: // '\001'
                    bc[i] ^= 0x5a;
                    break;

                case 2: // '\002'
                    bc[i] ^= 0x29;
                    break;

                case 3: // '\003'
                    bc[i] ^= 1;
                    break;

                default:
                    bc[i] ^= 0x23;
                    break;
            }
        }

        return (new String(bc)).intern();
    }

    private static char[] xorChars(String s)
    {
        char ac[];
        ac = s.toCharArray();
        // Only a one-character input is changed here. Together with the index 0 key in
        // decodeString, that character ends up XORed with 0x23 ^ 0x39 = 0x1a.
        if (ac.length == 1)
        { ac[0] = (char)(ac[0] ^ 0x23);
        }
        return ac;
    }

    /**
     * Links message type 136 to this class. store and restore must keep the same field order,
     * because the stream holds no field markers.
     */
    public static class Assembler implements ManagerMsgAssembler
    {
        public int getMessageType()
        {
            return 136;
        }

        public Class getMessageClass()
        {
            // Loads the class once by name and caches it in the outer class's shared static field.
            if (SetRestrictionServicesMsg.cachedClass == null)
            {
                SetRestrictionServicesMsg.cachedClass = SetRestrictionServicesMsg.loadClass(strings[1]);
            }
            return SetRestrictionServicesMsg.cachedClass;
        }

        public void store(ManagerMsg msg, OutputStream out)
                throws IOException
        {
            SetRestrictionServicesMsg setRestrictionServicesMsg = (SetRestrictionServicesMsg)msg;
            // Writes the domain name first, which restore depends on when it reads it back first.
            BytesCodec2.writeString(setRestrictionServicesMsg.getDomainName(), strings[0], out);
            XmlObjectAssembler.store(setRestrictionServicesMsg.getDescriptors(), out);
        }

        public ManagerMsg restore(Session session, long id, InputStream in)
                throws IOException
        {
            String domainName = BytesCodec2.readString(in, strings[0]);
            // The XmlObjectAssembler result is cast to ServiceDescriptor[]; any other object in
            // the stream makes the cast throw ClassCastException.
            ServiceDescriptor[] descriptors =
                    (ServiceDescriptor[])(ServiceDescriptor[])XmlObjectAssembler.restore(in);

            return new SetRestrictionServicesMsg(session, id, domainName, descriptors);
        }

    // ------------------------------ FIELDS ------------------------------

        private static final String[] strings;

        private static char[] xorChars(String s)
        {
            char ac[];
            ac = s.toCharArray();
            // A single character is XORed with 0x66 here and then with 0x37 at index 0, a net XOR
            // of 0x51.
            if (ac.length == 1)
            { ac[0] = (char)(ac[0] ^ 0x66);
            }
            return ac;
        }

        // Decodes an encoded string constant with a repeating five-value XOR key.
        private static String decodeString(char[] ac)
        {
            int i = 0;
            // Index 3 uses key 0x3f, and index 8 (8 % 5 = 3) uses the same key.
            for(int j = ac.length; j > i; i++)
            {
                switch(i % 5)
                {
                    case 0: // '\0'
                        ac[i] ^= 0x37;
                        break;

                    case 1: // '\001'
                        ac[i] ^= 0x33;
                        break;

                    case 2: // '\002'
                        ac[i] ^= 0xb;
                        break;

                    case 3: // '\003'
                        ac[i] ^= 0x3f;
                        break;

                    default:
                        ac[i] ^= 0x66;
                        break;
                }
            }

            return (new String(ac)).intern();
        }

        static
        {
            // Entry 0 is the second argument to the BytesCodec2 read and write calls, and entry 1
            // is the class name that getMessageClass loads.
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
        void handle(SetRestrictionServicesMsg msg);
    }
}
