/*
 * Decompresses one gzip file into a destination directory through GzipArchiver, deletes the source
 * afterwards if asked to, and records a result message that names the source's absolute path. The
 * paths are passed through setters that call Assert.isValidString before storing them. execute
 * reads the paths only when it runs. The static block fills the description, two message parts and
 * the property descriptors.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.a.GzipArchiver;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class GunzipFileAction extends AbstractAction {

    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private String file;
    private String destinationDirectory;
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
        DESCRIPTORS = new PropertyDescriptor[] {
          new PropertyDescriptor(decode(prepare("")), true, new FileField()),
          new PropertyDescriptor(decode(prepare("")), true, new DirectoryField()),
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
     * @return the file that will be uncompressed
     */
    public String getFile() {
        return file;
    }

    /**
     * Set the file to be uncompressed
     *
     * @param file File to be uncompressed
     */
    public void setFile(String file) {
        Assert.isValidString(file);
        this.file = file;
    }

    public String getDestinationDirectory() {
        return destinationDirectory;
    }

    public void setDestinationDirectory(String destinationDirectory) {
        Assert.isValidString(destinationDirectory);
        this.destinationDirectory = destinationDirectory;
    }

    @Override
    protected void execute() throws Exception {
        // If setFile or setDestinationDirectory was never called, the field is null and the File
        // constructor throws NullPointerException before any decompression.
        File sourceFile = new File(this.file);
        File destinationDirectory = new File(this.destinationDirectory);
        GzipArchiver gzipArchiver = new GzipArchiver();
        // Deletion and the result message come only after decompressTo returns; if it throws, the
        // source stays and resultMessage is unchanged.
        gzipArchiver.decompressTo(sourceFile, destinationDirectory);
        if (deleteSource) {
            // File.delete reports failure by returning false rather than throwing, and execute
            // goes on to set the result message either way.
            sourceFile.delete();
        }
        // STRINGS[1] comes before the absolute source path and STRINGS[0] after it.
        resultMessage = STRINGS[1] + sourceFile.getAbsolutePath() + STRINGS[0];
    }

    // Applies the XOR key to the first character of strings shorter than two characters.
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        // Only a one-character input is changed here; decode then XORs it again.
        if (chars.length == 1) {
            chars[0] ^= 0x5a;
        }
        return chars;
    }

    // XORs every character with a key that rotates over five values.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends only on the position modulo 5, so running decode twice gives back
            // the input.
            switch (i % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 90;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled instance for equal strings.
        return new String(chars).intern();
    }

}
