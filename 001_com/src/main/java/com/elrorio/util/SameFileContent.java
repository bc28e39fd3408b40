/*
 * Matches two File arguments when their names agree ignoring case and both are directories or both
 * are files; directories match on that alone, while files also need FileUtils.compareFiles to
 * return -1.
 */
package com.elrorio.util;

import com.elrorio.util.a.BiPredicate;

import java.io.File;

public final class SameFileContent implements BiPredicate {
    public boolean test(Object param1, Object param2) {
        File file1 = (File) param1;
        File file2 = (File) param2;

        // fast check:
        boolean result =
            file1.getName().equalsIgnoreCase(file2.getName());
        if (result == false) {
            return false;
        }

        // be sure types are the same:
        if (file1.isDirectory() != file2.isDirectory()) {
            return false;
        }

        // deep check:
        result = file1.isDirectory() || file2.isDirectory();
        try {
            if (!result) {
                long pos = FileUtils.compareFiles(file1, file2);
                result = pos == -1;
            }

            return result ? true : false;
        }
        catch (Exception ex) {}
        return false;
    }
}
