/*
 * Builds 31 ASN.1 object identifiers once, when the class is initialized. The static block turns
 * two encoded character blocks into 31 interned strings. Each public constant is then created from
 * one of those strings, picked by index in a fixed, non-sequential order. The class holds only
 * constants, so callers just read the fields.
 */
package com.elrorio.util.keys;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class ObjectIdentifiers {

    /**
     * Each constant is final and set exactly once, at the end of the static block, so none can be
     * read before class initialization finishes.
     */
    public static final ASN1ObjectIdentifier oid01;

    public static final ASN1ObjectIdentifier oid02;

    public static final ASN1ObjectIdentifier oid03;

    public static final ASN1ObjectIdentifier oid04;

    public static final ASN1ObjectIdentifier oid05;

    public static final ASN1ObjectIdentifier oid06;

    public static final ASN1ObjectIdentifier oid07;

    public static final ASN1ObjectIdentifier oid08;

    public static final ASN1ObjectIdentifier oid09;

    public static final ASN1ObjectIdentifier oid10;

    public static final ASN1ObjectIdentifier oid11;

    public static final ASN1ObjectIdentifier oid12;

    public static final ASN1ObjectIdentifier oid13;

    public static final ASN1ObjectIdentifier oid14;

    public static final ASN1ObjectIdentifier oid15;

    public static final ASN1ObjectIdentifier oid16;

    public static final ASN1ObjectIdentifier oid17;

    public static final ASN1ObjectIdentifier oid18;

    public static final ASN1ObjectIdentifier oid19;

    public static final ASN1ObjectIdentifier oid20;

    public static final ASN1ObjectIdentifier oid21;

    public static final ASN1ObjectIdentifier oid22;

    public static final ASN1ObjectIdentifier oid23;

    public static final ASN1ObjectIdentifier oid24;

    public static final ASN1ObjectIdentifier oid25;

    public static final ASN1ObjectIdentifier oid26;

    public static final ASN1ObjectIdentifier oid27;

    public static final ASN1ObjectIdentifier oid28;

    public static final ASN1ObjectIdentifier oid29;

    public static final ASN1ObjectIdentifier oid30;

    public static final ASN1ObjectIdentifier oid31;

    // Decodes the identifier strings from two encoded blocks, each entry prefixed by its length
    static {
        // Sized for exactly 31 entries: a 32nd decoded entry would overflow the array, and fewer
        // would leave null slots for the index lookups below.
        String[] strings = new String[31];
        int stringLen = 0;
        String na = "";
        int naLen = "".length();
        // Length of the first entry. Each later length is read from the character just after the
        // previous entry: with 9, the entry spans indexes 0 to 8, index 9 holds the next length,
        // and the next entry starts at 10.
        char padLen = '\t';
        int stringIndex = -1;
        outer:
        while (true) {
            // Reset on every pass through the outer loop, so every first-block entry is decoded
            // with 118. The inner loop switches to 105 for the second block.
            int key = 118;
            stringIndex++;
            String str = na.substring(stringIndex, Math.min(stringIndex + padLen, na.length()));

            int padStringIndex = -1;

            while (true) {
                char[] chars = str.toCharArray();
                int len = chars.length;
                for (int i = 0; i < len; i++) {
                    // Each character is XORed with the key combined with one of seven constants
                    // chosen by position mod 7, so positions 0, 7 and 14 share a mask.
                    switch (i % 7) {
                        case 0:
                            chars[i] ^= (char) (key ^ 0x5F);
                            break;
                        case 1:
                            chars[i] ^= (char) (key ^ 0x64);
                            break;
                        case 2:
                            chars[i] ^= (char) (key ^ 0x55);
                            break;
                        case 3:
                            chars[i] ^= (char) (key ^ 0x0F);
                            break;
                        case 4:
                            chars[i] ^= (char) (key ^ 0x1D);
                            break;
                        case 5:
                            chars[i] ^= (char) (key ^ 0x67);
                            break;
                        default:
                            chars[i] ^= (char) (key ^ 0x5C);
                            break;
                    }
                }
                // Interning lets equal strings share one instance; stringLen counts decoded
                // entries and points to the next free slot.
                strings[stringLen++] = new String(chars).intern();
                stringIndex += padLen;
                // While the block has data left, the character at the new index becomes the next
                // entry length. padStringIndex is -1 in the first block, which sends control back
                // to the outer loop, and 0 in the second, which stays in this inner loop.
                if (stringIndex < naLen) {
                    padLen = na.charAt(stringIndex);
                    if (padStringIndex != 0) {
                        continue outer;
                    }
                } else if (padStringIndex == 0) {
                    break outer;
                } else {
                    // first block done, continue with the second one
                    na = "";
                    naLen = "".length();
                    // The second block starts like the first: a first-entry length of 9 and an
                    // index of -1 that the increment below brings to 0.
                    padLen = '\t';
                    stringIndex = -1;
                }
                key = 105;
                stringIndex++;
                str = na.substring(stringIndex, Math.min(stringIndex + padLen, na.length()));
                padStringIndex = 0;
            }
        }

        // A fixed mapping from decode order to constant. Each string must be a valid dotted
        // identifier, or the Bouncy Castle constructor throws and class initialization fails.
        oid01 = new ASN1ObjectIdentifier(strings[6]);
        oid02 = new ASN1ObjectIdentifier(strings[22]);
        oid03 = new ASN1ObjectIdentifier(strings[5]);
        oid04 = new ASN1ObjectIdentifier(strings[30]);
        oid05 = new ASN1ObjectIdentifier(strings[24]);
        oid06 = new ASN1ObjectIdentifier(strings[0]);
        oid07 = new ASN1ObjectIdentifier(strings[19]);
        oid08 = new ASN1ObjectIdentifier(strings[14]);
        oid09 = new ASN1ObjectIdentifier(strings[13]);
        oid10 = new ASN1ObjectIdentifier(strings[20]);
        oid11 = new ASN1ObjectIdentifier(strings[1]);
        oid12 = new ASN1ObjectIdentifier(strings[25]);
        oid13 = new ASN1ObjectIdentifier(strings[9]);
        oid14 = new ASN1ObjectIdentifier(strings[4]);
        oid15 = new ASN1ObjectIdentifier(strings[17]);
        oid16 = new ASN1ObjectIdentifier(strings[10]);
        oid17 = new ASN1ObjectIdentifier(strings[26]);
        oid18 = new ASN1ObjectIdentifier(strings[16]);
        oid19 = new ASN1ObjectIdentifier(strings[27]);
        oid20 = new ASN1ObjectIdentifier(strings[3]);
        oid21 = new ASN1ObjectIdentifier(strings[11]);
        oid22 = new ASN1ObjectIdentifier(strings[8]);
        oid23 = new ASN1ObjectIdentifier(strings[28]);
        oid24 = new ASN1ObjectIdentifier(strings[7]);
        oid25 = new ASN1ObjectIdentifier(strings[2]);
        oid26 = new ASN1ObjectIdentifier(strings[21]);
        oid27 = new ASN1ObjectIdentifier(strings[15]);
        oid28 = new ASN1ObjectIdentifier(strings[12]);
        oid29 = new ASN1ObjectIdentifier(strings[23]);
        oid30 = new ASN1ObjectIdentifier(strings[18]);
        oid31 = new ASN1ObjectIdentifier(strings[29]);
    }

    private ObjectIdentifiers() {
    }

}
