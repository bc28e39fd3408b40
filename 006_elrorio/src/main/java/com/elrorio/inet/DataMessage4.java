package com.elrorio.inet;


import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * The data command.
 */
public class DataMessage4 extends AbstractCommand {

    private static final String[] labels = new String[]{decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars(""))};

    private final byte[] data;

    /**
     * Instantiate the command with a given message binding, timestamp, and data as byte array.
     *
     * @param con       the message binding
     * @param timestamp the timestamp
     * @param data      the data bytes
     */
    public DataMessage4(Session con, long timestamp, byte[] data) {
        super(con, timestamp);
        Assert.notNull(data);
        this.data = data;
    }

    public DataMessage4(Session con, String text) {
        this(con, nextId(con), StringTools.encode(text, labels[2]));
    }

    /**
     * Get the command data.
     *
     * @return the command data
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Return data as text.
     *
     * @return data as text
     */
    public String getText() {
        return StringTools.decode(data, labels[2]);
    }

    public String getName() {
        return labels[3];
    }

    public String getParametersString() {
        StringBuffer sb = new StringBuffer();
        sb.append(labels[1]);
        sb.append(id);
        sb.append(labels[0]);
        sb.append(getText());
        return sb.toString();
    }

    protected void accept(EventHandler eventHandler) {
        ((DataMessage4Listener) eventHandler).handle(this);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Strings shorter than two characters get their first character masked once more
        if (chars.length == 1) {
            chars[0] ^= 0x4B;
        }
        return chars;
    }

    private static String decodeString(char[] data) {
        for (int i = 0, len = data.length; i < len; i++) {
            char key;
            switch (i % 5) {
                case 1:
                    key = 0x50;
                    break;
                case 2:
                    key = 0x42;
                    break;
                case 3:
                    key = 0x16;
                    break;
                case 4:
                    key = 0x4B;
                    break;
                default:
                    key = 0x63;
            }
            data[i] ^= key;
        }
        return new String(data).intern();
    }

}
