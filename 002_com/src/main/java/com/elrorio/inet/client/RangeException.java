package com.elrorio.inet.client;

import com.elrorio.inet.serial.ProtocolException;

/**
 * Indicates that some integer value was out of range.
 */
public class RangeException extends ProtocolException {

    private final int offset;
    private final int length;

    private static final String[] strings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    /**
     * Creates a RangeException with default message.
     *
     * @param offset
     *            offset of the out-of-range value
     * @param length
     *            length of the out-of-range value
     */
    public RangeException(int offset, int length) {
        super(strings[0]+offset+strings[1]+length);
        this.offset = offset;
        this.length = length;
    }

    /**
     * Creates a RangeException.
     *
     * @param message
     *            exception message
     * @param offset
     *            offset of the out-of-range value
     * @param length
     *            length of the out-of-range value
     */
    public RangeException(String message, int offset, int length) {
        super(message);
        this.offset = offset;
        this.length = length;
    }

    /**
     * Returns the offset of the out-of-range value.
     *
     * @return the offset of the out-of-range value
     */
    public int getOffset() {
        return offset;
    }

    /**
     * Returns the length of the out-of-range value.
     *
     * @return the length of the out-of-range value
     */
    public int getLength() {
        return length;
    }

    private static char[] decodeChars(String s){
        char c[] = s.toCharArray();
        if(c.length==1) c[0] ^= 0x22;
        return c;
    }
    private static String decodeString(char[] c){
        for(int i = 0, j = c.length; i < j; i++){
            switch(i % 5){
                case 0: c[i]=(char)(c[i]^57);break;
                case 1: c[i]=(char)(c[i]^64);break;
                case 2: c[i]=(char)(c[i]^102);break;
                case 3: c[i]=(char)(c[i]^36);break;
                default: c[i]=(char)(c[i]^34);break;
            }
        }
        return (new String(c)).intern();
    }
}
