/*
 * Deletes entries in a configured directory whose names match an optional case-insensitive
 * pattern, and can also go into subdirectories and remove directories left empty. execute builds
 * the Regex and a FileCopier that holds the optional age limit, then passes both to deleteFiles
 * for the top-level directory. deleteFiles looks at one directory level and sends subdirectories
 * to deleteDirectory and plain files to deleteFile. When recursive is set, deleteDirectory calls
 * deleteFiles again one level down. deleteFile passes any entry it did not delete to the copier's
 * processFile.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.IntegerField;

import com.elrorio.FileCopier;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.regex.Perl5RegexFactory;
import com.elrorio.util.regex.PositiveRegex;
import com.elrorio.util.regex.Regex;

import java.io.File;

public class DeleteFilesAction extends AbstractAction {
    
    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private String directory;
    private String regularExpression;
    private boolean deleteEmptyDirectories;
    private boolean recursive;
    /**
     * Age limit handed to FileCopier.setMaxAge. The constructor sets it to 0, and any value of 0
     * or below leaves the copier's age check switched off.
     */
    private int deleteFilesOlderThan;
    /**
     * When true, directories directly under the configured directory are kept by deleteDirectory
     * even if empty. Directories deeper down can still be removed.
     */
    private boolean isUserDirectory;
    private static final String[] decodedStrings;
    
    public DeleteFilesAction() {
        deleteFilesOlderThan = 0;
        isUserDirectory = false;
    }
    
    public void setDeleteEmptyDirectories(boolean deleteEmptyDirectories) {
        this.deleteEmptyDirectories = deleteEmptyDirectories;
    }
    
    public boolean getDeleteEmptyDirectories() {
        return deleteEmptyDirectories;
    }
    
    public void setDeleteFilesOlderThan(int deleteFilesOlderThan) {
        this.deleteFilesOlderThan = deleteFilesOlderThan;
    }

    public int getDeleteFilesOlderThan() {
        return deleteFilesOlderThan;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }
    
    public String getDirectory() {
        return directory;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public void setIsUserDirectory(boolean value) {
        isUserDirectory = value;
    }

    public boolean getIsUserDirectory() {
        return isUserDirectory;
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }
    
    public boolean getRecursive() {
        return recursive;
    }
    
    public void setRegularExpression(String regularExpression) {
        this.regularExpression = regularExpression;
    }
    
    public String getRegularExpression() {
        return regularExpression;
    }

    public void execute() throws Exception {
        File dir = new File(directory);
        // regularExpression must not be null. An empty string selects PositiveRegex, and anything
        // else is compiled case-insensitively with the Perl5 factory.
        Regex regex = (regularExpression.length() > 0)?
                      (new Perl5RegexFactory().setCaseInsensetiveCompilation().create(regularExpression)):
                      (new PositiveRegex());
        FileCopier copier = new FileCopier();
        // Only a positive limit turns the age check on. For example, 0 skips both calls and the
        // copier keeps its own defaults.
        if (deleteFilesOlderThan > 0) {
            copier.setMaxAge(deleteFilesOlderThan);
            copier.setAgeCheckEnabled(true);
        }
        // The top-level call passes recursiveStage false, and only calls that deleteDirectory
        // makes from inside recursion pass true.
        deleteFiles(dir, false, regex, copier);
        resultMessage = decodedStrings[0] + dir.getAbsolutePath() + decodedStrings[1];
    }
    
    private void deleteDirectory(File dir, boolean recursiveStage, Regex regex,
                                 FileCopier copier) throws Exception {
        // The directory's own contents are processed first, so the emptiness check below sees the
        // directory after its matching files have already been removed.
        if (recursive) {
            deleteFiles(dir, true, regex, copier);
        }
        if (deleteEmptyDirectories && dir.listFiles().length == 0) {
            // the top-level entries of a user directory are kept
            if (!isUserDirectory || recursiveStage) {
                dir.delete();
            }
        }
    }
    
    /**
     * Deletes the entry only when its name matches. An entry that does not match, or whose delete
     * returned false, goes to copier.processFile instead.
     */
    private void deleteFile(File file, Regex regex, FileCopier copier) throws Exception {
        boolean deleted = false;
        // Only the bare name is matched, not the path, so a pattern cannot select entries by
        // parent directory.
        if (regex.matches(file.getName())) {
            deleted = file.delete();
        }
        if (!deleted) {
            copier.processFile(file);
        }
    }
    
    private void deleteFiles(File dir, boolean recursiveStage, Regex regex,
                             FileCopier copier) throws Exception {
        boolean flag = AbstractRemoteAction.controlFlag;
        // File.listFiles makes no promise about order, so entries are visited in whatever order
        // the file system returns.
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isDirectory()) {
                deleteDirectory(file, recursiveStage, regex, copier);
                if (flag) {
                    deleteFile(file, regex, copier);
                }
            } else {
                deleteFile(file, regex, copier);
            }
            if (flag) break;
        }
    }
    
    static {
        String[] strings = new String[2];
        DESCRIPTION = xorDecode(toXorChars(""));
        strings[0] = xorDecode(toXorChars(""));
        strings[1] = xorDecode(toXorChars(""));
        decodedStrings = strings;
        // Seven descriptors: a DirectoryField, one entry with no field type flagged false, three
        // BooleanField(false) entries, an IntegerField built from 0, 0, 65535 and 1, and the
        // inherited LOG_ACTION_DESCRIPTOR last.
        DESCRIPTORS = (new PropertyDescriptor[] {
            new PropertyDescriptor(xorDecode(toXorChars("")), true, new DirectoryField()), new PropertyDescriptor(xorDecode(toXorChars("")), false), new PropertyDescriptor(xorDecode(toXorChars("")), true, new BooleanField(false)), new PropertyDescriptor(xorDecode(toXorChars("")), true, new IntegerField(0, 0, 65535, 1)), new PropertyDescriptor(xorDecode(toXorChars("")), true, new BooleanField(false)), new PropertyDescriptor(xorDecode(toXorChars("")), true, new BooleanField(false)), LOG_ACTION_DESCRIPTOR
        });
    }
    /**
     * Copies the text into a char array and XORs its only character when the input is exactly one
     * character long. Longer input is returned unchanged.
     */
    private static char[] toXorChars(final String xorText) {
        final char[] xorChars = xorText.toCharArray();
        if (xorChars.length == 1) {
            xorChars[0] = (char) (xorChars[0] ^ 0x13);
        }
        return xorChars;
    }

    /**
     * Same scheme as the other actions but with its own five constants: the index mod 5 picks the
     * case, so indexes 0, 5, 10 and so on share the case 0 constant.
     */
    private static String xorDecode(final char[] xorChars) {
        int messageLength = xorChars.length;
        int messageCharIndex = 0;
        while (messageCharIndex < messageLength) {
            int modulus = messageCharIndex % 5;
            int decodeConstant;
            switch (modulus ) {
                case 0: {
                    decodeConstant = 0x65;
                    break;
                }
                case 1: {
                    decodeConstant = 0x41;
                    break;
                }
                case 2: {
                    decodeConstant = 0x68;
                    break;
                }
                case 3: {
                    decodeConstant = 0x0D;
                    break;
                }
                default: {
                    decodeConstant = 0x13;
                }
            }
            xorChars[messageCharIndex] = (char) (xorChars[messageCharIndex] ^ decodeConstant);
            messageCharIndex++;
        }
        return new String(xorChars).intern();
    }

}
