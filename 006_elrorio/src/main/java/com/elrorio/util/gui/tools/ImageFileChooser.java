package com.elrorio.util.gui.tools;

import javax.swing.JFileChooser;

/**
 * A file chooser for image files (GIF, JPEG, PNG).
 */
public class ImageFileChooser extends JFileChooser {

    public ImageFileChooser(String description) {
        // Extensions are matched ignoring case, so PHOTO.JPG passes too.
        setFileFilter(new SimpleFileFilter(description, new String[] {".gif", ".jpg", ".jpeg", ".png"}));
        // Only image files and folders are offered.
        setAcceptAllFileFilterUsed(false);
    }
}
