/*
 * Deletes the contents of a configured local directory as a workflow action. execute optionally
 * compiles a name pattern and switches on an age filter, then walks the directory through
 * deleteFiles. deleteFiles sends each subdirectory to deleteDirectory and each plain file to
 * deleteFile, and deleteDirectory calls back into deleteFiles when recursive is set. The
 * parentReadOnly flag is false for entries directly under the configured directory and true at
 * every deeper level, and it decides whether empty directories may be removed when isUserDirectory
 * is set.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.IntegerField;

import com.elrorio.FileOperations;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;

import java.io.File;

import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

public class DeleteFilesAction extends AbstractAction {

    /**
     * A new instance is created on each execute. deleteFile hands it every entry that the pattern
     * did not already remove.
     */
    private FileOperations utils;
    private Pattern pattern;
    private Perl5Matcher matcher;
    private String directory;
    private String regularExpression;
    private boolean deleteEmptyDirectories;
    private boolean recursive;
    /**
     * Only initMatcher sets this. deleteFile reads it to decide whether pattern and matcher are in
     * use.
     */
    private boolean withRegularExpression = false;
    /**
     * Counted in days. Zero or less leaves the age filter of utils switched off.
     */
    private int deleteFilesOlderThan = 0;
    private boolean isUserDirectory = false;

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

    public void setIsUserDirectory(boolean isUserDirectory) {
        this.isUserDirectory = isUserDirectory;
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
        File file = new File(directory);
        // A non-empty expression turns on name matching, and initMatcher throws on a bad
        // expression before any file is touched.
        if(!regularExpression.equals("")) {
            initMatcher();
        }
        utils = new FileOperations();
        // The age filter is set before the walk starts, so it is in place for every entry that
        // utils.delete sees.
        if(deleteFilesOlderThan > 0) {
            utils.setAgeFilterDays(deleteFilesOlderThan);
            utils.setAgeFilterEnabled(true);
        }
        // Passing false marks the top level, so subdirectories directly under the configured
        // directory are handled with parentReadOnly false.
        deleteFiles(file, false);
        resultMessage = new StringBuffer().append(decodedStrings[1]).append(file.getAbsolutePath()).append(decodedStrings[0]).toString();
    }

    private void deleteDirectory(File file, boolean parentReadOnly) throws Exception {
        // The children are handled first, so the emptiness check below sees the directory as it is
        // after its contents were processed.
        if(recursive) {
            deleteFiles(file, true);
        }
        // The condition reduces to !isUserDirectory || parentReadOnly. Example with recursive,
        // deleteEmptyDirectories and isUserDirectory all set, for D/A/B with B empty:
        // deleteFiles(D, false) reaches A with false and B with true. B is removed, while A, now
        // empty, is kept.
        if(deleteEmptyDirectories && (file.listFiles().length == 0) && (!isUserDirectory || (isUserDirectory && parentReadOnly))) {
            file.delete();
        }
    }

    private void deleteFile(File file) throws Exception {
        boolean flag = false;
        // Perl5Matcher.matches tests the whole name. A matching file is removed directly with
        // File.delete, so utils and its age filter are never consulted for it.
        if(withRegularExpression) {
            if(matcher.matches(file.getName(), pattern)) {
                file.delete();
                flag = true;
            }
        }
        // Entries without a match go through utils.delete, and so does every entry when no pattern
        // is set.
        if(!flag) {
            utils.delete(file);
        }
    }

    private void deleteFiles(File file, boolean parentReadOnly) throws Exception {
        // The flag is read once per call. While it is true, a directory entry is also passed to
        // deleteFile after deleteDirectory, and the loop stops after the first entry.
        boolean con = AbstractRemoteAction.controlFlag;
        File f[];
        int i = (f = file.listFiles()).length;
        for(int j = 0; j < i; j++) {
            File tmpFile = f[j];
            if(tmpFile.isDirectory()) {
                deleteDirectory(tmpFile, parentReadOnly);
                if(con) {
                    deleteFile(tmpFile);
                }
            } else {
                deleteFile(tmpFile);
            }
            if(con) {
                break;
            }
        }
    }

    private void initMatcher() throws Exception {
        Perl5Compiler compiler = new Perl5Compiler();
        matcher = new Perl5Matcher();
        // Option 1 is Perl5Compiler.CASE_INSENSITIVE_MASK, so names match regardless of letter
        // case.
        pattern = compiler.compile(regularExpression, 1);
        withRegularExpression = true;
    }

    private static final String DESCRIPTION;
    private static final String[] decodedStrings;
    private static final PropertyDescriptor DESCRIPTORS[];

    // Decodes an XOR-obfuscated string constant
    private static String decryptString(char chars[]) {
        // The array is rewritten in place. Each char is XORed with one of five keys picked by its
        // index mod 5, so index 6 uses the case-1 key, and the resulting string is interned.
        int i = chars.length;
        for(int j = 0; i > j; j++) {
            switch(j % 5) {
            case 0: 
                chars[j] = (char)(chars[j] ^ 0xd);
                break;

            case 1: 
                chars[j] = (char)(chars[j] ^ 5);
                break;

            case 2: 
                chars[j] = (char)(chars[j] ^ 0x26);
                break;

            case 3: 
                chars[j] = (char)(chars[j] ^ 0x56);
                break;

            default:
                chars[j] = (char)(chars[j] ^ 0x48);
                break;
            }
        }
        return (new String(chars)).intern();
    }
    
    static {
        // All string constants are filled before DESCRIPTORS. The six descriptors carry a
        // directory field, one entry with no field type, an integer field and three boolean
        // fields, with the shared log descriptor last.
        String[] s = new String[2];
        DESCRIPTION = decryptString(toXorChars(""));
        s[0] = decryptString(toXorChars(""));
        s[1] = decryptString(toXorChars(""));
        decodedStrings = s;
        DESCRIPTORS = new PropertyDescriptor[] {
            new PropertyDescriptor(decryptString(toXorChars("")), true, new DirectoryField()), new PropertyDescriptor(decryptString(toXorChars("")), false), new PropertyDescriptor(decryptString(toXorChars("")), true, new BooleanField(false)), new PropertyDescriptor(decryptString(toXorChars("")), true, new IntegerField(0, 0, 0xffff, 1)), new PropertyDescriptor(decryptString(toXorChars("")), true, new BooleanField(false)), new PropertyDescriptor(decryptString(toXorChars("")), true, new BooleanField(false)), LOG_ACTION_DESCRIPTOR
        };
    }
    
    private static char[] toXorChars(String base) {
        char sDecryptOutput[] = base.toCharArray();
        // Only a one-char array has its char XORed with 'H'. Longer input is returned as its plain
        // char array.
        if (sDecryptOutput.length == 1)
            sDecryptOutput[0] ^= 'H';
        return sDecryptOutput;
    }
    
}
