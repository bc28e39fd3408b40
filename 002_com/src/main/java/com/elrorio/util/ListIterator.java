/*
 * Walks a snapshot of a collection with an explicit cursor that starts before the first element.
 * value() rereads the current element, and setPosition moves the cursor directly. next advances
 * the cursor by one and then returns value(), and reset puts the cursor back before the start.
 */
package com.elrorio.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ListIterator implements Iterator {

    private static final int START_POS = -1;

    private static final String[] strings = new String[] {
            decryptString(prepareChars("")),//0
            decryptString(prepareChars("")),//1
    };
    private List objects;
    private int position = START_POS;


    public ListIterator(Collection collection) {
        // Copying into a new ArrayList means later changes to the source collection are not seen
        // by this iterator.
        objects = new ArrayList(collection);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        // Accepts START_POS through size inclusive, so a position equal to size passes even though
        // value() then throws IndexOutOfBoundsException.
        Assert.inRangeInclusive(position, START_POS, objects.size(), strings[0]);
        this.position = position;
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }

    public boolean hasNext() {
        // && binds tighter than ||. With three elements, position 1 gives 1 < 2 and returns true,
        // position 2 returns false, and an empty list returns false at START_POS.
        return position == START_POS && objects.size() > 0 || position < objects.size() - 1;
    }

    public Object next() {
        Assert.isTrue(hasNext(), strings[1]);
        ++position;
        return value();
    }

    public Object value() {
        // At START_POS this calls get(-1) and throws, so next must be called before the first
        // value().
        return objects.get(position);
    }

    public void reset() {
        setPosition(START_POS);
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ (char) 85);
        }
        return chars;
    }

    // XORs each char with a key that repeats every five positions
    private static String decryptString(char[] charArray) {
        for (int i = 0, length = charArray.length; i < length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 75;
                break;
            case 1:
                key = 70;
                break;
            case 2:
                key = 122;
                break;
            case 3:
                key = 8;
                break;
            default:
                key = 85;
                break;
            }
            charArray[i] ^= (char) key;
        }
        return new String(charArray).intern();
    }
}
