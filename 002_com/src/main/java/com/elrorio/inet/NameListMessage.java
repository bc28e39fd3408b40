/*
 * Message that carries a list of ResourceInfo entries under type code 0x68, together with a
 * request id. readFrom parses the wire form into a new message, and writeTo writes the count and
 * entries after Message's own header. The list is copied on construction and handed out only as
 * fresh arrays. toString joins the entries with a separator after two leading strings.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NameListMessage extends Message {

    /**
     * Reads the request id, then a count, then that many ResourceInfo records, in that order, and
     * stops early when LoopControl.stopped is set. A count of zero or less gives an empty list.
     */
    public static Message readFrom(InputStream in) throws IOException {
        long id = UnsignedInt.readUIntStrict(in);
        List<ResourceInfo> names = new ArrayList<ResourceInfo>();
        for (int i = 0, count = UnsignedInt.readInt(in); i < count; i++) {
            names.add(ResourceInfo.readFrom(in));
            if (LoopControl.stopped) {
                break;
            }
        }
        Message message = new NameListMessage(names);
        // The id is set after construction because the constructor takes only the list.
        message.setRequestId(id);
        return message;
    }

    /**
     * 0x68 is 104, passed up to Message as the type code.
     */
    public final static int TYPE_CODE = 0x68;

    private final List names = new ArrayList();

    public NameListMessage(List names) {
        super(TYPE_CODE);
        Assert.notNull(names);
        // Copies the elements into this message's own list, so later changes to the caller's list
        // do not reach it.
        this.names.addAll(names);
    }

    public ResourceInfo[] getNames() {
        // Builds a new array on each call, so callers cannot alter the held list through it.
        return (ResourceInfo[]) names.toArray(new ResourceInfo[0]);
    }

    public void writeTo(OutputStream out) throws IOException {
        // The count and entries follow Message's header in list order, the layout readFrom reads
        // after the id.
        super.writeTo(out);
        new UnsignedInt(names.size()).writeTo(out);
        for (Iterator iterator = names.iterator(); iterator.hasNext();) {
            ResourceInfo resource = (ResourceInfo) iterator.next();
            resource.writeTo(out);
            if (LoopControl.stopped) {
                break;
            }
        }
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[2])
                .append(strings[1]);
        for (int i = 0; i < names.size(); i++) {
            buffer.append(names.get(i));
            // The separator goes between names but never after the last: with three names it
            // follows indexes 0 and 1 only.
            if (i < names.size() - 1) { buffer.append(strings[0]); }
            if (LoopControl.stopped) {
                break;
            }
        }
        return buffer.toString();
    }

    private static final String[] strings = {decrypt(decodeChars("")), decrypt(decodeChars("")), decrypt(decodeChars(""))};

    // String constant decoding

    private static char[] decodeChars(String enc) {
        // Only a one-char input is changed, by XOR with 0x53.
        char[] chars = enc.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x53;
        }
        return chars;
    }

    private static String decrypt(char[] chars) {
        // XORs each char with the key for its index mod 5, then interns the result.
        for (int i = 0, len = chars.length; i < len; i++) {
            char c = chars[i];
            char k;
            switch (i % 5) {
            case 0: k = 0x17; break;
            case 1: k = 0x67; break;
            case 2: k = 0x65; break;
            case 3: k = 0x60; break;
            default: k = 0x53; break;
            }
            chars[i] = (char) (c ^ k);
        }
        return new String(chars).intern();
    }
}
