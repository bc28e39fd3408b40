/*
 * Base for PGP actions that work on mail messages. It splits a message body, converted with
 * CHARSET, into a subject part and a body part at the first BODY_SEPARATOR. Both constants are set
 * once when the class loads and are shared by all subclasses.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.MailMessage;
import com.elrorio.util.StringTools;

public abstract class PGPEmailAction extends PGPAction {

    /**
     * Static initializers run in textual order, so CHARSET is set before the static block below;
     * both depend only on the static decodeStrings.
     */
    protected static final String CHARSET = decodeStrings(new String[]{""})[0];
    protected static final String BODY_SEPARATOR;

    static {
        final String[] strings = decodeStrings(new String[]{
            "",
        });
        BODY_SEPARATOR = strings[0];
    }

    /**
     * Passes the mail body through StringTools.decode with CHARSET, then splits the resulting
     * string with the overload below.
     */
    protected String[] splitMessageData(MailMessage mailMessage) throws Exception {
        return splitMessageData(StringTools.decode(mailMessage.getBody(), CHARSET));
    }

    /**
     * The first separator occurrence decides the split: "Hi" + BODY_SEPARATOR + "text" gives
     * {"Hi", "text"}. When the separator is missing or starts the string (index 0), subject is
     * null and body is the whole input, separator included.
     */
    protected String[] splitMessageData(String s) throws Exception {
        int endOfSubject = s.indexOf(BODY_SEPARATOR);
        String subject = endOfSubject > 0 ? s.substring(0, endOfSubject) : null;
        String body = endOfSubject > 0 ? s.substring(endOfSubject + BODY_SEPARATOR.length()) : s;
        return new String[]{subject, body};
    }

    /**
     * XORs characters with five masks cycled by index modulo 5 and interns each result; the output
     * keeps the input order.
     */
    private static String[] decodeStrings(String[] encodedStrings) {
        String[] decoded = new String[encodedStrings.length];
        for (int i = 0, encodedStringsLength = encodedStrings.length; i < encodedStringsLength; i++) {
            char[] chars = toChars(encodedStrings[i]);
            for (int j = 0, charsLength = chars.length; j < charsLength; j++) {
                int mask;
                switch (j % 5) {
                default:
                    mask = 0x15;
                    break;
                case 0:
                    mask = 11;
                    break;
                case 1:
                    mask = 51;
                    break;
                case 2:
                    mask = 121;
                    break;
                case 3:
                    mask = 63;
                    break;
                }

                chars[j] ^= mask;
                
            }
            decoded[i] = new String(chars).intern();
        }
        return decoded;
    }

    private static char[] toChars(String s) {
        final char[] chars = s.toCharArray();
        // A single-character string gets the index-4 mask here and the index-0 mask in the loop.
        if (chars.length == 1) {
            char c = chars[0];
            c = (char) (c ^ 0x15);
            chars[0] = c;
        }
        return chars ;
    }
}
