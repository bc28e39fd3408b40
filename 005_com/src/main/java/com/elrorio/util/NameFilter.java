/*
 * Accepts a directory entry only when it is a regular file.
 */
package com.elrorio.util;

import java.io.File;
import java.io.FilenameFilter;

final class NameFilter implements FilenameFilter {
    NameFilter() {
    }

    @Override
    public boolean accept(File p, String name) {
        return (new File(p, name)).isFile();
    }
}
