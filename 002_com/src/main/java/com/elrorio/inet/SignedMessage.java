/*
 * TripleBytesCommand with a fourth byte array, the signature. getParametersString takes the
 * superclass text and appends a separator and the signature as hex, with the number of bytes shown
 * bounded by limitLength.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;

public final class SignedMessage extends TripleBytesCommand {

    private final byte[] signature;

    // Reverses the XOR obfuscation of a string literal
    private static String decodeString(char ac[]) {
        for (int i = 0, j = ac.length; i < j; i++)
            ac[i] = (char) (ac[i] ^ ("\005!JR{".charAt(i % 5)));

        return (new String(ac)).intern();
    }

    private static char[] decodeChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1)
            ac[0] = (char) (ac[0] ^ 0x7b);
        return ac;
    }

    static final private String separator;
    static {
        // Built once when the class loads, before any instance can format its parameters.
        separator = decodeString(decodeChars(""));
    }

    public SignedMessage(Session session, byte[] parameter1, byte[] parameter2,
            byte[] parameter3, byte[] signature) {
        super(session, parameter1, parameter2, parameter3);
        // The signature must not be null and is kept by reference, so getSignature returns that
        // same array.
        Assert.notNull(signature);
        this.signature = signature;
    }

    public byte[] getSignature() {
        return signature;
    }

    public String getParametersString() {
        // A new HexFormat is made per call, and only the first limitLength(signature.length) bytes
        // are formatted.
        return (new StringBuffer()).append(super.getParametersString()).append(separator).append(
                (new HexFormat()).format(signature, 0, limitLength(signature.length))).toString();
    }
}
