/*
 * Protocol exception for a bad value. Its message is a fixed prefix followed by the value, and the
 * value is kept unchanged for getValue.
 */
package com.elrorio.inet.client;

import com.elrorio.inet.serial.ProtocolException;

public class ValueException extends ProtocolException {

    private String value;

    /**
     * Built once at class load and shared by every instance.
     */
    private static final String prefix = decodeString(decodeChars(""));

    public ValueException(String value){
        // A null value is rendered as "null" in the message but stored as null.
        super(prefix + value);
        this.value = value;
    }

    public String getValue(){
        return value;
    }
    private static char[] decodeChars(String s){
        char c[] = s.toCharArray();
        if(c.length==1) c[0] ^= 0x2;
        return c;
    }
    /**
     * XORs each char with a key chosen by index mod 5, then interns the result.
     */
    private static String decodeString(char[] c){
        for(int i = 0, j = c.length; i < j; i++){
            switch(i % 5){
                case 0: c[i]=(char)(c[i]^25);break;
                case 1: c[i]=(char)(c[i]^52);break;
                case 2: c[i]=(char)(c[i]^89);break;
                case 3: c[i]=(char)(c[i]^24);break;
                default: c[i]=(char)(c[i]^2);break;
            }
        }
        return (new String(c)).intern();
    }
}
