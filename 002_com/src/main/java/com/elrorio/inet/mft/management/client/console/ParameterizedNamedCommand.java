/*
 * A command that carries one validated string value. labels[1] is its name and labels[0] is the
 * prefix for its parameter string. Handlers receive it through the nested Handler interface, which
 * accept casts to without checking.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ParameterizedNamedCommand extends Command {

    private final String value;

    public ParameterizedNamedCommand(Session session, String value) {
        super(session);

        // The check runs before the field is set, so an invalid value leaves no object behind.
        Assert.isValidString(value);

        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return labels[1];
    }

    public String getParametersString() {
        // The result is labels[0] immediately followed by the value.
        return new StringBuffer()
                .append(labels[0])
                .append(value)
                .toString();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }
    private static final String labels[];

    static  {
        labels = (new String[]{
            decodeString(decodeChars("")), decodeString(decodeChars(""))
        });
    }

    // Decodes the XOR-obfuscated string constants.
    private static char[] decodeChars(String s) {
        char[] ac = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 9;
        return ac;
    }

    private static String decodeString(char ac[]) {
        for(int i = 0; i < ac.length; i++) {
            int j = i % 5;
            // Each char is XORed with a key chosen by its index mod 5.
            ac[i] ^= ((char)(j != 0 ? j != 2 ? j != 3 ? j != 1 ? 9 : 20 : 73 : 19 : 9));
        }

        return (new String(ac)).intern();
    }


    public interface Handler extends EventHandler {
        void handle(ParameterizedNamedCommand command);
    }
}
