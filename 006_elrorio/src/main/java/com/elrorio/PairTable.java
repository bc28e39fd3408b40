/*
 * Builds a Hashtable from a flat array of alternating keys and values, then exposes it through
 * getTable or prints it with printPairs. The constructor collects keys from even indices and
 * values from odd indices into two Vectors, and key k is paired with value k. Blank keys and keys
 * with no value are left out.
 */
package com.elrorio;

import com.elrorio.util.event.Event;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PairTable {
    private Hashtable table;
    private static final String footer = decryptToString(stringToChars(""));

    public PairTable(String[] keyValuePairs) {
        boolean verbose = ConfigException.verbose;
        table = new Hashtable();
        Vector addedKeys = new Vector();
        Vector vector2 = new Vector();
        if (keyValuePairs != null) {
            int index = 0;
            do {
                if (index >= keyValuePairs.length) {
                    break;
                }
                if (index % 2 == 0) {
                    addedKeys.addElement(keyValuePairs[index]);
                    if (verbose) {
                        Event.toggled = (Event.toggled ? false : true);
                        vector2.addElement(keyValuePairs[index]);
                    }
                } else {
                    vector2.addElement(keyValuePairs[index]);
                }
                index++;
            } while (!verbose);
        }
        // Example: {"a","1"," ","2","b"} gives {a=1}, because " " is blank and elementAt throws
        // for "b", which the catch skips. A null value makes put throw and is skipped the same
        // way, but a null key fails in trim, outside the try. A repeated key keeps its last value.
        for (int index = 0; index < addedKeys.size(); index++) {
            String key = (String) addedKeys.elementAt(index);
            if (key.trim().length() > 0) {
                try {
                    table.put(key, vector2.elementAt(index));
                } catch (Exception e) {
                }
            }
            if (verbose) {
                break;
            }
        }
    }

    /**
     * Returns the table field itself, so the caller's changes affect this instance.
     */
    public Hashtable getTable() {
        return table;
    }

    /**
     * Builds a table from the pairs and prints one line per entry, the key followed by its value,
     * in Hashtable enumeration order, which follows no key order. The footer comes last.
     */
    public static void printPairs(String[] keyValuePairs) {
        boolean verbose = ConfigException.verbose;
        Hashtable table = new PairTable(keyValuePairs).getTable();
        Enumeration tableKeys = table.keys();
        while (tableKeys.hasMoreElements()) {
            String key = (String) tableKeys.nextElement();
            String value = (String) table.get(key);
            System.out.println(new StringBuffer().append(key).append("").append(value).toString());
            if (verbose) {
                break;
            }
        }
        System.out.println(footer);
        if (Event.toggled) {
            ConfigException.verbose = (verbose ? false : true);
        }
    }

    /**
     * One-character input gets an extra XOR with the index-4 key; other input is returned
     * unchanged.
     */
    private static char[] stringToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ '\037');

        return chars;
    }

    /**
     * XORs each char with one of five keys chosen by index modulo 5 and interns the result.
     */
    private static String decryptToString(char[] chars) {
        int i = 0;
        for (int n = chars.length; i < n; i++) {
            char c = chars[i];
            int f = 0;

            switch (i % 5) {
                case 0:
                    f = 't';

                    break;
                case 1:
                    f = '_';

                    break;
                case 2:
                    f = 'a';

                    break;
                case 3:
                    f = 'm';

                    break;
                default:
                    f = '\037';
            }

            c = (char) (c ^ f);
            chars[i] = c;
        }


        return new String(chars).intern();
    }
}
