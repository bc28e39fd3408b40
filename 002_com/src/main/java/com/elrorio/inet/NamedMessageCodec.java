/*
 * Implements a text codec for NamedEvent. It writes a keyword token and then the event's name
 * token through MessageIO. On reading, it takes the first token and compares it with the keyword,
 * ignoring case. On a mismatch it returns null instead of throwing; on a match it reads the name
 * token and builds a NamedEvent. The message class is cached in a static field of NamedEvent.
 */
package com.elrorio.inet;

import com.elrorio.inet.transfer.TransferCommand;

import com.elrorio.inet.command.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NamedMessageCodec
    implements Codec2 {

    /**
     * Entry 0 is the extra argument given to every MessageIO token call, 1 is the keyword, 2 is
     * the description and 3 is the message class name.
     */
    private static final String[] strings = {xorDecode(toKeyChars("")), xorDecode(toKeyChars("")), xorDecode(toKeyChars("")), xorDecode(toKeyChars(""))};
    private static char[] toKeyChars(String string){
    	char[] chars = string.toCharArray();
    	// A one-character input is XORed with 'j' here, and xorDecode then applies its own index-0
    	// key.
    	if (chars.length == 1) chars[0] ^= 'j';
    	return chars;
    }
    
    // Undoes the XOR with a repeating five-value key
    private static String xorDecode(char[] chars){
        // The key comes from index modulo 5; for example index 4 falls to the default and uses
        // 106.
        for(int i = 0, len = chars.length; i < len; i++){
        	char out = 'j';
        	char in = chars[i];
        	switch(i % 5){
        		case 0:
        			out = 0x5B;
        			break;
        		case 1:
        			out = 64;
        			break;
        		case 2:
        			out = 4;
        			break;
        		case 3:
        			out = 116;
        			break;
        		default:
        			out = 106;
        			break;
        	}
        	chars[i] = (char) (in ^ out);
        }
        return new String(chars).intern();
    }

    public NamedMessageCodec() {
    }

    public String getKeyword() {
        return strings[1];
    }

    public Class getMessageClass() {
        // The cache is NamedEvent's own static field, so it is shared with any other code that
        // reads NamedEvent.loadedClass.
        return NamedEvent.loadedClass == null ? (NamedEvent.loadedClass = NamedEvent.loadClass(strings[3])) : NamedEvent.loadedClass;
    }

    public String getDescription() {
        return strings[2];
    }

    public boolean isBinary() {
        return false;
    }

    public void write(TransferCommand command, OutputStream out)
        throws IOException {
        NamedEvent event = (NamedEvent) command;
        // The two tokens differ only in the last flag, which is true for the name token alone.
        MessageIO.writeToken(getKeyword(), strings[0], false, false, out);
        MessageIO.writeToken(event.getName4(), strings[0], false, true, out);
    }

    public TransferCommand read(Session session, InputStream in)
        throws IOException {
        // The first token is always consumed, even on a mismatch, so a null result leaves the
        // stream past that token. A match ignores case, so an upper-case or lower-case keyword is
        // accepted.
        if(!MessageIO.readToken(in, false, strings[0]).equalsIgnoreCase(getKeyword()))
            return null;
        String name = MessageIO.readToken(in, true, strings[0]);
        return new NamedEvent(session, name);
    }

}
