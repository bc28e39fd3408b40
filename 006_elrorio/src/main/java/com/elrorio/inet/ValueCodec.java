/*
 * A protocol codec with type id 0x61 that carries one unsigned integer value. write takes the
 * value from a LongCommand and writes it with UnsignedInt.writeUInt. read reads it with
 * UnsignedInt.readUInt and wraps it, together with the session, in a new LongCommand. getClasses
 * reports one message class, which is loaded by name on first use and then kept in messageClass.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ValueCodec implements ProtocolCodecType {
    public int getTypeId()
    {
        return 0x61;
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
        // The cast throws ClassCastException for any command that is not a LongCommand.
        UnsignedInt.writeUInt(
            ((LongCommand)command).getValue(), target);
    }
    
    public Command read(
        final Session messageBinding,
        final InputStream source)
        throws IOException
    {
        // The value is read as a long, which holds the full unsigned range without going negative.
        final long value =
            UnsignedInt.readUInt(source);
        
        return new LongCommand(
            messageBinding, value);
    }

    static Class messageClass;
    
    /**
     * A missing class is rethrown as NoClassDefFoundError with the original exception as its
     * cause.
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
     * Built once at class initialisation and used only as the name for loadClass.
     */
    private static final String className =
        decryptString(toXorChars(""));
    
    private static char[] toXorChars(String source) {
        char[] data = source.toCharArray();
        if (data.length == 1) {
            data[0] ^= 18;
        }
        return data;
    }
    
    private static String decryptString(char[] data) {
        for (int i = 0, c = data.length; i < c; i++) {
            data[i] = (char)(data[i] ^ (char)(
                (i % 5 == 0) ? 105 : (
                (i % 5 == 1) ? 105 : (
                (i % 5 == 2) ? 25 : (
                (i % 5 == 3) ? 10 : 18)))));
    
        }
        return new String(data).intern();
    }
}
