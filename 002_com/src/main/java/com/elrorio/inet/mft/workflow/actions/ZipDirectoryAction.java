/*
 * Archives a directory as a workflow step. With a destination set, ZipArchiver.zipTo writes the
 * archive to that file; with no destination, compress is called on the directory itself. A static
 * flag on AbstractRemoteAction decides whether a zip to a destination is also followed by
 * compress. execute may then delete the source and builds a result message around the source's
 * absolute path.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.reflection.types.DirectoryField;

import com.elrorio.a.ZipArchiver;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class ZipDirectoryAction extends AbstractAction {

    private static final String DESCRIPTION;

    private static final PropertyDescriptor[] DESCRIPTORS;

    private String directory;
    private String destination;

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

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        Assert.isValidString(directory);
        this.directory = directory;
    }

    public String getDestination() {
        return destination;
    }

    /**
     * Unlike setDirectory, this setter accepts any value; execute treats an invalid string as no
     * destination.
     */
    public void setDestination(String destination) {
        this.destination = destination;
    }

    protected void execute()
            throws Exception {
        File f = new File(directory);
        ZipArchiver archiver = new ZipArchiver();
        // Example: a null destination fails this test, so only compress(f) runs.
        if (StringTools.isValidString(destination)) {
            archiver.zipTo(f, new File(destination));
            if (AbstractRemoteAction.compressFlag)
                archiver.compress(f);
        } else {
            archiver.compress(f);
        }
        // Deletion follows archiving, so a zipTo or compress call that throws skips it.
        if (deleteSource)
            f.delete();
        // Here the path sits between resultParts[1] and resultParts[0], the reverse of the index
        // order.
        resultMessage = (new StringBuffer()).append(resultParts[1]).append(f.getAbsolutePath()).append(resultParts[0])
                .toString();
    }

    private static char[] encodeChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 69;
        return chars;
    }

    // XORs each char in place with a key cycling over five values
    private static String decodeString(char chars[]) {
        int length;
        int i = 0;
        for (length = chars.length; i < length; i++)
            chars[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 69 : 6 : 120 : 1 : 74;

        return (new String(chars)).intern();
    }

    static {
        String as[];
        DESCRIPTION = decodeString(encodeChars(""));
        as = (new String[] {
                decodeString(encodeChars("")), decodeString(encodeChars(""))
        });
        resultParts = (as);
        // Only the directory entry passes true; the destination and delete-flag entries pass
        // false, and the inherited log descriptor comes last.
        PropertyDescriptor apropertydescriptor[] = {
                new PropertyDescriptor(decodeString(encodeChars("")), true, new DirectoryField()), new PropertyDescriptor(decodeString(encodeChars("")), false, new FileField()), new PropertyDescriptor(decodeString(encodeChars("")), false, new BooleanField(false)), LOG_ACTION_DESCRIPTOR
        };
        DESCRIPTORS = (apropertydescriptor);
    }
}
