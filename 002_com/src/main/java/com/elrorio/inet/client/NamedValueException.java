package com.elrorio.inet.client;

import com.elrorio.inet.serial.ProtocolException;

/**
 * Indicates that a named value was wrong.
 *
 */
public class NamedValueException extends ProtocolException {

    private String name;
    private String value;

    private static final String[] strings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    public NamedValueException(String name, String value) {
        super(strings[0]+name+strings[1]+value);
        this.name = name;
        this.value = value;
    }

    /**
     * Returns the name of the item with the wrong value.
     *
     * @return the name of the item
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the wrong value.
     *
     * @return the wrong value
     */
    public String getValue() {
        return value;
    }

    private static char[] decodeChars(String s){
        char c[] = s.toCharArray();
        if(c.length==1) c[0] ^= 0x59;
        return c;
    }
    private static String decodeString(char[] c){
        for(int i = 0, j = c.length; i < j; i++){
            switch(i % 5){
                case 0: c[i]=(char)(c[i]^74);break;
                case 1: c[i]=(char)(c[i]^116);break;
                case 2: c[i]=(char)(c[i]^36);break;
                case 3: c[i]=(char)(c[i]^35);break;
                default: c[i]=(char)(c[i]^89);break;
            }
        }
        return (new String(c)).intern();
    }
}
