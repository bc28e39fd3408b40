/*
 * Maps a codec name to a new codec instance. The name is lower-cased and compared in turn against
 * names unmasked at class load, and the first match picks Base64, QuotedPrintable or Uuencode.
 * Each call returns a fresh object, while a null or unmatched name yields null.
 */
package com.elrorio.inet.util;

public class CodecFactory {

    private static final String[] strings = new String[]{asString(""), asString(""), asString("")};

    /**
     * The private constructor leaves the static getCodec as the only entry point.
     */
    private CodecFactory() {
    }

    public static Codec getCodec(String id) {
        String type = id;

        if (type == null) {
            return null;
        }
        // toLowerCase uses the default locale, so matching ignores the caller's letter case.
        type = id.toLowerCase();

        Codec codec = null;

        // When two stored names coincide, the earlier test wins, so strings[2] is checked before
        // strings[1].
        if (type.equals(strings[0])) {
            codec = new Base64();
        } else if (type.equals(strings[2])) {
            codec = new QuotedPrintable();
        } else if (type.equals(strings[1])) {
            codec = new Uuencode();
        } else if (type.equals("")) {
            codec = new Base64();
        } else if (type.equals("")) {
            codec = new QuotedPrintable();
        }

        return codec;
    }

    // stored text is XOR-masked with a repeating five-value key
    private static String asString(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
