package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * Base class which provides Text event
 *
 */
public class TextCommand2 extends AbstractCommand {


    private final byte[] data;


    /**
     * Construct an instance of <code>TextCommand2</code>.
     *
     * @param session   Instance of Session.
     * @param messageId ID of command.
     * @param data      Text to be send in command
     */
    public TextCommand2(Session session, long messageId, byte[] data) {
        super(session, messageId);
        Assert.notNull(data);
        this.data = data;
    }
    /**
     * Construct an instance of <code>TextCommand2</code> with given value.
     *
     * @param session   Instance of Session.
     * @param data      Text to be send in command.
     */
    public TextCommand2(Session session, String data) {
        this(session, nextId(session), StringTools.encode(data, labels[2]));
    }


    /**
     * Returns the internal data.
     *
     * @return internal data
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Returns a decoded string of internal data.
     *
     * @return String representation of internal data
     */
    public String getText() {
        return StringTools.decode(data, labels[2]);
    }


    public String getName() {
        return labels[3];
    }


    public String getParametersString() {
        return new StringBuffer().append(labels[1]).append(messageId).append(labels[0]).append(getText()).
                toString();
    }

    /**
     * Invoke eventHandler for event notification
     *
     * @param eventHandler  EventHandler for this event
     */
    protected void accept(EventHandler eventHandler) {
        ((DataVisitor) eventHandler).visit(this);
    }

    private static final String[] labels = {
        // 0
        xorDecode(toXorChars("")),

        // 1
        xorDecode(toXorChars("")),

        // 2
        xorDecode(toXorChars("")),

        // 3
        xorDecode(toXorChars(""))
    };

    private static char[] toXorChars(String input){
        char[] chars = input.toCharArray();
        if(chars.length == 1){
            chars[0] ^= 0x22;
        }
        return chars;
    }

    private static String xorDecode(char[] chars){
        class KeyProvider {
            int get(int index){
                switch(index % 5){
                    case 0: return 0x7b;
                    case 1: return 0x74;
                    case 2: return 0x36;
                    case 3: return 0x5b;
                }
                return 0x22;
            }
        }
        KeyProvider keyProvider = new KeyProvider();

        int n = chars.length;
        for(int i=0; i<n; i++){
            chars[i] = (char)(chars[i] ^ keyProvider.get(i));
        }
        return new String(chars).intern();
    }
}
