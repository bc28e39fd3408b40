package com.elrorio.util;

import java.text.DecimalFormat;

public class SizeFormatter {
    /**
     * Two DecimalFormat patterns set by the static initializer: slot 0 is used when the unit
     * factor is 1, slot 1 otherwise.
     */
    private static final String[] strings;

    public static String format2(double size) {
        SizeUnit unit = SizeUnit.valueOf(size);
        // A unit factor of exactly 1 selects the first pattern, and any other factor the second.
        String pattern = (unit.factor == 1L) ? strings[0] : strings[1];
        DecimalFormat formatter = new DecimalFormat(pattern + " " + unit.unit);
        // Dividing by the factor prints the number in the chosen unit, followed by a space and the
        // unit text.
        return formatter.format(size / unit.factor);
    }

    /**
     * Same scaling as format2, but the caller supplies the pattern; DecimalFormat throws if the
     * pattern is invalid.
     */
    public static String formatWithPattern(double size, String pattern) {
        SizeUnit unit = SizeUnit.valueOf(size);
        DecimalFormat formatter = new DecimalFormat(pattern + " " + unit.unit);
        return formatter.format(size / unit.factor);
    }

    private SizeFormatter() {}
    
    
    static {
        String[] temp = new String[2];
        
        
        short n = 0;
        String s = "";
        
        int m = -1;

        decode:
        while (true) {
            int j = m;

            char[] as = s.toCharArray();
            
            int k = as.length;
            
            char[] ca = as;
                        
            // Each character is XORed with one of five masks, chosen by its position modulo five.
            for (int l = 0; k > l; l++) {
                char c = ca[l];
                int mask;

                switch (l % 5) {
                case 0: 
                    mask = 63;

                    break;
                case 1: 
                    mask = 71;

                    break;
                case 2: 
                    mask = 42;

                    break;
                case 3: 
                    mask = 5;

                    break;
                default: 
                    mask = 127;
                }

                c = (char)(c ^ mask);
                ca[l] = c;
            } 

            String str = (new String(ca)).intern();

            // Since m starts at -1, the first pass stores slot 0 and sets m to 0; the second pass
            // stores slot 1 and exits.
            switch (j) {
            case 0: 
                temp[n] = str;

                break decode;
            default: 
                temp[n] = str;

                n = 1;
                s = "";
                m = 0;
            }
        } 

        strings = temp;
    }
}
