/*
 * File chooser filter that passes folders and any file whose name ends with one of the given
 * extensions, ignoring case on both sides.
 */
package com.elrorio.util.gui.tools;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter by file name extension; folders always pass.
 */
public class SimpleFileFilter extends FileFilter {

    private final String description;

    private final String[] extensions;

    public SimpleFileFilter(String description, String... extensions) {
        this.description = description;
        this.extensions = extensions;
    }

    public boolean accept(File file) {
        if (file.isDirectory()) return true;
        String name = file.getName().toLowerCase();
        // No dot is added, so "xml" accepts "data.XML" and also any other name ending in those
        // letters.
        for (int i = 0; i < extensions.length; i++)
            if (name.endsWith(extensions[i].toLowerCase())) return true;
        // With no extensions given, every file passes; otherwise a file that matched none is
        // rejected.
        return extensions.length == 0;
    }

    public String getDescription() {
        return description;
    }
}
