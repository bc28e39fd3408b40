/*
 * Encodes and decodes ByteDataEvent commands under codec type id 7. write emits the event id as an
 * unsigned int, then its byte data through BytesCodec2. read consumes the same two fields in the
 * same order and rebuilds the event for the given session. getClasses reports the single handled
 * command class, loading it by name on first use and caching it.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MessageSerializer2 implements ProtocolCodecType {

    /**
     * Cache for the class named by typeName; it stays null until getClasses first runs.
     */
    static Class typeClass;
    private static final String typeName = decodeString(toXorChars(""));

    public MessageSerializer2() {
    }
    
    public int getTypeId() {
        return 7;
    }
    
    public Class[] getClasses() {
        // A new one-element array is returned on each call; only the Class lookup is cached.
        return new Class[]{ typeClass == null ? ( typeClass = loadClass(typeName) ) : typeClass };
    }
    
    public void write( Command c, OutputStream out ) throws IOException {
        // Any other Command type makes this cast throw ClassCastException before anything is
        // written.
        ByteDataEvent be = ( ByteDataEvent ) c;
        UnsignedInt.writeUInt( be.getId(), out );
        BytesCodec2.write( be.getData(), out );
    }
    
    public Command read( Session s, InputStream in ) throws IOException {
        // The field order must match write exactly, or the id and data boundaries go out of step.
        long id = UnsignedInt.readUInt( in );
        byte[] data = BytesCodec2.read( in );
        return new ByteDataEvent( s, id, data );
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError, keeping it as the cause, so callers
     * declare no checked exception.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName( className );
        } catch (ClassNotFoundException nfe) {
            throw ( NoClassDefFoundError ) new NoClassDefFoundError().initCause( nfe );
        }
    }
    
    /**
     * Only a one-character input is changed, by XOR with 71; other lengths pass through unchanged.
     */
    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1)
            chars[0] = ((char) (chars[0] ^ 71));
        return chars;
    }

    // XOR-decodes an obfuscated string literal with a repeating five-value key
    private static String decodeString(char[] cs) {
        int i = cs.length;
        for (int j = 0; i > j; j++) {
            int key;
            // The key is chosen by index modulo 5; for example, index 6 gives 6 % 5 = 1 and key
            // 82.
            switch (j % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 71;
                    break;
            }
            cs[j] = ((char) (cs[j] ^ key));
        }
        return new String(cs).intern();
    }
}
