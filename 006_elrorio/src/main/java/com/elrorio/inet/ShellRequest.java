package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ShellRequest extends Command {
    private final String primaryArgument;
    private final String secondaryArgument;
    static Class loadedClass;
    private static final String decodedName = decodeChars(toDecodedChars(""));

    public ShellRequest(Session session, String type, String hostName) {
        super(session);
        Assert.isValidString(type);
        this.primaryArgument = type;
        Assert.isValidString(hostName);
        this.secondaryArgument = hostName;
    }

    public String getPrimaryArgument() {
        return this.primaryArgument;
    }

    public String getSecondaryArgument() {
        return this.secondaryArgument;
    }

    public String getName() {
        return decodedName;
    }

    public String getParametersString() {
        return "";
    }

    protected void accept(EventHandler handler) {
        ((ShellHandler) handler).handleShellRequest(this);
    }

    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private static char[] toDecodedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 75); // {"K"}
        }
        return chars;
    }

    private static String decodeChars(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 68; // {"D"}
                    break;
                case 1:
                    key = 11; // {"\u000B"}
                    break;
                case 2:
                    key = 81; // {"Q"}
                    break;
                case 3:
                    key = 87; // {"W"}
                    break;
                default:
                    key = 75; // {"K"}
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    // Rethrows any throwable without a checked-exception declaration.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
