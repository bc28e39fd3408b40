/*
 * Models an event for one file entry, holding its name, path, size, timestamp and a flag, with
 * getters and no setters, on top of a source object kept by BaseEvent. accept passes the event to
 * an EventVisitor's visitEntryEvent, and toString joins the fields with four labels. The labels
 * are built once when the class loads: each literal goes through toXorChars and then decode, and
 * both steps rewrite the same char array in place.
 */
package com.elrorio;

public class EntryEvent extends BaseEvent {
    private String name;
    private String path;
    private long size;
    private long timestamp;
    private boolean flagged;
    /**
     * Labels for toString, indexed by where they print: 3 comes before the name, 2 before the
     * size, 0 before the timestamp and 1 before the path.
     */
    private static final String[] strings = {decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars(""))};

    /**
     * This constructor leaves flagged false; only the six-argument form can set it.
     */
    public EntryEvent(Object source, String name, String path, long size, long timestamp) {
        super(source);
        this.flagged = false;
        this.name = name;
        this.path = path;
        this.size = size;
        this.timestamp = timestamp;
    }

    public EntryEvent(Object source, String name, String path, long size, long timestamp, boolean flagged) {
        super(source);
        // flagged is first reset to false and then replaced by the argument below, so the stored
        // value is the argument.
        this.flagged = false;
        this.name = name;
        this.path = path;
        this.size = size;
        this.timestamp = timestamp;
        this.flagged = flagged;
    }

    public String getName() {
        return name;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void accept(EventVisitor v) {
        // A null visitor is ignored instead of raising a NullPointerException.
        if (v != null)
            v.visitEntryEvent(this);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        // The output order is name, size, timestamp, path, each after its label; a null name or
        // path prints as "null".
        sb.append(strings[3]).append(name).append(strings[2]).append(size).append(strings[0]).append(timestamp).append(strings[1]).append(path);
        return sb.toString();
    }

    private static char[] toXorChars(String str) {
        char[] ca = str.toCharArray();
        // Only a one-character string is changed here, by XORing its char with 16; strings of any
        // other length are returned as their plain char array.
        if (ca.length == 1) {
            ca[0] ^= 16;
        }
        return ca;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char[] ca) {
        int caLen = ca.length;
        char[] result = ca;

        // Each char is XORed with a mask that repeats every five positions (57, 13, 106, 49, 16),
        // so index 7 uses 7 % 5 = 2, which is mask 106. Because result is the argument array, the
        // caller's array is overwritten.
        for (int i = 0; i < caLen; i++) {
            char c = result[i];
            int mask;
            switch (i%5) {
                case 0:
                    mask = 57;
                    break;
                case 1:
                    mask = 13;
                    break;
                case 2:
                    mask = 106;
                    break;
                case 3:
                    mask = 49;
                    break;
                default:
                    mask = 16;
                    break;
            }
            result[i] = (char)(c ^ mask);
        }

        // intern returns the canonical instance, so equal labels share one String object.
        return new String(result).intern();
    }
}
