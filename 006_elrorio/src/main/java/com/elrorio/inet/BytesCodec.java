/*
 * A protocol codec with type id 0x06 that carries a raw byte array. write takes the data from a
 * BytesCommand and hands it to BytesCodec2.writeBytes. read gets an array from
 * BytesCodec2.readBytes and wraps it, together with the session, in a new BytesCommand. getClasses
 * reports one message class, which is loaded by name on first use and then kept in messageClass.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BytesCodec implements ProtocolCodecType {
    public int getTypeId()
    {
        return 0x06;
    }
    
    public Class[] getClasses()
    {
        // Only the first call, when messageClass is still null, loads the class; later calls
        // return the cached field.
        return new Class[] 
        { 
        	messageClass == null ? 
				(messageClass =
					loadClass(className)) : messageClass 
        };
    }
    
    public void write(
        final Command command,
        final OutputStream target)
        throws IOException
    {
        // The cast throws ClassCastException for any command that is not a BytesCommand.
        BytesCodec2.writeBytes(
            ((BytesCommand)command).getData(), target);
    }
    
    public Command read(
        final Session messageBinding,
        final InputStream source)
        throws IOException
    {
        final byte[] data =
            BytesCodec2.readBytes(source);
        
        return new BytesCommand(
            messageBinding, data);
    }

    static Class messageClass;
    
    /**
     * A missing class is rethrown as NoClassDefFoundError with the original exception as its
     * cause, so callers see an unchecked error instead of a checked exception.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException cnfe){
            NoClassDefFoundError ncdf = new NoClassDefFoundError();
            ncdf.initCause (cnfe);
            throw ncdf;
        }
    }

    /**
     * Built once at class initialisation through the two helpers below and used as the name for
     * loadClass.
     */
    private static final String className =
            xorDecode(toXorChars(""));
    
    private static char[] toXorChars(String source) {
        char[] data = source.toCharArray();
        if (data.length == 1) {
            data[0] ^= 23;
        }
        return data;
    }
    
    private static String xorDecode(char[] data) {
        for (int i = 0, c = data.length; i < c; i++) {
            data[i] = (char)(data[i] ^ (char)(
                (i % 5 == 0) ? 115 : (
                (i % 5 == 1) ? 21 : (
                (i % 5 == 2) ? 88 : (
                (i % 5 == 3) ? 49 : 23)))));
    
        }
        return new String(data).intern();
    }
}
