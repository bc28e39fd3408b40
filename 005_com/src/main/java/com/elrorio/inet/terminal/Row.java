package com.elrorio.inet.terminal;

/*
 * This class represents a row of characters on the terminal screen, and is
 * named as such.
 */

public class Row {
    //A reference to the cells composing the row.
    private Cell[] cells;   
    
    //Whether this row should be rendered double-width.
    private boolean doubleWidth;
    
    //Whether this row should be rendered double-height.
    private boolean doubleHigh;
    
    //Container class constructor.
    public Row(int size) {
        doubleWidth = false;
        doubleHigh = false;
        if (size > 0) {
            cells = new Cell[size];
            for (int i = 0; i < cells.length; ++i) {
                cells[i] = new Cell();
            }
        }
        else {
            throw new IllegalArgumentException(messages[1]);
        }
    }

    public Row(Row row) {
        doubleWidth = false;
        doubleHigh = false;
        if (row != null) {
            doubleWidth = row.doubleWidth;
            doubleHigh = row.doubleHigh;

            cells = new Cell[row.cells.length];
            for (int i = 0; i < cells.length; ++i) {
                cells[i] = new Cell(row.cells[i]);
            }
        }
        else {
            throw new NullPointerException(messages[0]);
        }
    }

/*
 * Accessor method for a particular Cell.
 */
    public Cell cellAt(int index) {
        return cells[index];
    }

/*
 * Accessor method for the width property.
 */
    public boolean isDoubleWidth() {
        return doubleWidth;
    }

/*
 * Accessor method for the width property.
 */
    public void setDoubleWidth(boolean doubleWidth) {
        this.doubleWidth = doubleWidth;
    }

/*
 * Accessor method for the height property.
 */
    public boolean isDoubleHigh() {
        return doubleHigh;
    }

/*
 * Accessor method for the height property.
 */
    public void setDoubleHigh(boolean doubleHigh) {
        this.doubleHigh = doubleHigh;
    }

/*
 * This method returns a reference to the internal array.
 *
 * IMPORTANT: Do NOT change the array returned by this method.
 */

    public Cell[] toCellArray() {
        return cells;
    }

/*
 * Returns a String representation of this class, in the form of the String
 * contained by all concatenated non-zero-valued Cells.
 */

    @Override
    public String toString() {
        StringBuffer buffer;
        
        buffer = new StringBuffer();

        for (int i = 0; i < cells.length; ++i) {
            if (cells[i].getValue() > '\u0000') {
                buffer.append(cells[i].getValue());
            }
        }

        return buffer.toString();
    }

    //Splits a packed string of length-prefixed encoded messages.
    static private String[] unpack(String packed, int count) {
        String[] result = new String[count];
        int index = 0;
        int position = 0;
        int length = 30;
        while (true) {
            result[index++] = decode(packed.substring(position, Math.min(position + length, packed.length())));
            position += length;
            if (position >= packed.length()) {
                return result;
            }
            length = packed.charAt(position++);
        }
    }

    //Decodes an encoded message string.
    static private String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 2;
                    break;
                case 1:
                    mask = 113;
                    break;
                case 2:
                    mask = 64;
                    break;
                case 3:
                    mask = 21;
                    break;
                case 4:
                    mask = 26;
                    break;
                case 5:
                    mask = 88;
                    break;
                default:
                    mask = 16;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (111 ^ mask));
        }
        return new String(chars).intern();
    }
    
    //Messages for thrown exceptions.
    static private final String[] messages = unpack("", 2);


}
