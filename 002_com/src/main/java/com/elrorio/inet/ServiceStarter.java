/*
 * Handles a connection request: it binds itself to the session under a class looked up by name,
 * then registers two shared codecs, MessageCodec and RangeMessageCodec. Outcomes go out as
 * TwoPartPacket replies. Code 0 with empty parts means success. Code 3 is used when the failure is
 * a PermissionException, and code 4 for any other Throwable. The bound class is resolved on the
 * first handle call and cached statically.
 */
package com.elrorio.inet;

import com.elrorio.util.event.PermissionException;

public class ServiceStarter
    extends ServerFileEventHandler implements ConnectionHandler2 {

    /**
     * A single array shared by all instances and created once in the static block, in the order
     * MessageCodec then RangeMessageCodec.
     */
    private static final MessageCodec7 handlers[];
    /**
     * Stays null until the first handle call resolves strings[3].
     */
    static Class boundClass;
    /**
     * Entry 3 is the bound class name. Entry 0 is the first text for code 3, entry 2 is the first
     * text for code 4, and entry 1 is the second text for both failures.
     */
    private static final String[] strings = {xorDecode(toKeyChars("")), xorDecode(toKeyChars("")), xorDecode(toKeyChars("")), xorDecode(toKeyChars(""))};
    private static char[] toKeyChars(String string){
    	char[] chars = string.toCharArray();
    	if (chars.length == 1) chars[0] ^= '\016';
    	return chars;
    }
    
    // Undoes the XOR with a repeating five-value key
    private static String xorDecode(char[] chars){
        // The key comes from index modulo 5, for example index 9 uses 0x0e. The array is decoded
        // in place.
        for(int i = 0, len = chars.length; i < len; i++){
        	char out = '\016';
        	char in = chars[i];
        	switch(i % 5){
        		case 0:
        			out = 0x0b;
        			break;
        		case 1:
        			out = 0x62;
        			break;
        		case 2:
        			out = 0x0d;
        			break;
        		case 3:
        			out = 0x56;
        			break;
        		default:
        			out = 0x0e;
        			break;
        	}
        	chars[i] = (char) (in ^ out);
        }
        return new String(chars).intern();
    }

    static
    {
        handlers = (new MessageCodec7[] {
            new MessageCodec(), new RangeMessageCodec()
        });
    }

    public ServiceStarter() {
    }

    public void handle(RequestEvent event) {
        Session session = event.getSession();
        // Binding happens before registration, so a failed class lookup throws
        // NoClassDefFoundError and leaves the codecs unregistered.
        session.bind(boundClass == null ? (boundClass = loadClass5(strings[3])) : boundClass, this);
        registerCodecs(session, handlers);
    }

    protected void sendSuccess(Session session, long packetID) {
        (new TwoPartPacket(session, packetID, 0, "", "")).send();
    }

    /**
     * For example, a PermissionException gives code 3 with strings[0] and strings[1], while a
     * RuntimeException gives code 4 with strings[2] and strings[1].
     */
    protected void sendFailure(Session session, long packetID, Throwable throwable) {
        if(throwable instanceof PermissionException)
            (new TwoPartPacket(session, packetID, 3, strings[0], strings[1])).send();
        else
            (new TwoPartPacket(session, packetID, 4, strings[2], strings[1])).send();
    }

    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError with the cause attached,
     * so the lookup fits inside the conditional expression in handle.
     */
    static Class loadClass5(String className) {
        try {
            return Class.forName(className);
        }
        catch(ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }
}
