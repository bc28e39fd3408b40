/*
 * Zips selected configuration files from a server directory into a time-stamped archive inside a
 * destination directory. execute creates the destination if it is missing, names the archive with
 * getFileName, gathers the entries with getFilesToZip and hands both to ZipArchiver. getFilesToZip
 * keeps files by name suffix, always adds one fixed entry, and adds a second fixed entry only when
 * it exists.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.a.ZipArchiver;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

public class SystemConfigurationBackupAction extends AbstractAction {

    private static final String DESCRIPTION = decodeString(toKeyedChars(""));

    private static final String[] lookupStrings = new String[] {
            decodeString(toKeyedChars("")), decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")), decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")), decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")), decodeString(toKeyedChars("")),
            decodeString(toKeyedChars(""))};

    private String destinationDirectory;
    private String serverDirectory;

    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decodeString(toKeyedChars("")), true, new DirectoryField()),
            new PropertyDescriptor(decodeString(toKeyedChars("")), true, new DirectoryField()),
            LOG_ACTION_DESCRIPTOR
    };

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setDestinationDirectory(String destinationDirectory) {
        this.destinationDirectory = destinationDirectory;
    }

    public String getServerDirectory() {
        return serverDirectory;
    }

    public void setServerDirectory(String serverDirectory) {
        this.serverDirectory = serverDirectory;
    }

    public String getDestinationDirectory() {
        return destinationDirectory;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }


    public void execute() throws Exception {
        //
        // create path to store backup if it doesn't exist.
        //
        File backupLocation = new File(destinationDirectory);
        // mkdir creates only the last path element, so the parent directory must already exist.
        if (!backupLocation.exists()) {
            backupLocation.mkdir();
        }

        //
        // collect all files that need to be archived.
        //
        File serverDir = new File(serverDirectory);
        // The archive goes inside the backup directory under the name built by getFileName.
        File outputFile = new File(backupLocation, getFileName());
        Vector files = getFilesToZip(serverDir);
        new ZipArchiver().zipFiles(outputFile, files);
        // The message reports the absolute path of the backup directory, not of the archive file.
        resultMessage = new StringBuffer().append(lookupStrings[0]).append(backupLocation.getAbsolutePath()).toString();
    }

    /**
     * Formats the current time with the pattern in lookupStrings[8] and puts it between
     * lookupStrings[6] and lookupStrings[7], so runs at different times produce different archive
     * names.
     */
    private String getFileName() {
        SimpleDateFormat format = new SimpleDateFormat(lookupStrings[8]);
        String s = format.format(new Date());
        s.replace('-', '_');
        return new StringBuffer().append(lookupStrings[6]).append(s).append(lookupStrings[7]).toString();
    }

    private Vector getFilesToZip(File dir) {
        // serverDirectory must name an existing, readable directory, because File.listFiles
        // returns null otherwise.
        File[] allFiles = dir.listFiles();
        Vector toZip = new Vector();

        //
        // loop through all files in the server directory and add any files with a matching extension
        //
        Vector allFilesList = new Vector(Arrays.asList(allFiles));
        for (int n = 0; n < allFilesList.size(); n++) {
            File file = (File) allFilesList.get(n);
            String name = file.getName();
            // Keeps an entry if its name ends with any of three suffixes from lookupStrings;
            // directories are tested the same way as files.
            if (name.endsWith(lookupStrings[3]) || name.endsWith(lookupStrings[5]) ||
                    name.endsWith(lookupStrings[2])) {
                toZip.add(file);
            }
            // The static breakFlag stops the scan early, but the fixed entries below are still
            // added.
            if (AbstractRemoteAction.breakFlag) {
                break;
            }
        }

        // Added without an existence check, unlike the entry below.
        toZip.add(new File(dir, lookupStrings[4]));

        // Included only when it is present in the server directory.
        File optionalEntry = new File(dir, lookupStrings[1]);
        if (optionalEntry.exists()) {
            toZip.add(optionalEntry);
        }
        return toZip;
    }

    /**
     * Prepares the char array for decodeString: a one-character input is XORed with a fixed key
     * first.
     */
    private static char[] toKeyedChars(String sp) {
        char[] c = sp.toCharArray();
        if (c.length == 1) {
            c[0] = (char) (c[0] ^ 0x18);
        }
        return c;
    }

    /**
     * XORs each char in place with a key picked by its index modulo 5 from five values, then
     * interns the result.
     */
    private static String decodeString(char[] c) {
        for (int i = 0, n = c.length; i < n; i++) {
            c[i] = (char) (c[i] ^ (i % 5 == 0 ? 'g' : i % 5 == 1 ? 'j' : i % 5 == 2 ? 'k' : i % 5 == 3 ? 'n' : 0x18));
        }
        return new String(c).intern();
    }
}
