/*
 * Moves a whole directory into a destination directory as a workflow action, using
 * FileCopier.move. Both paths come in through setters that pass each value to Assert.isValidString
 * before storing it. execute wraps the paths in File objects, performs the move and builds a
 * result message around the source's absolute path. The static block sets the description, the two
 * directory property descriptors and the message parts once per class load.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.reflection.types.DirectoryField;

import com.elrorio.FileCopier;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;

import java.io.File;

public class MoveDirectoryAction extends AbstractAction {

    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    // parts of the result message
    private static final String[] STRINGS;

    static {
        final String[] strings = decodeStrings(new String[]{
            "",
            "",
            "",
            "",
            "",
        });
        DESCRIPTION = strings[0];
        // Indexes 3 and 4 become the text placed before and after the moved directory's path in
        // resultMessage.
        STRINGS = new String[]{strings[3], strings[4]};
        // Both directory properties use DirectoryField and are followed by the inherited
        // LOG_ACTION_DESCRIPTOR, so the logging option is listed next to them.
        DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(strings[1], true,
                new DirectoryField()),
            new PropertyDescriptor(strings[2], true,
                new DirectoryField()),
            LOG_ACTION_DESCRIPTOR,
        };
    }

    private String directory;
    private String destinationDirectory;

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        Assert.isValidString(directory);
        this.directory = directory;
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
        // new File throws NullPointerException when a path was never set, so both setters must run
        // before execute.
        final File originalDirectory = new File(directory);
        final File destinationDirectory = new File(this.destinationDirectory);
        final FileCopier fileCopier = new FileCopier();

        // If move throws, execute exits before resultMessage is assigned, so a failed move never
        // produces the result message.
        fileCopier.move(originalDirectory, destinationDirectory);
        // getAbsolutePath is computed from the stored path string, not read from the file system,
        // so it still gives the original location after the directory has moved.
        resultMessage = STRINGS[0] + originalDirectory.getAbsolutePath() + STRINGS[1];
    }

    /**
     * Same scheme as the other actions in this package but with this class's own five masks; a
     * constant changed here must be encoded with these masks, not another class's.
     */
    private static String[] decodeStrings(String[] encodedStrings) {
        String[] decoded = new String[encodedStrings.length];
        for (int i = 0, encodedStringsLength = encodedStrings.length; i < encodedStringsLength; i++) {
            char[] chars = toChars(encodedStrings[i]);
            for (int j = 0, charsLength = chars.length; j < charsLength; j++) {
                int mask;
                switch (j % 5) {
                    case 0:
                        mask = 0x5F;
                        break;
                    case 1:
                        mask = 0x49;
                        break;
                    case 2:
                        mask = 0x55;
                        break;
                    case 3:
                        mask = 0x26;
                        break;
                    default:
                        mask = 0x2D;
                }
                chars[j] ^= mask;
            }
            decoded[i] = new String(chars).intern();
        }
        return decoded;
    }

    private static char[] toChars(String s) {
        final char[] chars = s.toCharArray();
        // A single-character string gets the index-4 mask here and the index-0 mask in the loop of
        // decodeStrings.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x2D);
        }
        return chars;
    }

}
