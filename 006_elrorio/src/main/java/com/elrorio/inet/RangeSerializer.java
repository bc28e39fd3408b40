/*
 * Serializes a FileRangeCommand as four tokens (name, path, start and end), all using the
 * separator strings[1], and parses them back in the same order. getType caches the loaded class in
 * FileRangeCommand.cachedClass, and read returns null when the first token is not this codec's
 * name.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class RangeSerializer implements Codec2 {

    private static final String[] strings = {
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars(""))
    };

    public RangeSerializer() {
    }

    public String getName() {
        return strings[0];
    }

    public Class getType() {
        return (com.elrorio.inet.FileRangeCommand.cachedClass == null) ? (com.elrorio.inet.FileRangeCommand.cachedClass = com.elrorio.inet.FileRangeCommand.loadClass(strings[2])) : com.elrorio.inet.FileRangeCommand.cachedClass;
    }

    public String getCode() {
        return strings[3];
    }

    public boolean isEnabled() {
        return true;
    }

    public void write(Command command, OutputStream outputstream)
        throws IOException {
        FileRangeCommand filerangecommand = (FileRangeCommand) command;
        MessageIO.writeToken(getName(), strings[1], false, false, outputstream);
        // The path is written with both flags set, unlike the name, and the range bounds go out as
        // their toString forms.
        MessageIO.writeToken(filerangecommand.getPath(), strings[1], true, true, outputstream);
        MessageIO.writeToken(filerangecommand.getStart().toString(), strings[1], false, true, outputstream);
        MessageIO.writeToken(filerangecommand.getEnd().toString(), strings[1], false, true, outputstream);
    }

    public Command read(Session messagebinding, InputStream inputstream)
        throws IOException {
        String s = MessageIO.readToken(inputstream, false, strings[1]);
        if (!s.equalsIgnoreCase(getName())) {
            return null;
        }
        else {
            // Reads the path, start and end values in the order write emits them; start and end
            // are tested against null below, so either may be missing.
            String s1 = MessageIO.readValue(inputstream, strings[1]);
            String s2 = MessageIO.readValue(inputstream, strings[1]);
            String s3 = MessageIO.readValue(inputstream, strings[1]);
            // Selects the constructor arguments by which values are present. With both, start and
            // end are parsed; with only s2, it becomes the end and the start is null, so tokens
            // path and 10 give the range (null, 10); with s2 absent, both bounds are null. new
            // Long throws NumberFormatException on a non-numeric value.
            return s2 == null || s3 == null ? s2 != null ? new FileRangeCommand(messagebinding, s1, null, new Long(
                s2)) : new FileRangeCommand(messagebinding, s1, null, null)
                : new FileRangeCommand(messagebinding, s1, new Long(s2), new Long(s3));
        }
    }

    // Decodes an encoded string constant.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x61;
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 97;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
