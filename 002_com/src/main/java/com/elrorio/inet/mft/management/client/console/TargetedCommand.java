/*
 * A command that carries a validated target string. Unlike the other commands here, it overrides
 * execute to fire a ReceivedEvent built from its session and itself. Its name is labels[1], and
 * its parameter string is labels[0] followed by the target. Handlers receive it through the nested
 * Handler interface.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.ReceivedEvent;
import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class TargetedCommand extends Command {

    private final String target;

    public TargetedCommand(Session session, String target) {
        super(session);

        // Validation comes before assignment, so every instance's target passed
        // Assert.isValidString.
        Assert.isValidString(target);

        this.target = target;
    }

    public String getTarget() {
        return target;
    }

    public String getName() {
        return labels[1];
    }

    public String getParametersString() {
        // The result is the label prefix directly followed by the target, with no separator.
        return new StringBuffer()
                .append(labels[0])
                .append(target)
                .toString();
    }

    public void execute() {
        try {
            // A HandleException raised while firing is caught and dropped, so execute returns
            // normally and the caller gets no sign of a handler failure.
            new ReceivedEvent(getSession(), this).fire();
        } catch (HandleException ignored) {
        }
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }
    private static final String[] labels;

    static {
        labels = (new String[]{
            decodeString(decodeChars("")), decodeString(decodeChars(""))
        });
    }

    // Decodes the XOR-obfuscated string constants.
    private static char[] decodeChars(String s) {
        char[] ac = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 0x46;
        return ac;
    }

    private static String decodeString(char ac[]) {
        for(int i = 0; i < ac.length; i++) {
            int j = i % 5;
            // Each char is XORed with one of five keys chosen by index mod 5.
            ac[i] ^= ((char)(j != 0 ? j != 2 ? j != 3 ? j != 1 ? 70 : 18 : 84 : 36 : 50));
        }

        return (new String(ac)).intern();
    }

    public interface Handler extends EventHandler {
        void handle(TargetedCommand command);
    }
}
