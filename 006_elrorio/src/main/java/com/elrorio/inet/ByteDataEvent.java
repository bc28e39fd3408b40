/*
 * Wraps a byte payload as an event command. The payload is either supplied directly with a
 * timestamp or made from text encoded under the name in entry 0 of encodedNames. getText reverses
 * that encoding with the same name, and getParametersString builds a readable string from the id
 * and the decoded text. accept passes the event to a handler cast to the nested Handler interface,
 * so every handler given to it must implement Handler.
 */
package com.elrorio.inet;


import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class ByteDataEvent
        extends AbstractCommand {
    /**
     * Never null, because the constructor asserts it; getData returns this same array.
     */
    private final byte[] data;
    /**
     * Decoded once at class load. Entry 0 is the encoding name given to StringTools, entry 1 is
     * the command name, and entries 3 and 2 are the prefixes placed before the id and the text.
     */
    private static final String[] encodedNames = {decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))};

    public ByteDataEvent(Session binding, long timestamp, byte[] data) {
        super(binding, timestamp);

        Assert.notNull(data);
        this.data = data;
    }

    public ByteDataEvent(Session binding, String text) {
        // The text constructor encodes with entry 0, so getText returns the original text only if
        // StringTools round-trips that encoding.
        this(binding, nextId(binding), StringTools.encode(text, encodedNames[0]));
    }

    public byte[] getData() {
        return data;
    }

    public String getText() {
        return StringTools.decode(data, encodedNames[0]);
    }

    public String getName() {
        return encodedNames[1];
    }

    public String getParametersString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append(encodedNames[3]);
        buffer.append(id);

        buffer.append(encodedNames[2]);
        buffer.append(getText());

        return buffer.toString();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    // Prepares an obfuscated literal for decoding.
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        // A one-character input is XORed with 0x1a before decodeString XORs it again with the key
        // for index 0.
        if (chars.length == 1) {
            chars[0] ^= 0x1a;
        }
        return chars;
    }

    // Decodes an obfuscated literal with a rotating XOR key.
    private static String decodeString(char[] chars) {
        // The key is picked by index mod 5; for example, index 7 gives 7 % 5 = 2 and key 62.
        // Interning lets equal results share one instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 26;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(ByteDataEvent event);
    }
}
