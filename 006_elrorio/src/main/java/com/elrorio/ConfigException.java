/*
 * Checked exception whose message is a fixed prefix plus the caller's detail, with the bare detail
 * kept for getDetail; the prefix is computed once at class load by the private helpers at the
 * bottom.
 */
package com.elrorio;

public class ConfigException extends Exception {
    private String detail;

    public static boolean verbose;

    private static final String prefix = decodeString(decodeChars(""));

    public ConfigException(String detail) {
        super(prefix + detail);
        // Stored without the prefix so callers can read the detail text alone.
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }



    private static char[] decodeChars(String encoded)   {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x21);
        }
        return chars; 
    }   


    /**
     * XORs each char in place with a mask that repeats every five positions, then interns the
     * result.
     */
    private static String decodeString(char[] obfuscatedValue)  {
        int len = obfuscatedValue.length;
        for (int i = 0; i < len; i++) {
            obfuscatedValue[i] = (char) ((int) obfuscatedValue[i] ^ getMask(i));    
        }   
        return new String(obfuscatedValue).intern();            
    }   

    private static int getMask(int i)  {
        switch (i % 5) {
        case 0: 
            return 0x17;
        case 1:
            return 0x21;
        case 2:
            return 0x04;
        case 3:
            return 0x21;
        }
        return 0x21;
    }
}
