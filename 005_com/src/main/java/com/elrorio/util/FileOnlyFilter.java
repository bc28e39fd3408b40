/*
 * Accepts a path only when it names an existing regular file.
 */
package com.elrorio.util;

import java.io.File;
import java.io.FileFilter;

final class FileOnlyFilter implements FileFilter {
    @Override
    public boolean accept(File f) {
        return f.isFile();
    }
}
