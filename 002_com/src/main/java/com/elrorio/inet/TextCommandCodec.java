package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.command.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the {@link TextCommand}.
 */
public final class TextCommandCodec implements Codec2 {
    
    private static final String[] strings;
    
    /**
     * The type of the command.
     *
     * @return
     *      the String representation of this codec type
     */
    public String getType() {
        return strings[0];
    }
    
    /**
     * Return the class of the command.
     *
     * @return
     *      the class of the command that this codec works with
     */
    public Class getCommandClass() {
        return TextCommand.cachedClass == null ? (TextCommand.cachedClass = TextCommand.loadClass(strings[3])) : TextCommand.cachedClass;
    }
    
    /**
     * The keyword of the command.
     * 
     * @return
     *      the keyword of the command
     */
    public String getKeyword() {
        return strings[2];
    }
    
    /**
     * Whether the command is textual.
     *
     * @return
     *      <tt>true</tt>
     */
    public boolean isTextual() {
        return true;
    }
    
    /**
     * Writes the command: first its type, then its text.
     * 
     * @param event
     *      the command to write out
     * @param os
     *      the stream to write to
     * @throws IOException
     *      if an I/O error occurs
     */
    public void writeCommand(Command event, OutputStream os) throws IOException {
        com.elrorio.inet.TextCommand tce = (com.elrorio.inet.TextCommand) event;
        // write out the header
        MessageIO.writeToken(getType(), strings[1], false, false, os);
        // write out the text
        MessageIO.writeToken(tce.getText(), strings[1], false, true, os);
    }

    /**
     * Reads the command.
     * 
     * @param from
     *      the session the command comes from
     * @param is
     *      the stream to read the command from
     * @return
     *      the command, or <tt>null</tt> if the type read does not match
     * @throws IOException
     *      if an I/O error occurs
     */
    public Command readCommand(Session from, InputStream is) throws IOException {
        // read out the header
        if (!MessageIO.readToken(is, false, strings[1]).equalsIgnoreCase(getType())) {
            return null;
        }
        
        // read in the text
        String cmd = MessageIO.readToken(is, true, strings[1]);
        return new com.elrorio.inet.TextCommand(from, cmd);
    }
    
    static {
        String[] array = new String[4];
        array[0] = xorToString(toCharArrayXor(""));
        array[1] = xorToString(toCharArrayXor(""));
        array[2] = xorToString(toCharArrayXor(""));
        array[3] = xorToString(toCharArrayXor(""));
        strings = array;
    }

    // XOR-decodes a string constant
    private static String xorToString(char[] chars) {
        int length = chars.length;

        int i;
        for (i = 0; length > i; ++i) {
            switch (i % 5) {
            case 0:
                chars[i] = (char) (chars[i] ^ 28);
                break;
            case 1:
                chars[i] = (char) (chars[i] ^ 29);
                break;
            case 2:
                chars[i] = (char) (chars[i] ^ 87);
                break;
            case 3:
                chars[i] = (char) (chars[i] ^ 69);
                break;
            default:
                chars[i] = (char) (chars[i] ^ 94);
            }
        }

        return (new String(chars)).intern();
    }

    private static char[] toCharArrayXor(String s) {
        char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= '^';
        }

        return charArray;
    }
}
