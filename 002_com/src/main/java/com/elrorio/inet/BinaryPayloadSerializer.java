/*
 * Converts a DataCommand to and from a token stream. write emits the command name and then the
 * command's data encoded by MessageStringCodec; read checks the name and decodes the second token
 * back into a CommandData. The command class is loaded lazily and cached in the static field
 * DataCommand.cachedClass, which is shared with other users of that field.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.command.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BinaryPayloadSerializer implements Codec2 {

    private static final String[] strings = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };


    public String getCommandName() {
        return strings[1];
    }

    public Class getCommandClass() {
        // Loads the class by name on the first call only; later calls return the cached value.
        return DataCommand.cachedClass == null ? (DataCommand.cachedClass = DataCommand.loadClass(strings[3])) : DataCommand.cachedClass;
    }

    public String getDescription() {
        return strings[2];
    }

    public boolean isEnabled() {
        return true;
    }


    public void write(Command command, OutputStream output) throws IOException {
        DataCommand message = (DataCommand)command;

        MessageIO.writeToken(getCommandName(), strings[0], false, false, output);
        // The payload token is written with the last flag set, while the name token is not. This
        // matches read, which passes true only when reading the payload token.
        MessageIO.writeToken(MessageStringCodec.encode(message.getData()), strings[0], false, true, output);
    }

    public Command read(Session session, InputStream input) throws IOException {
        // On a name mismatch the name token has already been consumed, and null is returned
        // without reading the payload.
        if(!MessageIO.readToken(input, false, strings[0]).equalsIgnoreCase(getCommandName()))
            return null;

        String data = MessageIO.readToken(input, true, strings[0]);
        CommandData container = MessageStringCodec.decode(data);

        return new DataCommand(session, container);
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();

        if(c.length == 1)
            c[0] = (char)(c[0] ^ 111);

        return c;
    }

    private static String xorDecode(char[] s) {
        char[] d = s;
        int len = s.length;

        // The key cycles 64, 32, 67, 119, 111 by i % 5. A one-char input is XORed with 111 ^ 64 =
        // 47 overall.
        for(int i = 0; i < len; ++i)
            s[i] ^= (char)((i % 5) == 0 ? 64 : ((i % 5) == 1 ? 32 : ((i % 5) == 2 ? 67 : ((i % 5) == 3 ? 119 : 111))));

        return new String(d).intern();
    }
}
