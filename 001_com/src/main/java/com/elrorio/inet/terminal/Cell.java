package com.elrorio.inet.terminal;

public class Cell {
    private char value;
    private CellAttributes attributes;
    private boolean tabstop;

    public Cell(char value, CellAttributes attributes) {
        boolean disabled = Terminal.disabled;
        this.value = '\u0000';
        this.tabstop = false;
        if (!disabled) {
            if (attributes == null) {
                throw new NullPointerException(strings[0]);
            }

            this.value = value;
            this.attributes = attributes;
        }

    }

    public Cell(char value) {
        this(value, CellAttributes.getInstance());
    }

    public Cell() {
        this('\u0000');
    }

    public Cell(Cell rhs) {
        this.value = '\u0000';
        this.tabstop = false;
        boolean disabled = Terminal.disabled;
        Cell target = rhs;
        if (!disabled) {
            if (rhs == null) {
                throw new NullPointerException(strings[0]);
            }

            this.value = rhs.value;
            this.attributes = rhs.attributes;
            target = this;
        }

        target.tabstop = rhs.tabstop;
    }

    public void reset() {
        this.value = 0;
        this.attributes = CellAttributes.getInstance();
        this.tabstop = false;
    }

    public char getValue() {
        return this.value;
    }

    public void setValue(char value) {
        this.value = value;
    }

    public CellAttributes getAttributes() {
        return this.attributes;
    }

    public void setAttributes(CellAttributes attributes) {
        if (attributes == null) {
            throw new NullPointerException(strings[1]);
        } else {
            this.attributes = attributes;
        }
    }

    public boolean isTabstop() {
        return this.tabstop;
    }

    public void setTabstop(boolean tabstop) {
        this.tabstop = tabstop;
    }

    private static String[] strings;

    // Decodes the error messages.
    static {
        String[] decoded = new String[2];

        char[] chars = "".toCharArray();
        int length = chars.length;
        char[] buffer = chars;

        for (int i = 0; length > i; ++i) {
            char[] target = buffer;
            int index = i;
            char c = buffer[i];
            short key;
            switch (i % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 86;
                    break;
            }

            target[index] = (char) (c ^ key);
        }

        String value = (new String(buffer)).intern();
        int decodedLength = length;
        decoded[0] = value;
        chars = "".toCharArray();
        length = chars.length;
        buffer = chars;

        for (int i = 0; length > i; ++i) {
            char[] target = buffer;
            int index = i;
            char c = buffer[i];
            short key;
            switch (i % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 86;
                    break;
            }

            target[index] = (char) (c ^ key);
        }

        value = (new String(buffer)).intern();
        decoded[1] = value;
        strings = decoded;
    }
}
