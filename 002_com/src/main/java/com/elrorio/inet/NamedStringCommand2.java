/*
 * Pairs a caller-chosen name with a string parameter as a command and dispatches to a
 * NamedStringCommandHandler. Unlike fixed-name commands, its getName returns whatever name it was
 * built with.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class NamedStringCommand2 extends Command {
    private final String name;
    private final String parameter;
    private static final String parameterPrefix;

    public NamedStringCommand2(Session session, String name, String parameter) {
        super(session);
        // Both values must be non-null; the name is checked and assigned before the parameter is
        // checked.
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(parameter);
        this.parameter = parameter;
    }

    public String getParameter() {
        return parameter;
    }

    public String getName() {
        return name;
    }

    public String getParametersString() {
        // The parameter string is the prefix built in the static block, followed by the parameter
        // text.
        return (new StringBuffer()).append(NamedStringCommand2.parameterPrefix).append(parameter).toString();
    }

    protected void accept(EventHandler handler) {
        ((NamedStringCommandHandler)handler).handle(this);
    }

    // undoes the per-position XOR mask of the stored strings
    private static String decodeString(char chars[]) {
        for (int caret = 0, len = chars.length; len > caret; caret++) {
            int keys;
            switch (caret % 5) {
                case 0:
                    keys = 29;
                    break;

                case 1:
                    keys = 16;
                    break;

                case 2:
                    keys = 45;
                    break;

                case 3:
                    keys = 111;
                    break;

                default:
                    keys = 2;
                    break;
            }
            chars[caret] ^= keys;
        }
        return (new String(chars)).intern();
    }

    static  {
        // Builds the single prefix text once, when the class loads.
        String s = "";
        char chars[] = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 2;
        s = decodeString(chars);
        parameterPrefix = s;
    }
}
