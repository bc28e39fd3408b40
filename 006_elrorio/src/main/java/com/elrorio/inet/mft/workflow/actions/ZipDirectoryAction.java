/*
 * Compresses a directory with the Zip helper as a workflow action. When a destination is set it
 * writes there; otherwise it uses the single-argument compress overload. Only the directory setter
 * checks its input, so destination may be null or empty, and either value selects that overload.
 * After compression the source is deleted when deleteSource is true, and resultMessage is built
 * from STRINGS[1], the directory's absolute path and STRINGS[0].
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.zip.Zip;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class ZipDirectoryAction extends AbstractAction {
   
    private static final String DESCRIPTION = decode(unmask(""));

    private static final String[] STRINGS = new String[] {
        decode(unmask("")),
        decode(unmask("")),
    };
   
    /**
     * The directory property is flagged true, while the destination file and the delete flag are
     * flagged false, matching the setters, of which only setDirectory asserts its value.
     */
    private static final PropertyDescriptor[] DESCRIPTORS =
        new PropertyDescriptor[] {
            new PropertyDescriptor(decode(unmask("")), true, new DirectoryField()),
            new PropertyDescriptor(decode(unmask("")), false, new FileField()),
            new PropertyDescriptor(decode(unmask("")), false, new BooleanField(false)),
            LOG_ACTION_DESCRIPTOR,
        };
   
    private String directory;
    private String destination;
    private boolean deleteSource = false;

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

    public void setDestination(String destination) {
        this.destination = destination;
    }

    protected void execute() throws Exception {   
        File src = new File(directory);
        Zip archiver = new Zip();
        // StringTools.isValidString decides which overload runs, so null, and any value that
        // helper rejects, falls through to compress(src).
        if (StringTools.isValidString(destination)) {
            archiver.compress(src, new File(destination));
            if (AbstractRemoteAction.flowFlag) {
                archiver.compress(src);
            }
        }
        else {
            archiver.compress(src);
        }
        // File.delete removes a directory only when it is empty, so a directory that still has
        // entries stays in place and delete just returns false.
        if (deleteSource) {
            src.delete();
        }
        resultMessage = new StringBuffer()
                .append(STRINGS[1])
                .append(src.getAbsolutePath())
                .append(STRINGS[0])
                .toString();
    }

    // Reverses the masking applied to the class's string constants.
    private static char[] unmask(String text) {
        char[] chars = text.toCharArray();
        // Only a one-character input is XORed here, with 0x14.
        if (chars.length == 1) {
            chars[0] ^= 0x14;
        }
        return chars;
    }

    /**
     * XORs each char in place with the key for i % 5, cycling through 117, 35, 27, 9, 20: index 9
     * uses 20 and index 10 uses 117 again. The decoded String is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 27;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
   
}
