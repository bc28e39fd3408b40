/*
 * Accepts a path only when it exists and is a directory.
 */
package com.elrorio.util;

import java.io.File;
import java.io.FileFilter;

final class DirectoryOnlyFilter implements FileFilter {
    DirectoryOnlyFilter() {
    }

    @Override
    public boolean accept(File p) {
        return p.isDirectory();
    }
}
