/*
 * Base for PGP actions that handle mail messages. It decodes a whole message into text using
 * CHARSET, then splits that text at the first BODY_SEPARATOR into a leading signature part and the
 * remaining data.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.MailMessage;
import com.elrorio.util.StringTools;

public abstract class PGPEmailAction extends PGPAction {

    protected static final String BODY_SEPARATOR = decryptString(toXorChars(""));
    protected static final String CHARSET = decryptString(toXorChars(""));

    /**
     * Serialises the full message to bytes, decodes them as CHARSET and passes the text to the
     * String overload.
     */
    protected String[] splitMessageData(MailMessage message) throws Exception {
        String s = StringTools.decode(message.toBytes(), CHARSET);
        return splitMessageData(s);
    }

    /**
     * Returns a two-element array {signature, data}. Only a separator found after index 0 splits
     * the text, so "AB" + BODY_SEPARATOR + "CD" gives {"AB", "CD"}. A separator missing (-1) or at
     * index 0 gives {null, whole text}. Any later separators stay inside the data part.
     */
    protected String[] splitMessageData(String messageData) throws Exception {
        int mark = messageData.indexOf(BODY_SEPARATOR);
        String sig = (mark > 0) ? messageData.substring(0, mark) : null;
        String data = (mark > 0) ? messageData.substring(mark + BODY_SEPARATOR.length()) : messageData;
        return new String[] {sig, data };
    }

    // Undoes the XOR masking of the string constants.
    private static char[] toXorChars(String t) {
        char[] data = t.toCharArray();
        if (data.length == 1) data[0] ^= 9;
        return data;
    }

    /**
     * Per-class XOR decode over a five-entry cycle; it rewrites the array in place and interns the
     * result.
     */
    private static String decryptString(char[] data) {
        int ofs = 0;
        for (int i = 0, len = data.length; len > i; i++) {
            int c;
            switch ((i) % 5) {
                case 0: c = '<'; break;
                case 1: c = 'O'; break;
                case 2: c = 's'; break;
                case 3: c = '\u001f'; break;
                default: c = 9; break;
            }
            data[ofs++] = (char)(data[i] ^ c);
        }
        return new String(data).intern();
    }
}
