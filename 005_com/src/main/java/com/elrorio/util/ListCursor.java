/*
 * Walks a list with a movable index that starts at -1, before the first element, so next both
 * advances and returns while current rereads the element under the index without moving. setIndex
 * and reset reposition the cursor, and remove is unsupported. toString and the message for
 * setIndex's check take text from STRINGS, which is filled once at class load.
 */
package com.elrorio.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class ListCursor<T> implements Iterator<T> {

    public ListCursor(Collection<T> list) {
        // An ArrayList argument is used directly, so later changes to it show through the cursor;
        // any other collection is copied into a new ArrayList.
        items = list instanceof ArrayList ? (ArrayList<T>) list : new ArrayList<T>(list);
        index = NO_INDEX;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        // -1 is passed as the low bound, matching the NO_INDEX value that reset sets.
        ArgChecks.checkIndex(index, -1L,
                items.size(), STRINGS[1]);
        this.index = index;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasNext() {
        // With the index at -1, a non-empty list still has element 0 ahead, while an empty list
        // has nothing.
        if (index == NO_INDEX && items.size() > 0) {
            return true;
        }
        // Example for [a, b]: index 0 gives 0 < 1, true; index 1 gives 1 < 1, false.
        return index < items.size() - 1;
    }

    @Override
    public T next() {
        ensureHasNext();
        index++;
        return current();
    }

    /**
     * Before the first next the index is -1, so List.get throws IndexOutOfBoundsException.
     */
    public T current() {
        return items.get(index);
    }

    public void reset() {
        setIndex(NO_INDEX);
    }

    @Override
    public String toString() {
        return STRINGS[0] + items +
            STRINGS[2] + index +
            '}';
    }

    private void ensureHasNext() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
    }


    // fields ------------------------------------------------------------------------------------

    private static final int NO_INDEX = -1;

    private List<T> items;
    private int index;

    private static final String[] STRINGS;

    // string table
    static {
        // Fills STRINGS once at class load; toString and setIndex read entries 0, 1 and 2, and the
        // table is sized for three.
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0016';
        int pos = -1;
        outer:
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, Math.min(pos + chunkLength, packed.length())).toCharArray();
            int charCount = chars.length;
            int seed = 1;
            int j = 0;
            while (true) {
                if (charCount <= j) {
                    decoded[count++] = new String(chars).intern();
                    if ((pos += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(pos);
                        break;
                    }
                    STRINGS = decoded;
                    break outer;
                }
                int key;
                switch (j % 7) {
                    case 0:
                        key = 53;
                        break;
                    case 1:
                        key = 106;
                        break;
                    case 2:
                        key = 25;
                        break;
                    case 3:
                        key = 48;
                        break;
                    case 4:
                        key = 57;
                        break;
                    case 5:
                        key = 81;
                        break;
                    default:
                        key = 81;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (seed ^ key));
                j++;
            }
        }
    }
}
