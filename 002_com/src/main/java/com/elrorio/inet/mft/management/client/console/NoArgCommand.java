/*
 * A command without arguments. Its name is a single label built at class initialisation, and its
 * parameter string is always empty. Handlers receive it through the nested Handler interface.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.Session;
import com.elrorio.util.event.EventHandler;

public final class NoArgCommand extends Command {


    public NoArgCommand(Session session) {
        super(session);
    }

    public String getName() {
        return label;
    }

    public String getParametersString() {
        return "";
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    private static final String label = decodeString(decodeChars(""));

    // Decodes the XOR-obfuscated string constants.
    private static char[] decodeChars(String s) {
        char[] ac = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 0x7b;
        return ac;
    }

    private static String decodeString(char ac[]) {
        for(int i = 0; i < ac.length; i++) {
            int j = i % 5;
            // Each char is XORed with a key chosen by its index mod 5.
            ac[i] ^= ((char)(j != 0 ? j != 2 ? j != 3 ? j != 1 ? 123 : 69 : 42 : 100 : 12));
        }

        return (new String(ac)).intern();
    }


    public interface Handler extends EventHandler {
        void handle(NoArgCommand command);
    }
}
