/*
 * Command that carries bytes holding text: the String constructor encodes through StringTools with
 * the name in strings[0], and getText decodes with that same name, so the two directions agree.
 * Its parameter string joins the inherited id with the decoded text, and accept dispatches it to a
 * Handler visitor.
 */
package com.elrorio.inet;


import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class BinaryTextMessage
        extends AbstractCommand {
    private final byte[] data;

    public BinaryTextMessage(Session binder, long timestamp, byte[] data) {
        super(binder, timestamp);
        Assert.notNull(data);
        // The array is stored by reference, and getData returns that same array, so later changes
        // by either side show up in the message.
        this.data = data;
    }

    public BinaryTextMessage(Session binder, String data) {
        // The id from nextId(binder) is passed as the timestamp argument of the main constructor.
        this(binder, nextId(binder), StringTools.encode(data, strings[0]));
    }

    public byte[] getData() {
        return data;
    }

    public String getText() {
        return StringTools.decode(data, strings[0]);
    }

    public String getName() {
        return label;
    }

    public String getParametersString() {
        // The text is decoded again on every call rather than stored.
        return strings[1] + id + strings[2] + getText();
    }

    protected void accept(EventHandler visitor) {
        ((Handler) visitor).visit(this);
    }

    private static char[] maskedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x44;
        }
        return chars;
    }

    // Reverses the XOR masking of the embedded strings.
    private static String unmask(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 68;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private final static String[] strings = {unmask(maskedChars("")), unmask(maskedChars("")), unmask(maskedChars("")),
            unmask(maskedChars(""))};
    /**
     * Static initializers run in textual order, so this line must stay below strings or it would
     * read a null array.
     */
    private final static String label = strings[3];

    public interface Handler extends EventHandler {
        void visit(BinaryTextMessage event);
    }
}
