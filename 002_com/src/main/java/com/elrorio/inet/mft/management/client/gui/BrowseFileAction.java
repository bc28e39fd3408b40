/*
 * A Swing action that lets the user choose a file through a shared JFileChooser and writes the
 * chosen file's absolute path into a text field. It remembers the last approved file, so the next
 * time the chooser opens it starts at that location.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

public class BrowseFileAction extends AbstractAction {

    public static int opens;
    private final JFileChooser fileChooser;
    private final JTextField pathField;
    private File selectedFile;
    /**
     * The action-property key under which the mnemonic is stored.
     */
    private static final String mnemonicKey = decode(prepare(""));

    public BrowseFileAction(String name, char mnemonic, JFileChooser fileChooser,
                            JTextField pathField) {
        super(name);
        // The char mnemonic is widened to its int code and boxed before it is stored as the
        // property value.
        putValue(mnemonicKey, new Integer(mnemonic));
        Assert.notNull(fileChooser);
        Assert.notNull(pathField);
        this.fileChooser = fileChooser;
        this.pathField = pathField;
        selectedFile = null;
    }

    public void actionPerformed(ActionEvent e) {
        // selectedFile stays null until the first approved choice. The exists check keeps the
        // chooser from being pointed at a file that has since been removed. JFileChooser uses a
        // file's parent when the file is not a directory.
        if (selectedFile != null && selectedFile.exists()) {
            fileChooser.setCurrentDirectory(selectedFile);
        }
        // A null parent component means no owner window. Cancelling or an error leaves both the
        // text field and the remembered file unchanged.
        if (fileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
            selectedFile = fileChooser.getSelectedFile();
            pathField.setText(selectedFile.getAbsolutePath());
        }   
    }

    // String constants are stored XOR-masked with a per-class key.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x70;
        }
        return chars;
    }

    /**
     * Each character is XORed with a key chosen by its index modulo 5, for example index 4 uses
     * key 112.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 112;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
