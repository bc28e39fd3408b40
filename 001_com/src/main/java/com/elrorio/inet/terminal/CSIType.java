/*
 * Recognizes and parses control sequences held in a StringBuffer as a two-character introducer,
 * optional parameters and a final letter. isComplete checks for the final letter. getParameters
 * extracts the numbers between introducer and final letter, split on the configured delimiter.
 * getCanonicalForm reduces the sequence to introducer plus final letter. One shared instance holds
 * the delimiter, so setParameterDelim affects every caller.
 */
package com.elrorio.inet.terminal;

import java.util.StringTokenizer;

public class CSIType implements SequenceType {

    private static final String EMPTY = "";

    /**
     * Characters that split the parameter text; setParameterDelim changes it for every user of the
     * shared instance.
     */
    private String parameterDelim;

    private static final CSIType INSTANCE = new CSIType();

    public static CSIType getInstance() {
        return INSTANCE;
    }

    private CSIType() {
        this.parameterDelim = EMPTY;
    }

    public boolean isComplete(StringBuffer sb) {
        // An empty buffer throws StringIndexOutOfBoundsException here.
        char lastChar = sb.charAt(sb.length() - 1);
        return Character.isLetter(lastChar);
    }

    public int[] getParameters(StringBuffer sb) {
        boolean disabled = Terminal.disabled;

        this.validate(sb);

        // Strips the two introducer characters and the final letter. For example, ESC[12;5m with
        // delimiter ';' leaves "12;5", which yields {12, 5}.
        String signature = sb.substring(2, sb.length() - 1);

        if (signature.length() == 0) {
            return new int[0];
        }

        // Drop a leading non-digit character.
        if (!Character.isDigit(signature.charAt(0))) {
            // For example, a '?' in ESC[?25h is dropped, leaving "25".
            signature = signature.substring(1, signature.length());
        }

        StringTokenizer tokenizer = new StringTokenizer(signature, this.parameterDelim);
        int count = tokenizer.countTokens();

        int[] result;

        // A non-numeric token makes Integer.parseInt throw NumberFormatException.
        if (!disabled && count == 0) {
            result = new int[]{Integer.parseInt(signature)};

            return result;
        } else {
            result = new int[count];
            int index = 0;

            while (tokenizer.hasMoreTokens()) {
                if (disabled) {
                    return result;
                }
                result[index++] = Integer.parseInt(tokenizer.nextToken());
            }

            return result;
        }
    }

    public String getCanonicalForm(StringBuffer sb) {
        this.validate(sb);

        // For example, ESC[12;5m becomes ESC[m, so sequences that differ only in their parameters
        // share one canonical form.
        String head = sb.substring(0, 2);
        String signature = String.valueOf(sb.charAt(sb.length() - 1));

        return head + signature;
    }

    public void setParameterDelim(String delim) {
        // A null delimiter is rejected up front rather than stored.
        if (delim == null) {
            throw new NullPointerException();
        } else {
            this.parameterDelim = delim;
        }
    }

    private void validate(StringBuffer sb) {
        // A buffer too short to hold both introducer characters and a final letter is rejected
        // with IllegalArgumentException.
        if (sb.length() < 3) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

    private static String errorMessage;

    // Decodes the error message.
    static {
        // The message is made by XORing each character with a key chosen by its index modulo 5 and
        // interning the result.
        char[] chars = "".toCharArray();
        int length = chars.length;
        char[] buffer = chars;

        for (int i = 0; length > i; ++i) {
            char[] target = buffer;
            int index = i;
            char c = buffer[i];
            short key;
            switch (i % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 104;
                    break;
            }

            target[index] = (char) (c ^ key);
        }

        errorMessage = (new String(buffer)).intern();
    }
}
