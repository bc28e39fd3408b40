/*
 * Text codec for a command with no payload, whose whole wire form is the codec's name token. write
 * checks that the command's runtime class equals the class returned by getType and then writes the
 * name. read consumes one token and returns a new EmptyCommand2 for the session when that token
 * matches the name ignoring case, or null otherwise. The command class is resolved lazily and
 * cached on EmptyCommand2, and isEnabled returns false unconditionally.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EmptyMessageCodec2 implements Codec2 {

    /**
     * Decoded once at class initialization. 0 is the name, 1 the code, 2 the command class name, 3
     * is passed with every token, and 4 is the message for the type check in write.
     */
    private static final String[] strings = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    public String getName() {
        return strings[0];
    }

    public Class getType() {
        // The first call loads the class by name and stores it on EmptyCommand2; later calls reuse
        // that stored value.
        return null != EmptyCommand2.classRef ? EmptyCommand2.classRef
                : (EmptyCommand2.classRef = EmptyCommand2.loadClass(strings[2]));
    }

    public String getCode() {
        return strings[1];
    }

    public boolean isEnabled() {
        return false;
    }

    public void write(Command command, OutputStream out) throws IOException {
        // Compares exact Class objects, so a subclass of the expected command does not match. The
        // call to getType may trigger the first class load.
        Assert.areEqual(command.getClass(), getType(), strings[4]);

        // Only the name is written, so read consumes exactly one token.
        MessageIO.writeToken(getName(), strings[3], false, false, out);
    }

    public Command read(Session session, InputStream in) throws IOException {
        String message = MessageIO.readToken(in, false, strings[3]);

        // On a mismatch the token is already consumed and null is returned.
        if(!message.equalsIgnoreCase(getName())) {
            return null;
        }
        return new EmptyCommand2(session);
    }

    /**
     *  Convert the string into a character array using a key
     *
     *@param  xorKey  The string to convert
     *@return      A character array from the string
     */
    private static char[] toXorChars(String xorKey) {
        // A one-character input gets an extra XOR before xorDecode runs.
        char[] ca = xorKey.toCharArray();

        if (ca.length == 1) {
            ca[0] = (char) (11 ^ ca[0]);
        }
        return ca;
    }

    /**
     *  Decode the characters with the rotating key into a string
     *
     *@param  ca  The character array to convert
     *@return     The interned decoded string
     */
    private static String xorDecode(char[] ca) {
        // Each character is XORed with a key picked by its index modulo 5; for example, index 5
        // wraps back to the case 0 key.
        for (int ctr = 0, len = ca.length; ctr < len; ctr++) {
            int key;
            switch (ctr % 5) {
                case 0 :
                    key = 101;

                    break;
                case 1 :
                    key = 26;

                    break;
                case 2 :
                    key = 12;

                    break;
                case 3 :
                    key = 73;

                    break;

                default :
                    key = 11;
            }
            ca[ctr] = (char) (key ^ ca[ctr]);
        }
        return (new String(ca)).intern();
    }
}
