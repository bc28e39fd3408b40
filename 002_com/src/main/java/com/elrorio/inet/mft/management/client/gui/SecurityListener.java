/*
 * Holds twelve public String constants, each computed once during class initialization by the two
 * decoding steps below. The private constructor keeps the class from being instantiated.
 */
package com.elrorio.inet.mft.management.client.gui;

public class SecurityListener {

    public static final String keyA = decodeString(decodeChars(""));
    public static final String keyB = decodeString(decodeChars(""));
    public static final String keyC = decodeString(decodeChars(""));
    public static final String keyD = decodeString(decodeChars(""));
    public static final String keyE = decodeString(decodeChars(""));
    public static final String keyF = decodeString(decodeChars(""));
    public static final String keyG = decodeString(decodeChars(""));
    public static final String keyH = decodeString(decodeChars(""));
    public static final String keyI = decodeString(decodeChars(""));
    public static final String keyJ = decodeString(decodeChars(""));
    public static final String keyK = decodeString(decodeChars(""));
    public static final String keyL = decodeString(decodeChars(""));

    private SecurityListener() {
    }

    // First step of decoding a string constant: single characters get an extra XOR
    private static char[] decodeChars(String name) {
        char[] chars = name.toCharArray();

        if (chars.length == 1) {

            chars[0] ^= 22;
        }

        return chars;
    }

    // Second step: XOR each character with a repeating five-value key
    private static String decodeString(char[] key) {
        char[] array = key;
        int arrayLength = array.length;

        for (int index = 0; arrayLength > index; ++index) {

            char c = array[index];
            int keyValue;

            // Each character's key is chosen by index % 5; for example, index 6 uses the case-1
            // value, 96.
            switch (index % 5) {
                case 0: {
                    keyValue = 66;
                    break;
                }

                case 1: {
                    keyValue = 96;
                    break;
                }

                case 2: {
                    keyValue = 9;
                    break;
                }

                case 3: {
                    keyValue = 95;
                    break;
                }

                default: {
                    keyValue = 22;
                }
            }

            array[index] = (char) (c ^ keyValue);
        }

        // The array is changed in place, and the result is interned, so equal constants share one
        // instance.
        return new String(key).intern();
    }
}
