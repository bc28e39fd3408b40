/*
 * Holds an owning message, a priority and an optional text value, and reports whether the value
 * contains each of five fixed tokens. The constructor lowercases the value once, so each check is
 * a plain substring search.
 */
package com.elrorio.inet.imap;

import com.elrorio.inet.MailMessage;

import java.io.Serializable;

public class ImapMessage implements Serializable {

    private MailMessage owner;
    private String value = null;
    private int priority;
    private static final String[] strings = new String[] {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    public ImapMessage(MailMessage owner, int base, String value) {
        this.owner = owner;
        priority = base;
        // A null value stays null, and every token check then returns false.
        if (value != null)
            this.value = value.toLowerCase();
    }

    public boolean hasFirstToken() {
        return containsToken(strings[2]);
    }

    public boolean hasSecondToken() {
        return containsToken(strings[4]);
    }

    public boolean hasThirdToken() {
        return containsToken(strings[0]);
    }

    public boolean hasFourthToken() {
        return containsToken(strings[1]);
    }

    public boolean hasFifthToken() {
        return containsToken(strings[3]);
    }

    public MailMessage getOwner() {
        return owner;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Only the value is lowercased, so a token containing uppercase letters can never match.
     */
    private boolean containsToken(String string) {
        if (value == null) return false;
        return (value.indexOf(string) != -1);
    }

    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] = (char)(chars[0] ^ (char)20);
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            // decodeChars first XORs single-character input with 20; each char is then XORed with
            // a key picked by i % 5, and the result is interned.
            chars[i] = (char)(chars[i] ^ (char)((i % 5) == 0 ? 70 :
                    ((i % 5) == 1 ? 64 :
                            ((i % 5) == 2 ? 17 :
                                    ((i % 5) == 3 ? 57 : 20)))));
        }
        return new String(chars).intern();
    }

}
