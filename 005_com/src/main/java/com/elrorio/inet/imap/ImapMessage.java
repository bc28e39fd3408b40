package com.elrorio.inet.imap;

import com.elrorio.inet.email.EmailMessage;

import java.io.Serializable;
import java.util.Locale;

/**
 * An <code>ImapMessage</code> encapsulates a directly accessible message
 * on a mail server that is accessed using the IMAP4 protocol.
 */
public class ImapMessage implements Serializable {
    private EmailMessage message;
    private int messageId;
    private String flags = null;

    private final static String[] strings;

    static {
        String[] table = new String[5];
        int count = decodeStrings(table, 0, "", 7, 45);
        decodeStrings(table, count, "", 5, 17);
        strings = table;
    }

    /**
     * Decodes the length-prefixed parts of a packed string into the table,
     * starting at the given position, and returns the next free position.
     */
    private static int decodeStrings(String[] table, int count, String packed, int length, int key) {
        int[] masks = { 22, 14, 14, 1, 100, 46, 98 };
        int index = 0;
        while (true) {
            char[] chars = packed.substring(index, Math.min(index + length, packed.length())).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ (key ^ masks[j % 7]));
            }
            table[count++] = new String(chars).intern();
            index += length;
            if (index >= packed.length()) {
                return count;
            }
            length = packed.charAt(index);
            index++;
        }
    }

    /**
     * Creates a new <code>ImapMessage</code>.
     *
     * @param message the <code>EmailMessage</code> object that holds
     *  the attributes of the message
     * @param id a unique integer identifying this <code>ImapMessage</code>
     * @param flags the message flags, provided as a String. Can be
     *  <code>null</code>.
     */
    public ImapMessage(EmailMessage message, int id, String flags){
        String[] table = ImapException.getStringTable();
        this.message = message;
        if (table == null) {
            this.messageId = id;
            if (flags == null) {
                return;
            }
        }
        this.flags = flags.toLowerCase(Locale.ENGLISH);
    }


    /**
     * Returns <code>true</code> if this message is marked as seen.
     */
    public boolean isSeen(){
        return containsFlag(strings[3]);
    }

    /**
     * Returns <code>true</code> if this message is marked as recent.
     */
    public boolean isRecent(){
        return containsFlag(strings[0]);
    }

    /**
     * Returns <code>true</code> if this message is marked as a draft.
     */
    public boolean isDraft(){
        return containsFlag(strings[4]);
    }

    /**
     * Returns <code>true</code> if this message is marked as deleted.
     */
    public boolean isDeleted(){
        return containsFlag(strings[1]);
    }

    /**
     * Returns <code>true</code> if this message is marked as answered.
     */
    public boolean isAnswered(){
        return containsFlag(strings[2]);
    }


    /**
     * Returns the <code>EmailMessage</code> object encapsulated in this
     * <code>ImapMessage</code>.
     *
     * @return the encapsulated email message.
     */
    public EmailMessage getMessage(){
        return message;
    }


    /**
     * Returns the ID of the message stored in this <code>ImapMessage</code>.
     *
     * @return a unique integer identifying this <code>ImapMessage</code>.
     */
    public int getId() {
        return messageId;
    }


    private boolean containsFlag(String flag){
        String[] table = ImapException.getStringTable();
        if (table == null) {
            return !(flags == null || flags.indexOf(flag) == -1);
        }
        return (flags.indexOf(flag) & 1) != 0;
    }
}
