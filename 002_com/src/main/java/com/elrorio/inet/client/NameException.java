/*
 * Protocol exception for an invalid parameter name. Its message places the name between two fixed
 * strings, and the name is kept for getName. A null name appears as "null" in the message, from
 * string concatenation.
 */
package com.elrorio.inet.client;

import com.elrorio.inet.serial.ProtocolException;

/**
 * Indicates that a parameter name was invalid.
 *
 */
public class NameException extends ProtocolException {

    private String name;

    /**
     * Both parts are built once at class load; strings[0] goes before the name and strings[1]
     * after it.
     */
    private static final String[] strings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    public NameException(String name){
        super(strings[0]+name+strings[1]);
        this.name = name;
    }

    /**
     * Returns the invalid name.
     *
     * @return the invalid name
     */
    public String getName() {
        return name;
    }

    private static char[] decodeChars(String s){
        char c[] = s.toCharArray();
        if(c.length==1) c[0] ^= 0x53;
        return c;
    }
    /**
     * XORs each char with a key chosen by index mod 5, then interns the result.
     */
    private static String decodeString(char[] c){
        for(int i = 0, j = c.length; i < j; i++){
            switch(i % 5){
                case 0: c[i]=(char)(c[i]^98);break;
                case 1: c[i]=(char)(c[i]^47);break;
                case 2: c[i]=(char)(c[i]^68);break;
                case 3: c[i]=(char)(c[i]^91);break;
                default: c[i]=(char)(c[i]^83);break;
            }
        }
        return (new String(c)).intern();
    }
}
