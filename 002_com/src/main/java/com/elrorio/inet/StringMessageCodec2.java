/*
 * Implements a text codec for ArgumentCommand. It writes a keyword token and then the command's
 * argument token through MessageIO. On reading, it checks the first token against the keyword,
 * ignoring case, and returns null on a mismatch. Otherwise it reads one more token as the argument
 * and builds an ArgumentCommand. The message class is loaded by name once and cached on
 * ArgumentCommand.
 */
package com.elrorio.inet;

import com.elrorio.inet.transfer.TransferCommand;

import com.elrorio.inet.command.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringMessageCodec2
    implements Codec2 {

    /**
     * Entry 0 is the extra argument for every MessageIO token call, 1 is the description, 2 is the
     * keyword and 3 is the message class name.
     */
    private static final String[] strings = {xorDecode(toKeyChars("")), xorDecode(toKeyChars("")), xorDecode(toKeyChars("")), xorDecode(toKeyChars(""))};
    
    private static char[] toKeyChars(String string){
    	char[] chars = string.toCharArray();
    	if (chars.length == 1) chars[0] ^= '%';
    	return chars;
    }
    
    // Undoes the XOR with a repeating five-value key
    private static String xorDecode(char[] chars){
        // The key comes from index modulo 5, for example index 2 uses 75. The chars array is
        // overwritten in place.
        for(int i = 0, len = chars.length; i < len; i++){
        	char out = '%';
        	char in = chars[i];
        	switch(i % 5){
        		case 0:
        			out = 0x47;
        			break;
        		case 1:
        			out = 86;
        			break;
        		case 2:
        			out = 75;
        			break;
        		case 3:
        			out = 92;
        			break;
        		default:
        			out = 37;
        			break;
        	}
        	chars[i] = (char) (in ^ out);
        }
        return new String(chars).intern();
    }

    public StringMessageCodec2() {
    }

    public String getKeyword() {
        return strings[2];
    }

    public Class getMessageClass() {
        // The cache is ArgumentCommand's static field, shared with any other code that reads
        // ArgumentCommand.loadedClass.
        return ArgumentCommand.loadedClass == null ? (ArgumentCommand.loadedClass = ArgumentCommand.loadClass(strings[3])) : ArgumentCommand.loadedClass;
    }

    public String getDescription() {
        return strings[1];
    }

    public boolean isBinary() {
        return false;
    }

    public void write(TransferCommand command, OutputStream out)
        throws IOException {
        // Any other command type fails this cast. Only the final flag differs between the keyword
        // token and the argument token.
        ArgumentCommand argumentCommand = (ArgumentCommand) command;
        MessageIO.writeToken(getKeyword(), strings[0], false, false, out);
        MessageIO.writeToken(argumentCommand.getArgument(), strings[0], false, true, out);
    }

    public TransferCommand read(Session session, InputStream in)
        throws IOException {
        // The first token is consumed whether or not it matches, so a null return leaves the
        // stream past that token.
        if(!MessageIO.readToken(in, false, strings[0]).equalsIgnoreCase(getKeyword()))
            return null;
        String argument = MessageIO.readToken(in, true, strings[0]);
        return new ArgumentCommand(session, argument);
    }

}
