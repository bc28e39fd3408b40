/*
 * Text codec for ResourceCommand. write emits the codec name and then the resource path as two
 * MessageIO tokens. read consumes one token, compares it to the name without regard to case, and
 * returns null if they differ. Otherwise it reads a second token as the path. The Class returned
 * by getType is cached in ResourceCommand's static field, which this codec and that class share.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class RecordCodec implements Codec2 {

    /**
     * Four decoded values: index 0 is returned by getCode, 1 is passed to every MessageIO token
     * call, 2 is the name and 3 is the class name loaded by getType.
     */
    private static final String[] strings = { /* 0 */
            decodeText(toChars("")), /* 1 */
            decodeText(toChars("")), /* 2 */ decodeText(toChars("")), /* 3 */
            decodeText(toChars(""))
            };

    public String getName() {
        return strings[2];
    }

    public Class getType() {
        // Loads through ResourceCommand.loadClass on first use and stores the result in
        // ResourceCommand.commandClass, where later calls from either class find it.
        return ResourceCommand.commandClass == null ? (ResourceCommand.commandClass = ResourceCommand.loadClass(strings[3])) : ResourceCommand.commandClass;
    }

    public String getCode() {
        return strings[0];
    }

    public boolean isEnabled() {
        // Always enabled; no setting changes this.
        return true;
    }

    public void write(Command command, OutputStream stream) throws IOException {
        // Any other Command type fails this cast.
        ResourceCommand resource = (ResourceCommand) command;

        MessageIO.writeToken(getName(), strings[1], false, false, stream);
        // The path token differs from the name token only in the last boolean flag.
        MessageIO.writeToken(resource.getPath(), strings[1], false, true, stream);
    }

    public Command read(Session binding, InputStream stream) throws IOException {
        String tag = MessageIO.readToken(stream, false, strings[1]);
        // The tag has already been consumed when null is returned, so the caller's stream has
        // moved past it.
        if (!tag.equalsIgnoreCase(getName())) {
            return null;
        }
        // Here the flag is true, unlike the call for the tag.
        String rs = MessageIO.readToken(stream, true, strings[1]);
        return new ResourceCommand(binding, rs);
    }

    /**
     * Changes only one-character input, by XOR with 0x2d.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2d;
        }
        return chars;
    }

    /**
     * Cycles five keys by index mod 5; the decoded string is interned.
     */
    private static String decodeText(char[] chars) {
        char[] buffer = chars;
        int len = buffer.length;
        int idx = 0;
        while (len > idx) {
            int key;
            char c = buffer[idx];
            switch (idx % 5) {
            case 0: {
                key = 0x2f;
                break;
            }
            case 1: {
                key = 0x16;
                break;
            }
            case 2: {
                key = 0x26;
                break;
            }
            case 3: {
                key = 0x58;
                break;
            }
            default:
                key = 0x2d;
            }

            len = len;
            buffer[idx] = (char) (c ^ key);
            ++idx;
        }
        return new String(buffer).intern();
    }

}
