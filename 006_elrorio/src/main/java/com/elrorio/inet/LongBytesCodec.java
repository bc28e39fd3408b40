package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LongBytesCodec implements ProtocolCodecType {
    static Class typeClass;
    private static final String className = decode(toChars(""));

    public int getTypeId() {
        return 12;
    }

    public Class[] getClasses() {
        return new Class[]{typeClass==null?(typeClass = loadClass(className)):typeClass};
    }

    public void write(Command packet, OutputStream stream) throws IOException {
        HexDataCommand2 command = (HexDataCommand2)packet;
        LongIO.writeUInt(command.getId(),stream);
        BytesCodec2.write(command.getData(), stream);
    }

    public Command read(Session session, InputStream stream) throws IOException {
        long id = LongIO.readUInt(stream);
        byte[] data = BytesCodec2.read(stream);
        return new HexDataCommand2(session, id, data);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }

    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 'B';
        }

        return chars;
    }

    // Reverses the XOR obfuscation of the string constants.
    private static String decode(char[] chars) {
        for(int i = 0; i < chars.length; ++i) {
            int key;
            switch(i % 5) {
            case 0:
                key = 64;
                break;
            case 1:
                key = 74;
                break;
            case 2:
                key = 94;
                break;
            case 3:
                key = 64;
                break;
            default:
                key = 66;
            }

            chars[i] ^= (char)key;
        }

        return (new String(chars)).intern();
    }


}
