/*
 * A command that carries a raw byte payload tied to a session and a numeric id. Its parameter text
 * is built from fixed labels, the id and a hex rendering of the payload, and accept dispatches it
 * to a BinaryDataVisitor. One constructor takes an explicit uid, and the other takes the next id
 * from the session through nextId.
 */
package com.elrorio.inet;


import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class BinaryDataRequest extends AbstractCommand {


    private final byte[] data;


    public BinaryDataRequest(Session session, long uid, byte[] data) {
        super(session, uid);
        Assert.notNull(data);
        // The array reference is stored without a copy, so later changes the caller makes to it
        // show up in getData and getParametersString.
        this.data = data;
    }

    public BinaryDataRequest(Session session, byte[] data) {
        this(session, nextId(session), data);
    }

    public byte[] getData() {
        return data;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // The payload is hex-formatted again on every call, so the cost grows with the payload
        // length; id comes from AbstractCommand.
        return new StringBuffer().append(strings[2]).append(id).append(strings[1]).append(new HexFormat().format(data)).toString();
    }

    protected void accept(EventHandler eventHandler) {
        ((BinaryDataVisitor) eventHandler).onBinaryDataRequest(this);
    }




/**
 * Built once when the class initializes; getName and getParametersString index into it.
 */
private static final String[] strings = {
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars(""))};

/**
 * Only a one-character input is changed here before decode processes it; longer inputs pass
 * through unchanged.
 */
private static char[] toChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
        chars[0] ^= 39;
    }
    return chars;
}

// Decodes a string literal kept in obfuscated form.
private static String decode(char[] buffer) {
    for (int i = 0, len = buffer.length; len > i; i++) {
       int key;
       switch (i % 5) {
       case 0:
           key = 107;
           break;
       case 1:
           key = 125;
           break;
       case 2:
           key = 116;
           break;
       case 3:
           key = 33;
           break;
       default:
           key = 39;
           break;
       }
       buffer[i] = (char) (buffer[i] ^ key);
    }

    // Interning makes equal results share one String instance.
    return new String(buffer).intern();
}
}
