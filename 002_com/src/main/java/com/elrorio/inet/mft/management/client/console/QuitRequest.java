/*
 * Parameterless console command that signals the user wants to leave the management session. Its
 * accept method routes it to a QuitRequest.Handler, which in CommandHandler notifies the server,
 * says goodbye, closes the session and exits the JVM. The name is decoded once at class load.
 */
package com.elrorio.inet.mft.management.client.console;


import com.elrorio.inet.command.Command;
import com.elrorio.inet.Session;
import com.elrorio.util.event.EventHandler;

/**
 * Quit request: notifies that a client user has requested to quit client session to management server.
 */
public final class QuitRequest extends Command {


    private static final String name = decode(toChars(""));


    public QuitRequest(Session session) {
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
     * The handler must implement QuitRequest.Handler, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            // A one-character text gets 0x30 here and key 45 in decode, a combined mask of 0x1D.
            chars[0] ^= 0x30;
        }
        return chars;
    }

    // strings are stored XOR-masked with a cycle of five keys
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                // Keys cycle by position modulo 5: 45, 5, 58, 44 and 48.
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 48;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }


    /**
     * The implementation in CommandHandler ends with System.exit, so dispatching this event does
     * not return to the caller.
     */
    public interface Handler extends EventHandler {
        void handle(QuitRequest command);
    }
}
