/*
 * An event that carries one file's name, path, size and timestamp, plus a flag telling whether the
 * transfer finished. It reaches an EventVisitor through accept, which hands the visitor this exact
 * type. Its text form joins the fields with labels from a static table that is built once, when
 * the class loads, by running each entry through xorChars and then xorString.
 */
package com.elrorio;

/**
 * File event carrying a name, path, size and timestamp.
 */
public class FileEvent extends BaseEvent {

    // data
    private String name;
    private String path;
    private long size;
    private long timestamp;
    /**
     * Starts false and is set only by the six-argument constructor, so events built with the
     * five-argument constructor always report an incomplete transfer.
     */
    private boolean complete = false;

    /**
     * Constructor
     */
    public FileEvent(Object source, String name_, String path_, long size_, long timestamp_) {
        super(source);
        name = name_;
        path = path_;
        size = size_;
        timestamp = timestamp_;
    }

    /**
     * Constructor
     */
    public FileEvent(Object source, String name_, String path_, long size_, long timestamp_, boolean isComplete) {
        super(source);
        name = name_;
        path = path_;
        size = size_;
        timestamp = timestamp_;
        complete = isComplete;
    }

    /**
     * Get name
     *
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * Is this a completed transfer ?
     */
    public boolean isComplete() {
        return complete;
    }

    /**
     * Get path
     *
     * @return path
     */
    public String getPath() {
        return path;
    }

    /**
     * Get size
     *
     * @return size
     */
    public long getSize() {
        return size;
    }

    /**
     * Get timestamp
     *
     * @return timestamp
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Double dispatch: the visitor receives this object typed as FileEvent, so it picks its
     * FileEvent handler. A null visitor is skipped, with no exception.
     */
    public void accept(EventVisitor v_) {
        if (v_ != null) {
            v_.visit(this);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // The order of the fields is fixed: name, size, timestamp, path. Each one follows a label
        // taken from the strings table by index.
        return strings[1] + name + strings[3] + size + strings[2] + timestamp + strings[0] + path;
    }
    private static final String[] strings = new String[]{
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars(""))
    };

    /**
     * Changes the text only when it is exactly one character long, XORing that character with 44.
     * Longer or empty input passes through as its raw char array.
     */
    private static char[] xorChars(String text) {
        char values[] = text.toCharArray();
        if (values.length == 1) {
            values[0] ^= 44;
        }
        return values;
    }

    /**
     * XORs each character with a five-value key picked by index % 5, so the key repeats every five
     * characters. Interning the result lets equal labels share one String instance.
     */
    private static String xorString(char[] values) {
        int length = values.length;
        for (int index = 0; length > index; index++) {
            values[index] ^= (char) (switch (index % 5) {
                case 0 ->
                    123;
                case 1 ->
                    98;
                case 2 ->
                    1;
                case 3 ->
                    28;
                default ->
                    44;
            });
        }
        return new String(values).intern();
    }
}
