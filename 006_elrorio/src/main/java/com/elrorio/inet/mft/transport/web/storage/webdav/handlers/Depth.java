package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.util.Assert;

public class Depth {

    public static final Depth ZERO = new Depth("");
    public static final Depth ONE = new Depth("");
    public static final Depth INFINITY = new Depth(decodeXor(toXorChars("")));
    
    private final String value;
    private static final String messagePrefix = decodeXor(toXorChars(""));
    
    
    public static Depth valueOf(String s) {
        Depth result = INFINITY;

        if(s != null && !INFINITY.value.equalsIgnoreCase(s)) {

            try {
                result = new Depth(Integer.parseInt(s));
                
            } catch(NumberFormatException e) {
                // not a number: treated as infinite depth
            }
        }
        
        return result;
    }

    
    public Depth(int value) {
        Assert.greaterOrEqual(value, 0L, messagePrefix + value);
        this.value = String.valueOf(value);
    }

    public int getValue() {
        return (this == INFINITY)?-1:(Integer.parseInt(value));
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object obj) {
        if(this == obj) return true;
        if(obj==null || getClass() != obj.getClass()) return false;
        
        Depth depth = (Depth) obj;

        return value.equals(depth.value);
    }

    public int hashCode() {
        return value.hashCode();
    }
    
    
    private Depth(String value) {
        Assert.isValidString(value);
        this.value = value;
    }
    
    private static char[] toXorChars(String s) {
        char[] result = s.toCharArray();
        
        if(result.length == 1)
            result[0] ^= 0X20;
        
        return result;
    }
    
    private static String decodeXor(char[] result) {
        for(int i=0, len=result.length, n=5; i < len; i++) { 
            int k = 0;  
            switch(i%n) {
                case 0: k = 'n'; break;
                case 1: k = '\u0004'; break;
                case 2: k = ' '; break;
                case 3: k = 'c'; break;
                default: k = ' ';
            }
                    
            result[i] ^= (char) k;
        }
    
        return new String(result).intern();
    }
}
