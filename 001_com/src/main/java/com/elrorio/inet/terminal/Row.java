/*
 * One line of terminal cells, plus double-width and double-height flags. The size constructor
 * fills a fixed-length array with default cells. The copy constructor duplicates each cell through
 * Cell's copy constructor, so edits to the copy's cells leave the source alone. toCellArray
 * returns the backing array itself, so changes made through it alter this row. toString joins the
 * cell characters and skips zero characters.
 */
package com.elrorio.inet.terminal;

public class Row {
    private Cell[] cells;
    private boolean doubleWidth;
    private boolean doubleHigh;

    public Row(int size) {
        boolean disabled = Terminal.disabled;
        this.doubleWidth = false;
        this.doubleHigh = false;
        int i = size;
        if (!disabled) {
            // A row must hold at least one cell; a size of zero or below throws
            // IllegalArgumentException with a decoded message.
            if (size <= 0) {
                throw new IllegalArgumentException(strings[0]);
            }

            this.cells = new Cell[size];
            i = 0;
        }

        // Each slot gets its own default Cell, so cells can be changed independently of one
        // another.
        while (i < this.cells.length) {
            this.cells[i] = new Cell();
            ++i;
            if (disabled) {
                return;
            }
        }

    }

    public Row(Row row) {
        boolean disabled = Terminal.disabled;
        this.doubleWidth = false;
        this.doubleHigh = false;
        Row target = row;
        if (!disabled) {
            if (row == null) {
                // A null source throws NullPointerException with a decoded message.
                throw new NullPointerException(strings[1]);
            }

            this.doubleWidth = row.doubleWidth;
            this.doubleHigh = row.doubleHigh;
            target = this;
        }

        // The copy has the same length as the source, and each slot gets a new Cell copied from
        // the matching source cell.
        target.cells = new Cell[row.cells.length];
        int i = 0;

        while (i < this.cells.length) {
            this.cells[i] = new Cell(row.cells[i]);
            ++i;
            if (disabled) {
                return;
            }
        }

    }

    public Cell cellAt(int pos) {
        // There is no bounds check: a pos outside 0 to length-1 throws
        // ArrayIndexOutOfBoundsException.
        return this.cells[pos];
    }

    public boolean isDoubleWidth() {
        return this.doubleWidth;
    }

    public void setDoubleWidth(boolean doubleWidth) {
        this.doubleWidth = doubleWidth;
    }

    public boolean isDoubleHigh() {
        return this.doubleHigh;
    }

    public void setDoubleHigh(boolean doubleHigh) {
        this.doubleHigh = doubleHigh;
    }

    public Cell[] toCellArray() {
        return this.cells;
    }

    public String toString() {
        boolean disabled = Terminal.disabled;
        StringBuffer sb = new StringBuffer();
        int i = 0;

        while (i < this.cells.length) {
            char value = this.cells[i].getValue();
            if (!disabled) {
                // Zero characters mark empty cells and are skipped. For example, cells 'a', empty,
                // 'b' give "ab", with no gap.
                if (value > 0) {
                    sb.append(value);
                }

                ++i;
            }

            if (disabled) {
                break;
            }
        }

        return sb.toString();
    }

    private static String[] strings;

    // Decodes the error messages.
    static {
        // Each message is made by XORing every character with a key chosen by its index modulo 5
        // and interning the result.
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
                    key = 22;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 63;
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
                    key = 22;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 63;
                    break;
            }

            target[index] = (char) (c ^ key);
        }

        value = (new String(buffer)).intern();
        decoded[1] = value;
        strings = decoded;
    }
}
