/*
 * Wraps a non-null ManagerConfiguration as a management message. The nested Assembler hands the
 * whole configuration to XmlObjectAssembler to write it to a stream and read it back. The message
 * name and the prefix in its parameter text come from a string table decoded at class
 * initialization. accept passes the message to a ManagerConfigurationMsg.Handler. The class
 * returned by getMessageClass is cached in a static field shared by the message and its Assembler.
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

public class ManagerConfigurationMsg extends ManagerMsg
{

    /**
     * Checked non-null at construction and returned by reference, so changes made to it after the
     * message is built are seen by store.
     */
    private final ManagerConfiguration configuration;

    static Class managerConfigurationMsgClass;
    /**
     * Index 0 is the message name. Index 1 is the prefix placed before the id in
     * getParametersString.
     */
    private static final String encodedStrings[] = {decryptString(xorToChars("")), decryptString(xorToChars(""))};

    public ManagerConfigurationMsg(Session session, long id, ManagerConfiguration configuration)
    {
        super(session, id);
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public ManagerConfiguration getConfiguration()
    {
        return configuration;
    }

    public String getName()
    {
        return encodedStrings[0];
    }

    public String getParametersString()
    {
        // Only the id follows the prefix. The configuration contents are not listed.
        return (new StringBuffer(encodedStrings[1])).append(id).toString();
    }

    /**
     * The cast throws ClassCastException if the handler does not implement
     * ManagerConfigurationMsg.Handler.
     */
    protected void accept(EventHandler handler)
    {
        ((ManagerConfigurationMsg.Handler)handler).handle(this);
    }

    // Loads a class by name, turning a missing class into NoClassDefFoundError.
    static Class classForName(String s)
    {
        try
        {
            // The inner catch converts a missing class into NoClassDefFoundError. The outer catch
            // rethrows it unchanged through rethrow.
            try
            {
                return Class.forName(s);
            }
            catch (ClassNotFoundException classnotfoundexception)
            {
                throw (new NoClassDefFoundError()).initCause(classnotfoundexception);
            }
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    private static final char[] xorToChars(String s)
    {
        char data[] = s.toCharArray();
        // Only a single-character input is changed, by XOR with 0x30.
        if (data.length != 1);
        else
            data[0] ^= 0x30;
        return data;
    }

    // Decodes an entry of the obfuscated string table.
    private static final String decryptString(char str[])
    {
        // The key cycles every five positions through 22, 40, 117, 6 and 48. Index 7 uses 117
        // because 7 % 5 = 2.
        for (int length = str.length, i = 0; length > i; i++)
        {
            char c = str[i];
            int k;
            switch (i % 5)
            {
            case 0: // '\0'
                k = 22;
                break;

            case 1: // '\001'
                k = 40;
                break;

            case 2: // '\002'
                k = 117;
                break;

            case 3: // '\003'
                k = 6;
                break;

            default:
                k = 48;
                break;
            }
            str[i] = (char)(c ^ k);
        }

        return (new String(str)).intern();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The erased cast lets any throwable leave without being declared.
        throw (T) thrown;
    }

    public static class Assembler
        implements ManagerMsgAssembler
    {

        /**
         * A single decoded entry, the class name loaded by getMessageClass. No string argument is
         * needed because the payload goes through XmlObjectAssembler, not BytesCodec2.
         */
        private static final String encodedName = decryptString(xorToChars(""));

        public Assembler()
        {
        }

        public int getMessageType()
        {
            // A fixed constant that the assembler reports as its message type.
            return 8;
        }

        public Class getMessageClass()
        {
            // Loads the class from encodedName on the first call and caches it in the outer static
            // field.
            return ManagerConfigurationMsg.managerConfigurationMsgClass == null
                ? (ManagerConfigurationMsg.managerConfigurationMsgClass = ManagerConfigurationMsg.classForName(encodedName))
                : ManagerConfigurationMsg.managerConfigurationMsgClass;
        }

        public void store(ManagerMsg msg, OutputStream out)
            throws IOException
        {
            ManagerConfigurationMsg cfgMsg = (ManagerConfigurationMsg)msg;
            // The whole configuration is written as one object. restore depends on
            // XmlObjectAssembler.restore giving back the same type.
            XmlObjectAssembler.store(cfgMsg.getConfiguration(), out);
        }

        public ManagerMsg restore(Session session, long id, InputStream in)
            throws IOException
        {
            // A decoded object of another type fails here with ClassCastException. A null result
            // is rejected by the constructor's assertion.
            ManagerConfiguration cfg = (ManagerConfiguration)XmlObjectAssembler.restore(in);
            return new ManagerConfigurationMsg(session, id, cfg);
        }

        private static final char[] xorToChars(String s)
        {
            char data[] = s.toCharArray();
            // Only a one-character input is changed, by XOR with 0x70.
            if (data.length != 1);
            else
                data[0] ^= 0x70;
            return data;
        }

        // Decodes an obfuscated string.
        private static final String decryptString(char str[])
        {
            // The key cycles every five positions through 2, 3, 65, 22 and 112. Index 6 uses 3
            // because 6 % 5 = 1.
            for (int length = str.length, i = 0; length > i; i++)
            {
                char c = str[i];
                int k;
                switch (i % 5)
                {
                case 0: // '\0'
                    k = 2;
                    break;

                case 1: // '\001'
                    k = 3;
                    break;

                case 2: // '\002'
                    k = 65;
                    break;

                case 3: // '\003'
                    k = 22;
                    break;

                default:
                    k = 112;
                    break;
                }
                str[i] = (char)(c ^ k);
            }

            return (new String(str)).intern();
        }
    }

    /**
     * Receivers implement this to get configuration messages. accept casts to this type.
     */
    public interface Handler extends EventHandler {
        void handle(ManagerConfigurationMsg event);
    }
}
