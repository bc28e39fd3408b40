package com.elrorio.inet.mft.authentication;

import javax.naming.Context;
import javax.naming.NamingEnumeration;

/**
 * Utility class for escaping arbitrary strings according to LDAP
 * escaping rules for string attribute values and distinguished names.
 */
public final class LdapEscape {

    private static final String escapeTokens[] = {
        decryptChars(prepareChars("")), decryptChars(prepareChars("")), decryptChars(prepareChars("")), decryptChars(prepareChars("")), decryptChars(prepareChars("")), decryptChars(prepareChars("")), decryptChars(prepareChars("")), decryptChars(prepareChars("")), decryptChars(prepareChars("")), decryptChars(prepareChars("")),
        decryptChars(prepareChars("")), decryptChars(prepareChars(""))
    };

    /**
     * Escapes the special characters in a <code>String</code>
     * for use as a distinguished name
     *
     * @param dn The unescaped string
     *
     * @return String containing properly escaped string
     */
    public static String escapeDn(String dn) {
        StringBuffer buffer = new StringBuffer();

        //check for leading space/# and escape if set
        if (dn.length() > 0)
            if (dn.charAt(0) == ' ' || dn.charAt(0) == '#')
                buffer.append('\\');

        for (int i = 0; i < dn.length(); i++) {
            char cc = dn.charAt(i);
            switch (cc) {
                case 92: // '\' (Back slash)
                    buffer.append(escapeTokens[1]);
                    break;

                case 34: // '"' (Quotation mark)
                    buffer.append(escapeTokens[4]);
                    break;

                case 44: // ',' (Comma)
                    buffer.append(escapeTokens[6]);
                    break;

                case 43: // '+'	(Plus sign)
                    buffer.append(escapeTokens[5]);
                    break;

                case 60: // '<' (Less than sign)
                    buffer.append(escapeTokens[3]);
                    break;

                case 62: // '>' (Greater than sign)
                    buffer.append(escapeTokens[2]);
                    break;

                case 59: // ';' (Semicolon)
                    buffer.append(escapeTokens[0]);
                    break;

                default:
                    buffer.append(cc);
                    break;
            }
        }

        //check for trailing space and escape if set
        if (dn.length() > 1)
            if (dn.charAt(dn.length() - 1) == ' ')
                buffer.insert(buffer.length() - 1, '\\');

        return buffer.toString();
    }

    /**
     * Escapes the special characters in a <code>String</code>
     * for use as a filter attribute value
     *
     * @param filter The unescaped string
     *
     * @return String containing properly escaped string
     */
    public static String escapeFilter(String filter) {
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < filter.length(); i++) {
            char cc = filter.charAt(i);
            switch (cc) {
                case 92: // '\' (Back slash)
                    buffer.append(escapeTokens[8]);
                    break;

                case 42: // '*' (Asterisk)
                    buffer.append(escapeTokens[9]);
                    break;

                case 40: // '('
                    buffer.append(escapeTokens[7]);
                    break;

                case 41: // ')'
                    buffer.append(escapeTokens[11]);
                    break;

                case 0: // '\0' (Nul Byte)
                    buffer.append(escapeTokens[10]);
                    break;

                default:
                    buffer.append(cc);
                    break;
            }
        }

        return buffer.toString();
    }

    /**
     * Closes the specified <code>Context</code> and discards any
     * exceptions thrown during close process
     *
     * @param context Any instantiated LDAP context
     */
    public static void closeContext(Context context) {
        if (context == null) {
            return;
        }

        try {
            context.close();
        } catch (Throwable ignore) {
        }
    }

    /**
     * Closes the specified <code>NamingEnumeration</code> and discards
     * any exceptions thrown during close process
     *
     * @param enumeration Any instantiated <code>NamingEnumeration</code>
     */
    public static void closeEnumeration(NamingEnumeration enumeration) {
        if (enumeration == null) {
            return;
        }

        try {
            enumeration.close();
        } catch (Throwable ignore) {
        }
    }

    private LdapEscape() {
    }

    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();

        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 15);

        return chars;
    }

    private static String decryptChars(char[] chars) {
        int i = 0;
        for (int length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 'o');
                    break;

                case 1:
                    chars[i] = (char) (chars[i] ^ 18);
                    break;

                case 2:
                    chars[i] = (char) (chars[i] ^ 'x');
                    break;

                case 3:
                    chars[i] = (char) (chars[i] ^ 'a');
                    break;

                default:
                    chars[i] = (char) (chars[i] ^ 15);
                    break;
            }
        }

        return new String(chars).intern();
    }
}
