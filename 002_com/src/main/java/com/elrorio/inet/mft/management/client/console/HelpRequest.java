/*
 * Parameterless console command that asks for the command list. Its accept method hands it to a
 * HelpRequest.Handler, which CommandHandler implements to reply with the joined command
 * descriptions. The name is decoded once at class load.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.Session;
import com.elrorio.util.event.EventHandler;

/**
 * Help request: asks for the list of console commands.
 */
public final class HelpRequest extends Command {


    private static final String name = decode(toChars(""));


    public HelpRequest(Session session) {
        super(session);
    }

    public String getName() {
        return name;
    }

    /**
     * No arguments are carried, so the parameter text is always empty.
     */
    public String getParametersString() {
        return "";
    }


    /**
     * The handler must implement HelpRequest.Handler; any other handler fails the cast with
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        // A one-character text gets 0x73 here and key 93 in decode, a combined mask of 0x2E.
        if (chars.length == 1) {
            chars[0] ^= 0x73;
        }
        return chars;
    }

    // strings are stored XOR-masked with a cycle of five keys
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                // Keys cycle by position modulo 5: 93, 96, 2, 108 and 115.
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 115;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }


    /**
     * Implemented by CommandHandler, which binds itself for this event on each console session.
     */
    public interface Handler extends EventHandler {
        void handle(HelpRequest command);
    }
}
