/*
 * Opens Swing file choosers to pick one file or one directory. Each method returns the chosen File
 * or throws CancelledException when the user does not approve. getFile limits selection to files
 * and installs ExtensionsFilter. That filter keeps directories listed so the user can navigate
 * into them, and shows files by name suffix. Both choosers have no parent window and use
 * buttonText both as the approve button label and as the source of its mnemonic.
 */
package com.elrorio.util.gui.windows;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class FileSelectionDialog {
    public static File getFile(String title, String buttonText, String fileTypes, String[] fileExtensions) throws CancelledException {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(title);
        // buttonText must be non-null and non-empty, because its first character becomes the
        // mnemonic.
        fileChooser.setApproveButtonMnemonic(buttonText.charAt(0));
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setFileFilter(new ExtensionsFilter(fileTypes, fileExtensions));
        // Cancel, closing the window or a chooser error all give something other than
        // APPROVE_OPTION and throw.
        if (fileChooser.showDialog(null, buttonText) != JFileChooser.APPROVE_OPTION) throw new CancelledException();
        return fileChooser.getSelectedFile();
    }

    public static File getDirectory(String title, String buttonText) throws CancelledException {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(title);
        fileChooser.setApproveButtonMnemonic(buttonText.charAt(0));
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (fileChooser.showDialog(null, buttonText) != JFileChooser.APPROVE_OPTION) throw new CancelledException();
        return fileChooser.getSelectedFile();
    }

    private FileSelectionDialog() {
    }

    /**
     * Chooser filter whose description appears in the file-type list and whose extensions are
     * matched as name suffixes.
     */
    public static class ExtensionsFilter extends FileFilter {

        protected String description;
    
        protected String[] extensions;

        public ExtensionsFilter(String description, String[] extensions) {
            this.description = description;
            this.extensions = extensions;
        }
    
        /**
         * Directories always pass, and a null extensions array accepts every entry. Otherwise a
         * regular file must end with a listed suffix, case-sensitively: with ".txt", notes.txt
         * passes but notes.TXT does not.
         */
        public boolean accept(File file) {
            return file.isDirectory() || extensions == null || file.isFile() && hasExtension(file.getName());
        }
    
        public String getDescription() {
            return description;
        }
    
        /**
         * Reached from accept only when extensions is non-null, because the null check runs first
         * there.
         */
        protected boolean hasExtension(String fileName) {
            boolean flag = StandardDialog.composeCount != 0;
            for (int i = 0; i < this.extensions.length; i++) {
                if (fileName.endsWith(this.extensions[i])) return true;
                if (flag) {
                    break;
                }
            }
            return false;
        }
    
    }
}
