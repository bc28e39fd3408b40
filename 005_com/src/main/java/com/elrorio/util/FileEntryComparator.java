/*
 * Sorts entries with type 'd' ahead of all others, then by name ignoring case, so directory "src"
 * precedes file "A.txt".
 */
package com.elrorio.util;

import java.util.Comparator;

public class FileEntryComparator implements Comparator<FileEntry> {

    @Override
    public int compare(FileEntry o1, FileEntry o2) {
        if (o1.getType() == 'd' && o2.getType() != 'd') return -1;
        if (o1.getType() != 'd' && o2.getType() == 'd') return 1;
        return o1.getName().compareToIgnoreCase(o2.getName());
    }

}
