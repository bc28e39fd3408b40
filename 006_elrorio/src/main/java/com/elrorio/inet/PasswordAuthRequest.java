/*
 * Command holding a username and password as byte arrays. The String constructor takes a fresh id
 * from nextId and encodes both values with StringTools.encode and strings[0]. getUsername and
 * getPassword decode with the same argument. getParametersString builds its text from the id and
 * the decoded values, and accept hands the command to a RenameFileListener.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class PasswordAuthRequest extends AbstractCommand {

    private final byte[] usernameBytes;
    private final byte[] passwordBytes;

    public PasswordAuthRequest(Session session, long id, byte[] usernameBytes, byte[] passwordBytes) {
        super(session, id);

        Assert.notNull(usernameBytes);
        // The array is stored as given, not copied, and the getter returns that same array, so
        // changes made by a caller show up here.
        this.usernameBytes = usernameBytes;

        Assert.notNull(passwordBytes);
        this.passwordBytes = passwordBytes;
    }

    public PasswordAuthRequest(Session session, String username, String password) {
        // nextId runs before delegation, so each instance built from strings takes a new id from
        // its session.
        this(session, nextId(session), StringTools.encode(username, strings[0]), StringTools.encode(password, strings[0]));
    }

    public byte[] getUsernameBytes() {
        return usernameBytes;
    }

    public String getUsername() {
        return StringTools.decode(usernameBytes, strings[0]);
    }

    public byte[] getPasswordBytes() {
        return passwordBytes;
    }

    public String getPassword() {
        return StringTools.decode(passwordBytes, strings[0]);
    }

    public String getName() {
        return strings[4];
    }

    public String getParametersString() {
        // The text includes the decoded password itself, not a masked form.
        return strings[1] + id + strings[2] + getUsername() + strings[3] + getPassword();
    }

    protected void accept(EventHandler handler) {
        // A handler that is not a RenameFileListener throws ClassCastException.
        RenameFileListener visitor = (RenameFileListener)handler;
        visitor.renameFile(this);
    }

    private static final String[] strings = {
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars(""))
    };

    // Reverses the XOR masking applied to the string constants.
    private static char[] encodeChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1a;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 114; break;
                case 1: key = 22; break;
                case 2: key = 34; break;
                case 3: key = 33; break;
                default: key = 26; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
