/*
 * Holds an SSH user-authentication banner, its text and language tag, and passes it to a matching
 * handler. A caller uses handlerClass to find the Handler type, then accept calls that handler's
 * handle with this message and the connection. toString builds its output from two label strings
 * in TEXTS, decoded once when the class loads.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.connection.MessageConnection;

public class SshMsgUserAuthBanner extends Message<SshMsgUserAuthBanner.Handler> {

    public final String message;
    public final String languageTag;

    private static final String[] TEXTS = {
            decode(""),
            decode("")
    };


    /**
     * Both arguments are checked for null before being stored, so a built instance never holds
     * null fields.
     */
    public SshMsgUserAuthBanner(String message, String languageTag) {
        ArgChecks.checkNotNull((Object) message);
        this.message = message;

        ArgChecks.checkNotNull((Object) languageTag);
        this.languageTag = languageTag;
    }

    // Reverses the XOR encoding of the stored texts
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key repeats every five characters, so positions 0 and 5 are XORed with the same
            // value.
            switch (index % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning makes equal decoded texts share one String instance.
        return new String(chars).intern();
    }

    @Override
    public Class handlerClass() {
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, MessageConnection<Message> connection) {
        // The handler receives this concrete message type without needing a cast.
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        // TEXTS[1] comes before message and TEXTS[0] before languageTag; each value is followed by
        // a single quote, and a closing brace ends the string.
        return TEXTS[1] + message + '\'' +
                TEXTS[0] + languageTag + '\'' +
                '}';
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshMsgUserAuthBanner message, MessageConnection<Message> connection);
    }
}
