/*
 * Compresses one file with GzipArchiver, either to an explicit destination file or, when none is
 * given, through the archiver's compress method. It then deletes the source if asked to and
 * records a result message naming the source. The source path is required and is checked by
 * Assert.isValidString in setFile. The destination has no check and may be left unset or blank.
 * The static block fills the description, two message parts and the property descriptors.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.a.GzipArchiver;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class GzipFileAction extends AbstractAction {

    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private String file;
    /**
     * Optional: a null, empty or whitespace-only value all select compress(sourceFile); for
     * example "  " trims to length 0.
     */
    private String destinationFile;
    /**
     * Starts as false, so the source is kept unless setDeleteSource(true) is called.
     */
    private boolean deleteSource = false;
    private static final String[] STRINGS;

    static {
        String[] strings = new String[2];
        DESCRIPTION = decode(prepare(""));
        strings[0] = decode(prepare(""));
        strings[1] = decode(prepare(""));
        STRINGS = strings;
        DESCRIPTORS = new PropertyDescriptor[]{
          new PropertyDescriptor(decode(prepare("")), true, new FileField()),
          new PropertyDescriptor(decode(prepare("")), false, new FileField()),
          new PropertyDescriptor(decode(prepare("")), false, new BooleanField(false)),
          LOG_ACTION_DESCRIPTOR
        };
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    public boolean getDeleteSource() {
        return deleteSource;
    }

    public void setDeleteSource(boolean deleteSource) {
        this.deleteSource = deleteSource;
    }

    /**
     * @return the file that will be gzipped
     */
    public String getFile() {
        return file;
    }

    /**
     * Set the file to be gzipped
     *
     * @param file File to be gzipped
     */
    public void setFile(String file) {
        Assert.isValidString(file);
        this.file = file;
    }

    /**
     * @return the destination file of the compressed file
     */
    public String getDestinationFile() {
        return destinationFile;
    }

    /**
     * Set the destination file
     *
     * @param destinationFile destination file
     */
    public void setDestinationFile(String destinationFile) {
        this.destinationFile = destinationFile;
    }

    @Override
    protected void execute() throws Exception {
        // A null file field, meaning setFile was never called, makes the File constructor throw
        // NullPointerException before any compression.
        File sourceFile = new File(file);
        GzipArchiver gzipArchiver = new GzipArchiver();
        // The trim check means a value made only of spaces is treated as no destination.
        if (destinationFile != null && destinationFile.trim().length() > 0) {
            File destinationFileObj = new File(destinationFile);
            gzipArchiver.compressTo(sourceFile, destinationFileObj);
            if (AbstractRemoteAction.breakFlag) {
                gzipArchiver.compress(sourceFile);
            }
        } else {
            // The output location in this branch is chosen inside GzipArchiver.compress, not here.
            gzipArchiver.compress(sourceFile);
        }
        // Runs only after compression returns without an exception, so a failed compression leaves
        // the source in place.
        if (deleteSource) {
            // File.delete returns false on failure rather than throwing, and the result message is
            // still set.
            sourceFile.delete();
        }
        // STRINGS[0] comes before the absolute source path and STRINGS[1] after it.
        resultMessage = STRINGS[0] + sourceFile.getAbsolutePath() + STRINGS[1];
    }

    // Applies the XOR key to the first character of strings shorter than two characters.
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        // Only a one-character input is changed here; decode then XORs it again with the key for
        // position 0.
        if (chars.length == 1) {
            chars[0] ^= 0x34;
        }
        return chars;
    }

    // XORs every character with a key that rotates over five values.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends only on the position modulo 5, so positions 0, 5 and 10 share a key
            // and running decode twice gives back the input.
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled instance, so equal decoded strings share one object.
        return new String(chars).intern();
    }

}
