/*
 * Backs up selected files from a server directory into a single zip archive whose name contains
 * the current time. execute() makes sure the destination directory exists, builds the archive name
 * with getFileName, collects the entries with getFilesToZip and passes both to Zip.compress. It
 * then records the destination directory path in resultMessage. The two directory properties are
 * stored by plain setters with no checks, so both must be set before execute(); if either is null,
 * the File constructor throws NullPointerException.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.zip.Zip;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

public class SystemConfigurationBackupAction
        extends AbstractAction {
    private static final String DESCRIPTION = decode(unmask(""));
    private static final String[] STRINGS = new String[]{
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask(""))
    };
    /**
     * Both editable properties use a directory field type and are flagged true, followed by the
     * shared LOG_ACTION_DESCRIPTOR.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decode(unmask("")), true, new DirectoryField()),
            new PropertyDescriptor(decode(unmask("")), true, new DirectoryField()),
            LOG_ACTION_DESCRIPTOR
    };
    private String destinationDirectory;
    private String serverDirectory;

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setDestinationDirectory(String destinationDir) {
        destinationDirectory = destinationDir;
    }

    public String getServerDirectory() {
        return serverDirectory;
    }

    public void setServerDirectory(String serverDir) {
        serverDirectory = serverDir;
    }

    public String getDestinationDirectory() {
        return destinationDirectory;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public void execute()
            throws Exception {
        File file = new File(destinationDirectory);
        // mkdir creates only the last level of the path, not any missing parent directories.
        if (!file.exists()) {
            file.mkdir();
        }
        File destination = new File(file, getFileName());
        File source = new File(serverDirectory);
        Vector files = getFilesToZip(source);
        Zip zipper = new Zip();
        zipper.compress(destination, files);
        // The message names the directory that holds the archive, not the archive file itself.
        resultMessage = (STRINGS[4] + file.getAbsolutePath());
    }

    /**
     * Formats the current time with the pattern in STRINGS[7] and places that text between the
     * prefix STRINGS[5] and the suffix STRINGS[6] to form the archive's file name, so each run at
     * a different time yields a different name.
     */
    private String getFileName() {
        SimpleDateFormat format = new SimpleDateFormat(STRINGS[7]);
        String date = format.format(new Date());
        date.replace('-', '_');
        return STRINGS[5] + date + STRINGS[6];
    }

    /**
     * Returns the directory's direct children whose names end with STRINGS[3], STRINGS[2] or
     * STRINGS[0], in listFiles order. Subdirectories are not entered. A file matching more than
     * one suffix is still added once, because the three tests share one if. listFiles returns null
     * when the path is not a readable directory, and Arrays.asList then throws
     * NullPointerException.
     */
    private Vector getFilesToZip(File directory) {
        File[] files = directory.listFiles();
        Vector filesToZip = new Vector();

        Vector tempFiles = new Vector(Arrays.asList(files));
        for (int i = 0; i < tempFiles.size(); i++) {
            File file = (File) tempFiles.get(i);
            String fileName = file.getName();
            if ((fileName.endsWith(STRINGS[3])) ||
                    (fileName.endsWith(STRINGS[2])) ||
                    (fileName.endsWith(STRINGS[0]))) {
                filesToZip.add(file);
            }
            if (AbstractRemoteAction.flowFlag) {
                break;
            }
        }
        // This entry for STRINGS[1] inside the source directory is always appended last, whether
        // or not the file exists.
        filesToZip.add(new File(directory, STRINGS[1]));
        return filesToZip;
    }

    private void addDomainFiles(Vector list, File directory) {
        File[] files = directory.listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isDirectory()) {
                addDomainFiles(list, file);
                if (AbstractRemoteAction.flowFlag) {
                    list.add(file);
                }
            } else {
                list.add(file);
            }
            if (AbstractRemoteAction.flowFlag) {
                break;
            }
        }
    }

    // Reverses the masking applied to the class's string constants.
    private static char[] unmask(String text) {
        char[] chars = text.toCharArray();
        // Only a one-character input is XORed here, with 0x18; input of any other length is
        // returned unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x18;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by i % 5: index 3 and index 8 both use 85, and
     * index 4 uses 24. Positions 0 and 3 share 85, so the five-step cycle holds only four distinct
     * values. The decoded text is interned before it is returned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 24;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
