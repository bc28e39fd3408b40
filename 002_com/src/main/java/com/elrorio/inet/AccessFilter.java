/*
 * Codec for a command that takes one argument. write emits the codec's name token and then the
 * command's argument through MessageIO. read takes a name token and returns null when it does not
 * match the name, ignoring case; otherwise it reads the argument and wraps it in a
 * StringArgCommand for the session. getType resolves the command class through StringArgCommand's
 * class cache.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.command.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AccessFilter implements Codec2 {

    public AccessFilter() {
    }

    public String getName() {
        return strings[3];
    }

    public Class getType() {
        return StringArgCommand.cachedClass == null?(StringArgCommand.cachedClass = StringArgCommand.loadClass(strings[2])):
               StringArgCommand.cachedClass;
    }

    public String getCode() {
        return strings[1];
    }

    public boolean isEnabled() {
        return false;
    }

    public void write(Command command, OutputStream out)
        throws IOException {
        // The cast expects the command type that getType names; any other command throws
        // ClassCastException.
        StringArgCommand access = (StringArgCommand)command;
        MessageIO.writeToken(getName(), strings[0], false, false, out);
        // Uses the same separator as the name token; only the last boolean flag differs between
        // the two calls.
        MessageIO.writeToken(access.getArgument(), strings[0], false, true, out);
    }

    public Command read(Session session, InputStream in)
        throws IOException {
        String access = MessageIO.readToken(in, false, strings[0]);
        // By this point the name token has already been consumed from the stream, even when null
        // is returned for a name that does not match.
        if(!access.equalsIgnoreCase(getName()))
            return null;
        // Reads the argument with the flag set to true, unlike the name read above.
        String action = MessageIO.readToken(in, true, strings[0]);
        return new StringArgCommand(session, action);
    }

    private static final String strings[];

    static {
        String as[] = new String[4];
        as[0] = decryptString(toCharArrayXor(""));
        as[1] = decryptString(toCharArrayXor(""));
        as[2] = decryptString(toCharArrayXor(""));
        as[3] = decryptString(toCharArrayXor(""));
        strings = as;
    }

    
    
    /**
     * A one-character input gets an extra XOR with the default-case key; longer inputs are
     * returned as they are.
     */
    private static char[] toCharArrayXor(String s) {
        char ac[] = s.toCharArray();
        if(ac.length == 1) ac[0] = (char)(ac[0] ^ '*');
        return ac;
    }

    // XOR-decodes an obfuscated string constant
    private static String decryptString(char ac[]) {
        // Each character is XORed with one of five keys picked by its index modulo 5, and the
        // decoded string is interned.
        int i = 0;
        for(int j = ac.length; j > i; i++) {
            char c = ac[i];
            byte byte0;
            switch(i % 5) {
            case 0:
                byte0 = '\021';
            break;

            case 1:
                byte0 = '\004';
            break;

            case 2:
                byte0 = '=';
            break;

            case 3:
                byte0 = 'L';
            break;

            default:
                byte0 = '*';
            break;
            }
            ac[i] = (char)(c ^ byte0);
        }

        return (new String(ac)).intern();
    }

    
    
}
