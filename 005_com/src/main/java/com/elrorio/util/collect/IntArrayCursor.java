/*
 * Walks an int array from start, one value per next call, and reset rewinds to start.
 */
package com.elrorio.util.collect;

public class IntArrayCursor implements IntCursor {

    protected final int[] values;
    protected final int start;
    protected final int end;
    protected int index;

    public IntArrayCursor(int[] values, int start, int length) {
        this.values = values;
        this.start = start;
        this.end = length;
        this.index = this.start;
    }

    public IntArrayCursor(int[] values) {
        this(values, 0, values.length);
    }

    @Override
    public boolean hasNext() {
        // end holds a count, not an end index: start 2 and length 3 visits indices 2, 3 and 4.
        // next itself does no bounds check.
        return index < (start + end);
    }

    @Override
    public int next() {
        return values[index++];
    }

    @Override
    public void reset() {
        index = start;
    }
}
