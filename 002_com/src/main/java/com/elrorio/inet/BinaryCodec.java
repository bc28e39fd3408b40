package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.command.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the {@link UpperCaseStringEvent}.
 */
public final class BinaryCodec implements Codec2 {
    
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
        return UpperCaseStringEvent.cachedClass == null ? (UpperCaseStringEvent.cachedClass = UpperCaseStringEvent.loadClass(strings[3])) : UpperCaseStringEvent.cachedClass;
    }
    
    /**
     * The keyword of the command.
     * 
     * @return
     *      the keyword of the command
     */
    public String getKeyword() {
        return strings[1];
    }
    
    /**
     * Whether the command is textual.
     *
     * @return
     *      <tt>false</tt>
     */
    public boolean isTextual() {
        return false;
    }
    
    /**
     * Writes the command: first its type, then its value.
     * 
     * @param event
     *      the command to write out
     * @param os
     *      the stream to write to
     * @throws IOException
     *      if an I/O error occurs
     */
    public void writeCommand(Command event, OutputStream os) throws IOException {
        UpperCaseStringEvent tce = (UpperCaseStringEvent) event;
        // write out the header
        MessageIO.writeToken(getType(), strings[2], false, false, os);
        // write out the text
        MessageIO.writeToken(tce.getValue(), strings[2], false, true, os);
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
        if (!MessageIO.readToken(is, false, strings[2]).equalsIgnoreCase(getType())) {
            return null;
        }
        
        // read in the value
        String cmd = MessageIO.readToken(is, true, strings[2]);
        return new UpperCaseStringEvent(from, cmd);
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
                chars[i] = (char) (chars[i] ^ 99);
                break;
            case 1:
                chars[i] = (char) (chars[i] ^ 124);
                break;
            case 2:
                chars[i] = (char) (chars[i] ^ 19);
                break;
            case 3:
                chars[i] = (char) (chars[i] ^ 63);
                break;
            default:
                chars[i] = (char) (chars[i] ^ 1);
            }
        }

        return (new String(chars)).intern();
    }

    private static char[] toCharArrayXor(String s) {
        char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= '\u0001';
        }

        return charArray;
    }
}
