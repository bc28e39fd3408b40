package com.elrorio.inet;


import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringMessageCodec4 implements Codec2 {
    private final static String[] strings = new String[] {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),};

    /**
     * Returns the unique string that identifies messages recognized by
     * this codec.
     *
     * @return the message identifier
     * @see CommandCodec#getCode()
     */
    public String getName() {
        return strings[2];
    }

    public Class getType()
   {
      return StringParameterMessage.cachedClass == null ? (StringParameterMessage.cachedClass = StringParameterMessage.loadClass(strings[3])) : StringParameterMessage.cachedClass;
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
     * is a <code>StringParameterMessage</code>.
     *
     * @param command the contents to send
     * @param out the stream to receive the contents
     * @throws IOException if a transmission error occurs
     * @see CommandCodec#write(Command,java.io.OutputStream)
     */
    public void write(Command command, OutputStream out) throws IOException {
        StringParameterMessage spm = (StringParameterMessage)command;
        MessageIO.writeToken(getName(),strings[1],false,false,out);
        MessageIO.writeToken(spm.getValue(),strings[1],false,true,out);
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

        String value = MessageIO.readToken(in,true,strings[1]);
        return new StringParameterMessage(session,value);
    }


    private static char[] decodeChars(String str)
    {
        int bias = 0x2b;
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= bias;
        return chars;
    }

    private static String decodeString(char[] chars)
    {
        String result;
        while (true) {
            for (int i = 0, length = chars.length; i < length; i++) chars[i] ^= (i % 5 == 4 ? 43 : i % 5 == 3 ? 100 : i % 5 == 2 ? 68 : i % 5 == 1 ? 39 : 31);
            result = new String(chars).intern();
            return result;
        }
    }

}
