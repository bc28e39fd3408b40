/*
 * EditorFactory implements EditorProvider and picks a ValueEditor for a value type and the type of
 * its possible values, using identity checks against primitive classes and against four classes it
 * loads by name. Each editor is created with a null argument, and types that match neither check
 * fall back to an ObjectEditor.
 */
package com.elrorio.inet.mft.management.client.gui;

public class EditorFactory
        implements EditorProvider {

    /**
     * classRef1 to classRef4 cache the four classes that isSupportedBoxType loads by name; each
     * stays null until its first lookup.
     */
    static Class classRef1;
    static Class classRef2;
    static Class classRef3;
    static Class classRef4;
    private static final String[] messages;

    public ValueEditor createEditor(Class type, Class possibleValuesType) {
        // Only the primitive boolean.class matches here; Boolean.class does not match and falls
        // through to the later checks.
        if (type == boolean.class) {
            return new BooleanRadioPanel(null);
        }

        // Both parts must hold: for example, int.class with a null possibleValuesType fails
        // isSupportedBoxType and ends at ObjectEditor.
        if (isIntegralType(type) && isSupportedBoxType(possibleValuesType)) {
            return new NumberEditor(null);
        }

        if (isIntegralType(type) && isSupportedBoxType(possibleValuesType)) {
            throw new IllegalArgumentException(new StringBuffer().append(messages[4]).append(type).toString());
        }
        // Types not matched above, including every non-integral, non-boolean type, get an
        // ObjectEditor.
        return new ObjectEditor(null);
    }

    private boolean isIntegralType(Class t) {
        return ((t == byte.class) || (t == short.class) || (t == int.class) || (t == long.class));
    }

    private boolean isSupportedBoxType(Class boxType) {
        // Uses == on Class objects, so only the exact loaded classes match and subclasses do not;
        // the four entries are read in the order 0, 3, 1, 2.
        return ((boxType == (classRef1 == null ? (classRef1 = loadClass(messages[0])) : classRef1)) || (boxType == (classRef2 == null ? (classRef2 = loadClass(messages[3])) : classRef2)) ||
                (boxType == (classRef3 == null ? (classRef3 = loadClass(messages[1])) : classRef3)) || (boxType == (classRef4 == null ? (classRef4 = loadClass(messages[2])) : classRef4)));
    }

    static Class loadClass(String n) {
        try {
            return Class.forName(n);
        } catch (ClassNotFoundException cnfe) {
            // Turns the checked ClassNotFoundException into an unchecked error and keeps it as the
            // cause, so callers need no throws clause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }
    // XOR decoding of the string constants

    private static String xorDecode(char[] s) {
        // Each char is XORed with one of five key chars chosen by i % 5, so the key repeats every
        // five positions, and the result is interned.
        char[] result = new char[s.length];

        for(int i = 0; i < s.length; i++) {
            int key;

            switch(i % 5) {
                case 0:
                    key = '\u0016';
                    break;
                case 1:
                    key = 'm';
                    break;
                case 2:
                    key = 'r';
                    break;
                case 3:
                    key = 'f';
                    break;
                default:
                    key = '\f';
            }

            result[i] = (char)(s[i] ^ key);
        }

        return new String(result).intern();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= '\f';
        }
        return chars;
    }

    static {
        messages = new String[]{
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
        };
    }
}
