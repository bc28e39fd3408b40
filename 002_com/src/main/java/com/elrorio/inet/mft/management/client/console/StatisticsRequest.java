/*
 * Console command that carries one target name, checked when it is built. CommandHandler passes
 * the target to the management StatisticsRequest task and formats the returned statistics for the
 * client. The name and parameter prefix come from two decoded texts that are filled once in the
 * static block before any instance is created.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Statistics request: requests statistics for the given target
 */
public final class StatisticsRequest extends Command {

    /**
     * Checked by Assert.isValidString before it is stored; it is immutable afterwards.
     */
    private final String target;

    private static final String[] texts;

    public StatisticsRequest(Session session, String target) {
        super(session);
        Assert.isValidString(target);
        this.target = target;
    }


    public String getTarget() {
        return target;
    }

    public String getName() {
        // texts[1] is the command name; texts[0] is the parameter prefix.
        return texts[1];
    }

    public String getParametersString() {
        // The prefix followed by the target; for target alpha the result is texts[0] followed
        // directly by alpha, with no separator added.
        return (new StringBuffer()).append(texts[0]).append(target).toString();
    }

    /**
     * The handler must implement StatisticsRequest.Handler, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    static {
        // Both slots are filled before the array is published to texts.
        String values[] = new String[2];
        values[0] = decode(toChars(""));
        values[1] = decode(toChars(""));
        texts = values;
    }

    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            // A one-character text gets 0x56 here and key 71 in decode, a combined mask of 0x11.
            chars[0] ^= 0x56;
        }
        return chars;
    }

    // strings are stored XOR-masked with a cycle of five keys
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                // Keys cycle by position modulo 5: 71, 110, 91, 74 and 86.
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 86;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(StatisticsRequest command);
    }
}
