/*
 * Wraps a list of TaggedName items as an Iterable that is handed to EntryHandler implementations
 * such as Renamer. The list is stored as given, with no copy, so iteration reflects later changes
 * to the caller's list. The varargs constructor wraps its array with Arrays.asList, which gives a
 * fixed-size list backed by that array. toString prints the label from the static initializer,
 * then the list's own text, then a closing brace.
 */
package com.elrorio.util.console.names;

import com.elrorio.util.ArgChecks;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class Entries implements Iterable<TaggedName> {

    private static final String label;

    static {
        char[] charArray = "".toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            int slot = i % 7;
            charArray[i] = (char) (charArray[i] ^ (97 ^ (slot == 0 ? 104 : slot == 1 ? 118 : slot == 2 ? 95 : slot == 3 ? 37 : slot == 4 ? 104 : slot == 5 ? 18 : 80)));
        }
        label = new String(charArray).intern();
    }

    private final List<TaggedName> items;

    public Entries(List<TaggedName> items) {
        ArgChecks.check(items);
        this.items = items;
    }
    
    public Entries(TaggedName... items) {
        this(Arrays.asList(items));
    }
    
    @Override
    public Iterator<TaggedName> iterator() {
        return items.iterator();
    }

    @Override
    public String toString() {
        return label + this.items + '}';
    }
    
}
