package com.elrorio.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A list iterator that assumes from its initial position (<code>-1</code>) and
 * maintains the ability to reset its position.
 * <p/>
 * Note: At present, the backing list used to represent the specified
 * collection is only a copy, changes to the original collection will not be
 * reflected in the iterator.
 */
public class ListIterator implements Iterator {

    private static final int START_POS = -1;
    
    private List objects;
    private int position = START_POS;

    private static final String[] messages = new String[]{decrypt(toXorChars("")), decrypt(toXorChars(""))};
    
    /**
     * Constructs a new list iterator.
     * @param collection iterated collection
     */
    public ListIterator(Collection collection) {
        objects = new ArrayList(collection);
    }

    /**
     * Gets the position of the list.
     * @return current positions
     */
    public int getPosition() {
        return position;
    }

    /**
     * Sets the position in the list. If set to -1 iteration will start from
     * begining.
     * @param pos new position, if set larger than size of list the iterator
     * will have no values to return
     */
    public void setPosition(int pos) {
        Assert.inRangeInclusive((long)pos, (long)START_POS, (long)objects.size(), messages[0]);
        position = pos;
    }

    /**
     * Unsupported operation.
     * @throws UnsupportedOperationException always
     */
    public void remove() {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns true if iterator has more values.
     * @return true if iterator has more values.
     */
    public boolean hasNext() {
        return (position == START_POS && objects.size() > 0) ||
                position < objects.size() - 1;
    }

    /**
     * Returns the next value.
     * @return next value
     */
    public Object next() {
        Assert.isTrue(hasNext(), messages[1]);
        position++;
        return value();
    }

    /**
     * Get the value at the current position
     * @return value at current position
     */
    public Object value() {
        return objects.get(position);
    }

    /**
     * Resets list positiion to start.
     */
    public void reset() {
        setPosition(START_POS);
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();

        if(chars.length == 1) {
            chars[0] ^= 0x7C;
        }

        return chars;
    }

    private static String decrypt(char[] chars) {
        int i = 0, length = chars.length;
        for(int key; length > i; chars[i] = (char) (chars[i] ^ key), i++) {
            switch(i % 5) {
                case 0:
                    key = 0x04;
                    break;
                case 1:
                    key = 0x69;
                    break;
                case 2:
                    key = 0x0a;
                    break;
                case 3:
                    key = 0x74;
                    break;
                default:
                    key = 0x7C;
                    break;
            }
        }
        return (new String(chars)).intern();
    }
}
