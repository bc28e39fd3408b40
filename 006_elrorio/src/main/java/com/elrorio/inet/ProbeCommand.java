/*
 * A protocol task that sends one user authentication request built from the session's user name,
 * the task's address, a fixed method string and an empty byte array. It then reads the reply and
 * passes it to checkResponse. clone goes through the copy constructor, so whatever state the base
 * constructor copies carries over to the clone.
 */
package com.elrorio.inet;

public class ProbeCommand extends ProtocolTaskBase {

    /**
     * Computed once at class load and shared by every instance.
     */
    public static final String path = decryptString(toXorChars(""));

    public ProbeCommand() {
    }

    public ProbeCommand(ProbeCommand task) {
        super(task);
    }

    public Object clone() {
        return new ProbeCommand(this);
    }

    protected void execute() throws Exception {
        // The request is sent before reading, so readResponse sees the reply to this request.
        AbstractMessage tokens = buildTask();
        handler.send(tokens);
        checkResponse(readResponse());
    }

    private AbstractMessage buildTask() {
        // A zero-length array is passed rather than null.
        return new UserAuthRequest(session.getUserName(), address, path, new byte[0]);
    }

    /**
     * Only a one-character input is XORed, with 16; other lengths are returned as a copy.
     */
    private static final char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if ((chars.length == 1)) {
            chars[0] ^= 16;
        }
        return chars;
    }

    /**
     * Each char is XORed in place with one of five keys chosen by its index modulo 5, and the
     * interned result is returned.
     */
    private static final String decryptString(char[] chars) {
        int i1 = chars.length;
        char[] chars1 = chars;
        int i2 = 0;
        while ((i1 = i1) > i2) {
            label0:
            {
                int i3 = i2 % 5;
                switch ((i3)) {
                    case (0):
                        int i4 = 2;
                        chars1[i2] ^= (char) i4;
                        break;
                    case (1):
                        i4 = 21;
                        chars1[i2] ^= (char) i4;
                        break;
                    case (2):
                        i4 = 3;
                        chars1[i2] ^= (char) i4;
                        break;
                    case (3):
                        i4 = 63;
                        chars1[i2] ^= (char) i4;
                        break;
                    default:
                        i4 = 16;
                        chars1[i2] ^= (char) i4;

                }
            }
            i2++;
        }
        return new String(chars1).intern();
    }
}
