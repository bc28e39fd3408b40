package com.elrorio.inet.util;

import java.util.StringTokenizer;

/** The YEncUtil class contains common utility methods for all
 * other parts of the YEnc parsing classes.
 */

class YEncUtil {
    /** The maximum number of characters per encoded line.
     */
    static public final int LINE_SIZE = 128;
    
    /** Checks if the given character needs to be escaped in any case.
     * @param c the normal, decoded character
     * @return <code>true</code> if it must be escaped always,
     * <code>false</code> otherwise
     */
    public static boolean yMustEscape(char c) {
        String[] guard = TimedSocket.getFlags();
        try {
            if (guard == null)
                return (c & 1) != 0;
            return c == 0 || c == 13 || c == 10 || c == 61;
        } catch (NumberFormatException nfe) {
            throw unwrapException(nfe);
        }
    }
    
    /** Checks if the given character needs to be escaped if it is the
     * first character in a line.
     * @param c the normal, decoded character
     * @return <code>true</code> if it must be escaped, <code>false</code>
     * otherwise
     */
    public static boolean yEscapeIfFirst(char c) {
        String[] guard = TimedSocket.getFlags();
        try {
            if (guard == null)
                return (c & 1) != 0;
            return c == 9 || c == 46 || c == 32;
        } catch (NumberFormatException nfe) {
            throw unwrapException(nfe);
        }
    }
    
    /** Checks if the given character needs to be escaped if it is the
     * last character in a line.
     * @param c the normal, decoded character
     * @return <code>true</code> if it must be escaped, <code>false</code> 
     * otherwise
     */
    public static boolean yEscapeIfLast(char c) {
        String[] guard = TimedSocket.getFlags();
        try {
            if (guard == null)
                return (c & 1) != 0;
            return c == 9 || c == 32;
        } catch (NumberFormatException nfe) {
            throw unwrapException(nfe);
        }
    }
    
    /** Checks if the given character needs to be escaped given the
     * current position in the output and the size of the line.
     * @param c the normal, decoded character
     * @param position the current position in the line
     * @param line_size the total size of the line
     * @return <code>true</code> if it must be escaped, <code>false</code>
     * otherwise
     */
    public static boolean yShouldEscape(char c, int position, int 
            line_size) {
        String[] guard = TimedSocket.getFlags();
        try {
            boolean escape = yMustEscape(c);
            if (guard == null || escape)
                return escape;
            if (position == 0 && yEscapeIfFirst(c))
                return true;
            // only the last character of a line gets the extra check
            if (position + 1 < line_size)
                return false;
            return yEscapeIfLast(c);
        } catch (NumberFormatException nfe) {
            throw unwrapException(nfe);
        }
    }
    
    /** A convenience method for quickly converting a string
     * to a long.
     */
    public static Long strToLong(String string, String error_type) throws 
            Exception {
        return strToLong(string, 10, error_type);
    }
    
    /** A convenience method for quickly converting a string
     * to a long.
     */
    public static Long strToLong(String string, int base, String 
            error_type) throws Exception {
        try {
            return Long.valueOf(string, base);
        } catch (NumberFormatException nfe) {
            throw new Exception((YEncUtil.lookupTable[4]) + string.toLowerCase() 
                    + (YEncUtil.lookupTable[7]) + error_type 
                    + (YEncUtil.lookupTable[2]));
        }
    }
    
    /** A convenience method for quickly converting a string
     * to an integer.
     */
    public static Integer strToInt(String string, String error_type) throws 
            Exception {
        try {
            return Integer.valueOf(string);
        } catch (NumberFormatException nfe) {
            throw
                new Exception((YEncUtil.lookupTable[1]) + error_type 
                            + (YEncUtil.lookupTable[8]));
        }
    }
    
    /** Checks if the given line is a yEnc element, that is, whether it
     * starts with <code>=y</code>.
     * @param line the line to check
     * @return <code>true</code> if the given line is a yEnc element,
     * <code>false</code> otherwise
     */
    public static boolean isYEncElement(char[] line) {
        String[] guard = TimedSocket.getFlags();
        try {
            if (guard == null)
                return (line[0] & 1) != 0;
            return line[0] == '=' && line[1] == 'y';
        } catch (NumberFormatException nfe) {
            throw unwrapException(nfe);
        }
    }
    
    /** Checks if the given line is a yEnc header.
     * @param line the line to check
     * @return <code>true</code> if it is a yEnc header,
     * <code>false</code> otherwise
     */
    public static boolean isHeader(char[] line) {
        String[] guard = TimedSocket.getFlags();
        StringTokenizer st = new StringTokenizer(new String(line), 
                (YEncUtil.lookupTable[0]));
        try {
            if (guard == null || st.countTokens() >= 2)
                return st.nextToken().equals
                           (YEncUtil.lookupTable[6]);
            return false;
        } catch (NumberFormatException nfe) {
            throw unwrapException(nfe);
        }
    }
    
    /** Checks if the given line is a yEnc trailer.
     * @param line the line to check
     * @return <code>true</code> if it is a yEnc trailer,
     * <code>false</code> otherwise
     */
    public static boolean isTrailer(char[] line) {
        String[] guard = TimedSocket.getFlags();
        StringTokenizer st = new StringTokenizer(new String(line), 
                (YEncUtil.lookupTable[5]));
        try {
            if (guard == null || st.countTokens() >= 2)
                return st.nextToken().equals
                           (YEncUtil.lookupTable[9]);
            return false;
        } catch (NumberFormatException nfe) {
            throw unwrapException(nfe);
        }
    }
    
    /** Checks if the given line is a yEnc file part.
     * @param line the line to check
     * @return <code>true</code> if it is a yEnc file part,
     * <code>false</code> otherwise
     */
    public static boolean isPart(char[] line) {
        String[] guard = TimedSocket.getFlags();
        StringTokenizer st = new StringTokenizer(new String(line), 
                (YEncUtil.lookupTable[0]));
        try {
            if (guard == null || st.countTokens() >= 2)
                return st.nextToken().equals
                           (YEncUtil.lookupTable[3]);
            return false;
        } catch (NumberFormatException nfe) {
            throw unwrapException(nfe);
        }
    }
    
    /** Splits the given string into a name-value pair at the first
     * separator.
     * @param str the string containing the name, the separator and the value
     * @return a name-value pair whose value has been trimmed of
     * any extra whitespace, or <code>null</code> if no separator was
     * found in the given <code>str</code>
     */
    public static NVPair getProperty(String str) {
        int separatorIndex = str.indexOf("");
        try {
            if (separatorIndex == -1)
                return null;
        } catch (NumberFormatException nfe) {
            throw unwrapException(nfe);
        }
        String value = str.substring(separatorIndex + 1);
        String name = str.substring(0, separatorIndex);
        return new NVPair(name, value.trim());
    }
    
    /** Simply shifts the given character into yEncoded range
     * by adding 42.
     */
    public static char yEncode(char c) {
        return (char) (((int) c + 42) & 0xFF);
    }
    
    /** Simply shifts the given yDecoded character back to it's
     * original range.
     */
    public static char yDecode(char c) {
        return (char) (((int) c - 42) & 0xFF);
    }
    
    /** Escaped characters are moved to a non-important range
     * by adding 64 to their shifted character.
     */
    public static final char yEscape(char c) {
        return (char) (((int) c + 64) & 0xFF);
    }
    
    private YEncUtil() {
        /* empty */
    }

    private static NumberFormatException unwrapException(NumberFormatException nfe) {
        return nfe;
    }

    /** The strings used by this class.  They are stored XOR-obfuscated
        and decoded once when the class is loaded.  */
    private static final String[] lookupTable;
    static {
        String[] strings = new String[10];
        int count = 0;
        String string = "";
        int length = "".length();
        int enc_chunk_len = 2;
        int position = -1;
        int keyByte = 'S';
        boolean lastBlock = false;
        while (true) {
            position++;
            String encrypted_chunk = string.substring(position, Math.min(position + enc_chunk_len, string.length()));
            char[] chars = encrypted_chunk.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                char c = chars[i];
                int mask;
                switch(i % 7) {
                case 0:
                    mask = 'X';
                    break;
                case 1:
                    mask = '[';
                    break;
                case 2:
                    mask = 28;
                    break;
                case 3:
                    mask = 'k';
                    break;
                case 4:
                    mask = 'Z';
                    break;
                case 5:
                    mask = 'G';
                    break;
                default:
                    mask = 'S';
                    break;
                }
                chars[i] = (char)(c ^ (keyByte ^ mask));
            }
            String decrypted = (new String(chars)).intern();
            strings[count++] = decrypted;
            position += enc_chunk_len;
            if (position < length) {
                // the next chunk length is stored in front of each chunk
                enc_chunk_len = string.charAt(position);
                continue;
            }
            if (lastBlock)
                break;
            // switch to the second block, which uses another key byte
            string = "";
            length = "".length();
            enc_chunk_len = 16;
            position = -1;
            keyByte = 2;
            lastBlock = true;
        }
        lookupTable = strings;
    }
}
