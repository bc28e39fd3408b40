package com.elrorio.inet;


import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A codec for events that carry no parameters. Only the message type
 * is written.
 */
public final class EmptyMessageCodec5 implements Codec2 {
    private final static String[] strings = new String[] {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),};

    public String getName() {
        return strings[4];
    }

    public Class getType()
   {
      return ParameterlessEvent.cachedClass == null ? (ParameterlessEvent.cachedClass = ParameterlessEvent.loadClass(strings[3])) : ParameterlessEvent.cachedClass;
   }

   /**
     * Returns the name of this codec.
     *
     * @see CommandCodec#getName
     */
    public String getCode() {
        return strings[0];
    }

    /**
     * For outgoing data, indicates whether there is a response to be 
     * expected in answer.
     *
     * @return <code>boolean</code>, true
     */
    public boolean isEnabled() {
        return true;
    }


    /**
     * Sends the contents of the command to the given output stream.
     * It is expected that the <code>Command</code> instance
     * is a <code>ParameterlessEvent</code>.
     *
     * @param command the contents to send
     * @param out the stream to receive the contents
     * @throws IOException if a transmission error occurs
     */
    public void write(Command command, OutputStream out) throws IOException {
        Assert.areEqual(command.getClass(),getType(),strings[2]);
        MessageIO.writeToken(getName(),strings[1],false,false,out);
    }

    /**
     * Reads data from the given input stream.
     *
     * @param session the current session
     * @param in the stream containing data to receive
     * @return the command object, or null if the type does not match
     * @throws IOException if a transmission error occurs
     */
    public Command read(Session session, InputStream in) throws IOException {
        String type = MessageIO.readToken(in,false,strings[1]);

        if (!type.equalsIgnoreCase(getName()))
            return null;

        return new ParameterlessEvent(session);
    }


    private static char[] decodeChars(String str)
    {
        int bias = 0x39;
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= bias;
        return chars;
    }

    private static String decodeString(char[] chars)
    {
        String result;
        while (true) {
            for (int i = 0, length = chars.length; i < length; i++) chars[i] ^= (i % 5 == 4 ? 57 : i % 5 == 3 ? 106 : i % 5 == 2 ? 42 : i % 5 == 1 ? 47 : 75);
            result = new String(chars).intern();
            return result;
        }
    }

}
