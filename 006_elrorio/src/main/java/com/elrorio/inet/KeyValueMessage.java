/*
 * Defines a command that holds a key and a value as byte arrays, along with a long passed to its
 * superclass. The string constructor encodes both strings through StringTools with strings[0] and
 * takes the long from nextId(binding). getKey and getValue decode the stored bytes with the same
 * strings[0] argument on every call. accept hands the message to a handler, which must be a
 * ViewFlags.
 */
package com.elrorio.inet;


import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * A message with a key value pair.
 */
public class KeyValueMessage extends AbstractCommand {
    private final byte[] keyData;
    private final byte[] valueData;

    public KeyValueMessage(Session binding, long timestamp, byte[] keyData, byte[] valueData) {
        super(binding, timestamp);
        // Null arrays are rejected through Assert.notNull.
        Assert.notNull(keyData);
        // The arrays are stored as given, with no copy here, and the getters return these same
        // arrays, so a caller that changes one also changes the message.
        this.keyData = keyData;
        Assert.notNull(valueData);
        this.valueData = valueData;
    }

    public KeyValueMessage(Session binding, String key, String value) {
        this(binding, nextId(binding), StringTools.encode(key, strings[0]), StringTools.encode(value, strings[0]));
    }

    public byte[] getKeyData() {
        return keyData;
    }

    public String getKey() {
        return StringTools.decode(keyData, strings[0]);
    }

    public byte[] getValueData() {
        return valueData;
    }

    public String getValue() {
        return StringTools.decode(valueData, strings[0]);
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        // Both arrays are decoded on every call; with id 4 the result is strings[4] + "4" +
        // strings[3] + key + strings[2] + value.
        return strings[4] + id + strings[3] + getKey() + strings[2] + getValue();
    }

    protected void accept(EventHandler eventHandler) {
        ((ViewFlags) eventHandler).keyValueReceived(this);
    }

    /**
     * The table is set up at class load, so it is ready before either constructor reads
     * strings[0].
     */
    private static final String[] strings = {decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars(""))};



	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x2d;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 68;
					break;
				case 1:
					key = 63;
					break;
				case 2:
					key = 71;
					break;
				case 3:
					key = 99;
					break;
				default:
					key = 45;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
