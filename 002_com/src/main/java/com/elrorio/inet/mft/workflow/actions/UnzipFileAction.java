/*
 * Extracts a zip archive into a destination directory as a workflow step, optionally deletes the
 * archive afterwards, and builds a result message around the archive's absolute path. The setters
 * fill the fields before execute runs. execute then hands both paths to ZipArchiver.unzipTo and
 * deletes only after that call returns. Descriptor and message texts are built once in the static
 * block through the two char helpers.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.reflection.types.DirectoryField;

import com.elrorio.a.ZipArchiver;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class UnzipFileAction extends AbstractAction {
    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private String file;
    private String destinationDirectory;
    private boolean deleteSource = false;
    private static final String[] resultParts;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public boolean getDeleteSource() {
        return deleteSource;
    }

    public void setDeleteSource(boolean deleteSource) {
        this.deleteSource = deleteSource;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        // The path is checked when it is set; execute does not check it again.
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

    protected void execute()
            throws Exception {
        File f = new File(file);
        File destinationDir = new File(destinationDirectory);

        new ZipArchiver().unzipTo(f, destinationDir);

        // Runs only after unzipTo returns, so an extraction that throws leaves the archive in
        // place.
        if (deleteSource)
            f.delete();

        // Built only on success: resultParts[0], then the archive's absolute path, then
        // resultParts[1].
        resultMessage = (new StringBuffer()).append(resultParts[0]).append(f.getAbsolutePath()).append(resultParts[1])
                .toString();
    }

    private static char[] encodeChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 47;
        return chars;
    }

    // XORs each char in place with a key cycling over five values
    private static String decodeString(char chars[]) {
        int length;
        int i = 0;
        for (length = chars.length; i < length; i++)
            chars[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 47 : 118 : 2 : 17 : 43;

        return (new String(chars)).intern();
    }

    static {
        String as[];
        DESCRIPTION = decodeString(encodeChars(""));
        as = (new String[] {
                decodeString(encodeChars("")), decodeString(encodeChars(""))
        });
        resultParts = (as);
        // Property order is file, destination directory, delete flag, then the log descriptor
        // inherited from AbstractAction; only the delete-flag entry passes false as its second
        // argument.
        PropertyDescriptor apropertydescriptor[] = {
                new PropertyDescriptor(decodeString(encodeChars("")), true, new FileField()), new PropertyDescriptor(decodeString(encodeChars("")), true, new DirectoryField()), new PropertyDescriptor(decodeString(encodeChars("")), false, new BooleanField(false)), LOG_ACTION_DESCRIPTOR
        };
        DESCRIPTORS = (apropertydescriptor);
    }
}
