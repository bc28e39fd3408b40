/*
 * Matches two File arguments when both are directories or both are not, and their names are equal
 * ignoring case; contents are never read.
 */
package com.elrorio.util;

import com.elrorio.util.a.BiPredicate;

import java.io.File;

public final class SameFileName implements BiPredicate {
    public boolean test(Object param1, Object param2) {
        // Arguments that are not File objects fail in these casts.
        File file1 = (File) param1;
        File file2 = (File) param2;

        // check type:
        boolean result;
        if (file1.isDirectory()) {
            if (!file2.isDirectory()) {
                return false;
            }
        }
        else if (!file1.isDirectory()) {
            result = file2.isDirectory();
            if (result) {
                return false;
            }
        }

        result = file1.getName().equalsIgnoreCase(file2.getName());
        return result;
    }
}
