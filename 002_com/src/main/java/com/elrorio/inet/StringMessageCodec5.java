/*
 * Reads and writes NonEmptyTextCommand messages as text. writeMessage emits the codec name and
 * then the command's argument as two fields through TextFieldIO, and readMessage expects the same
 * two fields in that order. The name, delimiter, message class name and label are built once into
 * messages.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringMessageCodec5 implements Codec2 {
    private static final String[] messages = {decodeString(""),
            decodeString(""), decodeString(""),
            decodeString("")};

    public String getName() {
        return messages[1];
    }

    public Class getMessageClass() {
        // Keeps the loaded class in NonEmptyTextCommand's static field, so the lookup by name
        // happens only on the first call.
        return NonEmptyTextCommand.cachedClass == null ? (NonEmptyTextCommand.cachedClass = NonEmptyTextCommand
                .loadClass(messages[2])) : NonEmptyTextCommand.cachedClass;
    }

    public String getLabel() {
        return messages[3];
    }

    public boolean isBinary() {
        return false;
    }

    public void writeMessage(Command message, OutputStream out) throws IOException {
        // Any other command type fails this cast with ClassCastException; the last flag is false
        // for the name field and true for the argument.
        NonEmptyTextCommand cmd = (NonEmptyTextCommand) message;
        TextFieldIO.write(getName(), messages[0], false, false, out);
        TextFieldIO.write(cmd.getArgument(), messages[0], false, true, out);
    }

    public Command readMessage(Session s, InputStream in) throws IOException {
        // The name match ignores case. When it fails, null is returned after the first field has
        // been read, and the argument is left unread.
        if (TextFieldIO.read(in, false, messages[0]).equalsIgnoreCase(getName())) {
            String txt = TextFieldIO.read(in, true, messages[0]);
            return new NonEmptyTextCommand(s, txt);
        }
        return null;
    }

    private static String decodeString(String str) {
        char cArray[] = str.toCharArray();
        if (cArray.length == 1)
            cArray[0] ^= 0x41;
        for (int caret = 0, len = cArray.length; len > caret; caret++) {
            short keys = 84;
            switch (caret % 5) {
                case 0:
                    keys = 84;
                    break;

                case 1:
                    keys = 46;
                    break;

                case 2:
                    keys = 22;
                    break;

                case 3:
                    keys = 5;
                    break;

                default:
                    keys = 65;
                    break;
            }
            cArray[caret] ^= keys;
        }

        String res = (new String(cArray)).intern();
        return res;
    }
}
