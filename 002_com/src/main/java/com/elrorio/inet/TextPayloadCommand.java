/*
 * Channel command whose payload is text stored as bytes, using an encoding named in the string
 * table. The two-argument constructor takes the channel id from nextId(session) and encodes the
 * text, and getPayloadText decodes the same bytes with the same encoding, so text round-trips
 * through the byte form. getParametersString shows the id and the decoded text, and accept passes
 * the command to the nested Handler interface.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class TextPayloadCommand extends AbstractCommand {

    public TextPayloadCommand(Session session, long channel, byte[] payload) {
        super(session, channel);
        Assert.notNull(payload);
        // The array is held by reference, so getPayload hands back the same bytes the caller
        // passed in.
        this.payload = payload;
    }

    public TextPayloadCommand(Session session, String payloadString) {
        // Delegates to the main constructor, which still checks that the encoded bytes are not
        // null.
        this(session, nextId(session), StringTools.encode(payloadString, strings[2]));
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getPayloadText() {
        return StringTools.decode(payload, strings[2]);
    }

    public String getName() {
        return strings[3];
    }

    public String getParametersString() {
        // Label, the id inherited from AbstractCommand, a second label, then the decoded text.
        return (new StringBuffer()).append(strings[0]).append(id).append(strings[1]).append(getPayloadText()).toString();
    }

    /**
     * The handler must implement the nested Handler, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler eventhandler) {
        ((Handler)eventhandler).handle(this);
    }

    private final byte payload[];
    private static final String strings[];

    static {
        String as[] = new String[4];
        as[0] = decryptString(toCharArrayXor(""));
        as[1] = decryptString(toCharArrayXor(""));
        as[2] = decryptString(toCharArrayXor(""));
        as[3] = decryptString(toCharArrayXor(""));
        strings = as;
    }
    
    
    /**
     * Single-character inputs are XORed once more with the default-case key; others pass through
     * unchanged.
     */
    private static char[] toCharArrayXor(String s) {
        char ac[] = s.toCharArray();
        if(ac.length == 1) ac[0] = (char)(ac[0] ^ 'S');
        return ac;
    }

    // XOR-decodes an obfuscated string constant
    private static String decryptString(char ac[]) {
        // Each character's key comes from its index modulo 5, and the decoded string is interned.
        int i = 0;
        for(int j = ac.length; j > i; i++) {
            char c = ac[i];
            byte byte0;
            switch(i % 5) {
            case 0:
                byte0 = '9';
            break;

            case 1:
                byte0 = '_';
            break;

            case 2:
                byte0 = '7';
            break;

            case 3:
                byte0 = 'e';
            break;

            default:
                byte0 = 'S';
            break;
            }
            ac[i] = (char)(c ^ byte0);
        }

        return (new String(ac)).intern();
    }

    
    

    /**
     * Visitor that a handler implements to receive this command through accept.
     */
    public interface Handler extends EventHandler {
        void handle(TextPayloadCommand event);
    }
}
