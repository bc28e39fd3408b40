/*
 * Wraps a single non-null log text as a management message, with a nested Assembler that writes
 * the text as one string and reads it back to rebuild the message. The message name and the prefix
 * in its parameter text come from a string table decoded at class initialization. accept passes
 * the message to a LogMsg.Handler. The class returned by getMessageClass is cached in a static
 * field shared by the message and its Assembler.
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

public class LogMsg extends ManagerMsg
{

    /**
     * The constructor asserts this is non-null, so getLog never returns null.
     */
    private final String log;

    static Class logMsgClass;
    /**
     * Index 0 is the message name. Index 1 is the prefix placed before the id in
     * getParametersString.
     */
    private static final String encodedStrings[] = {decryptString(xorToChars("")),
            decryptString(xorToChars(""))};

    public LogMsg(Session session, long id, String log)
    {
        super(session, id);
        Assert.notNull(log);
        this.log = log;
    }

    public String getLog()
    {
        return log;
    }

    public String getName()
    {
        return encodedStrings[0];
    }

    public String getParametersString()
    {
        // Only the id is appended. The log text itself is not part of this string.
        return (new StringBuffer(encodedStrings[1])).append(id).toString();
    }

    /**
     * The cast throws ClassCastException if the handler does not implement LogMsg.Handler.
     */
    protected void accept(EventHandler handler)
    {
        ((LogMsg.Handler)handler).handle(this);
    }

    // Loads a class by name, turning a missing class into NoClassDefFoundError.
    static Class classForName(String s)
    {
        try
        {
            // The inner catch turns a missing class into NoClassDefFoundError. The outer catch
            // sends that Throwable-typed value out unchanged through rethrow.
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
        // Only a single-character input is changed, by XOR with 0x57.
        if (data.length != 1);
        else
            data[0] ^= 0x57;
        return data;
    }

    // Decodes an entry of the obfuscated string table.
    private static final String decryptString(char str[])
    {
        // The key cycles every five positions through 43, 66, 42, 90 and 87. Index 9 uses 87
        // because 9 % 5 = 4.
        for (int length = str.length, i = 0; length > i; i++)
        {
            char c = str[i];
            int k;
            switch (i % 5)
            {
            case 0: // '\0'
                k = 43;
                break;

            case 1: // '\001'
                k = 66;
                break;

            case 2: // '\002'
                k = 42;
                break;

            case 3: // '\003'
                k = 90;
                break;

            default:
                k = 87;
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
         * The indexes are the reverse of the other assemblers here: index 0 is the class name for
         * getMessageClass, and index 1 is the BytesCodec2 string argument.
         */
        private static final String encodedStrings[] = {decryptString(xorToChars("")),
                decryptString(xorToChars(""))};

        public Assembler()
        {
        }

        public int getMessageType()
        {
            // A fixed constant that the assembler reports as its message type.
            return 71;
        }

        public Class getMessageClass()
        {
            // Loads the class from encodedStrings[0] on the first call. Later calls return the
            // cached reference.
            return LogMsg.logMsgClass == null
                ? (LogMsg.logMsgClass = LogMsg.classForName(encodedStrings[0]))
                : LogMsg.logMsgClass;
        }

        public void store(ManagerMsg msg, OutputStream out)
            throws IOException
        {
            LogMsg m = (LogMsg)msg;
            // The second argument must be the same entry that restore uses, or the text will not
            // read back as written.
            BytesCodec2.writeString(m.getLog(), encodedStrings[1], out);
        }

        public ManagerMsg restore(Session session, long id, InputStream in)
            throws IOException
        {
            // The only field is read with the same table entry that store used. The constructor
            // then rejects a null result.
            String log = BytesCodec2.readString(in, encodedStrings[1]);
            return new LogMsg(session, id, log);
        }

        private static final char[] xorToChars(String s)
        {
            char data[] = s.toCharArray();
            // Only a one-character input is changed, by XOR with 0x11.
            if (data.length != 1);
            else
                data[0] ^= 0x11;
            return data;
        }

        // Decodes an entry of the obfuscated string table.
        private static final String decryptString(char str[])
        {
            // The key cycles every five positions through 67, 7, 107, 21 and 17. Index 5 reuses
            // 67.
            for (int length = str.length, i = 0; length > i; i++)
            {
                char c = str[i];
                int k;
                switch (i % 5)
                {
                case 0: // '\0'
                    k = 67;
                    break;

                case 1: // '\001'
                    k = 7;
                    break;

                case 2: // '\002'
                    k = 107;
                    break;

                case 3: // '\003'
                    k = 21;
                    break;

                default:
                    k = 17;
                    break;
                }
                str[i] = (char)(c ^ k);
            }

            return (new String(str)).intern();
        }
    }

    /**
     * Receivers implement this to get log messages. accept casts to this type.
     */
    public interface Handler extends EventHandler {
        void handle(LogMsg event);
    }
}
