/*
 * A name paired with a one-way marked flag: each entry starts unmarked, and mark sets the flag
 * with no method here to clear it. Renamer relies on the flag to skip entries it has already
 * consumed. toString writes labels[0], the name, a quote, labels[1] and the flag, and closes with
 * a brace. labels is filled once by the static initializer.
 */
package com.elrorio.util.console.names;

import com.elrorio.util.ArgChecks;

public class TaggedName {

    private static final String[] labels;

    static {
        String[] strArr = new String[2];
        int count = 0;
        String packed = "";
        int length = packed.length();
        int chunk = 17;
        int offset = -1;
        // each chunk is followed by the length of the next one
        while (true) {
            offset++;
            char[] charArray = packed.substring(offset, Math.min(offset + chunk, packed.length())).toCharArray();
            for (int pos = 0; pos < charArray.length; pos++) {
                int slot = pos % 7;
                charArray[pos] = (char) (charArray[pos] ^ (60 ^ (slot == 0 ? 107 : slot == 1 ? 11 : slot == 2 ? 68 : slot == 3 ? 53 : slot == 4 ? 102 : slot == 5 ? 92 : 52)));
            }
            strArr[count++] = new String(charArray).intern();
            offset += chunk;
            if (offset >= length) {
                break;
            }
            chunk = packed.charAt(offset);
        }
        labels = strArr;
    }

    /**
     * Checked by ArgChecks in the constructor and never reassigned.
     */
    private final String name;
    private boolean marked;
    
    public TaggedName(String name) {
        ArgChecks.check((Object) name);
        this.name = name;
        marked = false;
    }
    
    public String getName() {
        return name;
    }
    
    public boolean isMarked() {
        return marked;
    }
    
    public void mark() {
        marked = true;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        return (sb).append(labels[0]).append(name)
                .append('\'').append(labels[1]).append(marked)
                .append('}').toString();
    }
}
