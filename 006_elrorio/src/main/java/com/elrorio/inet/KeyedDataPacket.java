/*
 * Command holding a byte payload together with a FileAttributes2 key, tied to a session and a
 * numeric reference. The shorter constructor takes the reference from nextId for the session, and
 * the longer one uses the value the caller passes. getParametersString shows the id, the payload
 * in hex and the key, and accept dispatches to a KeyedDataHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class KeyedDataPacket extends AbstractCommand {

    private final byte[] data;
    private final FileAttributes2 key;

    /**
     * Both data and key must be non-null; the payload array is stored as given, not copied.
     */
    public KeyedDataPacket(Session binding, long reference, byte[] data, FileAttributes2 key) {
        super(binding, reference);
        Assert.notNull(data);
        this.data = data;
        Assert.notNull(key);
        this.key = key;
    }

    public KeyedDataPacket(Session binding, byte[] data, FileAttributes2 key) {
        this(binding, nextId(binding), data, key);
    }

    public byte[] getData() {
        return data;
    }

    public FileAttributes2 getKey() {
        return key;
    }

    public String getName() {
        return strings[3];
    }

    /**
     * The payload is formatted through HexFormat, and the key is appended through its toString.
     */
    public String getParametersString() {
        return new StringBuffer().append(strings[0])
                .append(id).append(strings[1]).append(new HexFormat().format(data))
                .append(strings[2]).append(key).append("")
                .toString();
    }

    /**
     * The cast is unchecked; a handler that is not a KeyedDataHandler raises ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((KeyedDataHandler) eventHandler).handle(this);
    }

    private static char[] toXorChars(String s) {
        char[] value = s.toCharArray();
        if (value.length == 1) {
            value[0] ^= 9;
        }
        return value;
    }

    // Decodes a string constant with a rotating five-value XOR key.
    private static String xorDecode(char[] a) {
        for (int i = 0, l = a.length; i < l; i++) a[i] = (char) (a[i] ^ ((i % 5 == 0) ? 49 : (i % 5 == 1) ? 89 : (i % 5 == 2) ? 47 : (i % 5 == 3) ? 73 : 9));
        return new String(a).intern();
    }

    private static final String[] strings = new String[]{
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
    };

}
