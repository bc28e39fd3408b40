package com.elrorio.inet.util;

/**
 * Utility class containing named method for getting an encoding codec.
 *
 */
public class CodecFactory {

    private static final String[] codecNames = {
        decodeString(""),
        decodeString(""),
        decodeString("")
    };

    private CodecFactory() {
    }

    /**
     * Returns a reference to a codec given a codec name.
     *
     * @param name name to use when locating a codec.
     * @return a reference to a codec, <code>null</code> if there was no match.
     */
    public static Codec getCodec(String name) {
        if (name == null) {
            return null;
        }

        name = name.toLowerCase();
        Codec codec = null;

        if (name.equals(CodecFactory.codecNames[1])) {
            codec = new Base64();
        } else if (name.equals(CodecFactory.codecNames[0])) {
            codec = new QuotedPrintable();
        } else if (name.equals(CodecFactory.codecNames[2])) {
            codec = new Uuencode();
        } else if (name.equals("")) {
            codec = new Base64();
        } else if (name.equals("")) {
            codec = new QuotedPrintable();
        }

        return codec;
    }

    private static String decodeString(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            final int n = 0;
            charArray[n] ^= ']';
        }
        for (int i = 0, length = charArray.length; i < length; ++i) {
            final char c = charArray[i];
            char c2 = 'n';
            switch (i % 5) {
                case 0: {
                    c2 = 'n';
                    break;
                }
                case 1: {
                    c2 = 'S';
                    break;
                }
                case 2: {
                    c2 = '$';
                    break;
                }
                case 3: {
                    c2 = 'U';
                    break;
                }
                default: {
                    c2 = ']';
                    break;
                }
            }
            charArray[i] = (char)(c ^ c2);
        }
        return new String(charArray).intern();
    }
}
