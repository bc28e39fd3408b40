/*
 * Uploads every file in a local directory whose name matches a regular expression into a remote
 * directory, retrying a set number of times. execute builds the list of local files once, before
 * any connection. On each attempt it connects, calls setTransferMode, changes to the remote
 * directory and drains the list from the end through uploadFile, disconnecting after each attempt.
 * Files leave the list only after a successful upload, so a retry continues with those left. After
 * the first attempt, every upload tries a resume from the remote file's size. The stream is closed
 * after the loop.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.sftp.SftpException;

import com.elrorio.inet.sftp.Sftp;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SftpRegexFileUploadAction extends AbstractSshAction {

    private static final String DESCRIPTION = decodeString(toKeyedChars(""));
    /**
     * getPropertyDescriptors returns this one shared array to every caller.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decodeString(toKeyedChars("")), true),
            new PropertyDescriptor(decodeString(toKeyedChars("")), true, new IntegerField(22, 1, 65535, 1)),
            new PropertyDescriptor(decodeString(toKeyedChars("")), true),
            new PropertyDescriptor(decodeString(toKeyedChars("")), true, new PasswordField()),
            new PropertyDescriptor(decodeString(toKeyedChars("")), false, new FileField()),
            new PropertyDescriptor(decodeString(toKeyedChars("")), false, new PasswordField()),
            new PropertyDescriptor(decodeString(toKeyedChars("")), true),
            new PropertyDescriptor(decodeString(toKeyedChars("")), true, new DirectoryField()),
            new PropertyDescriptor(decodeString(toKeyedChars("")), true),
            new PropertyDescriptor(decodeString(toKeyedChars("")), false, new ChoiceField(new String[]{decodeString(toKeyedChars("")), decodeString(toKeyedChars("")), decodeString(toKeyedChars(""))})),
            new PropertyDescriptor(decodeString(toKeyedChars("")), true, new ChoiceField(new String[]{"", "", "", ""})),
            new PropertyDescriptor(decodeString(toKeyedChars("")), false, new FileField()),
            LOG_ACTION_DESCRIPTOR
    };

    private String localDirectory;
    private String regularExpression;
    private String remoteDirectory;
    /**
     * execute tries up to retryLimit + 1 times; with 0, a single failure ends the action.
     */
    private int retryLimit;

///CLOVER:OFF
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

///CLOVER:ON
    public void setLocalDirectory(String localDirectory) {
        this.localDirectory = localDirectory;
    }

    public String getLocalDirectory() {
        return localDirectory;
    }

    public void setRegularExpression(String regularExpression) {
        this.regularExpression = regularExpression;
    }

    public String getRegularExpression() {
        return regularExpression;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    protected void execute() throws Exception {
        Sftp transferContext = createSftp();
        // Built before the try block and before connecting, so an error while listing is thrown
        // before any attempt runs.
        List files = listFiles();
        try {
            // A failure is swallowed while i is below retryLimit; at i == retryLimit it is
            // rethrown.
            for (int i = 0; i <= retryLimit; ++i) {
                try {
                    transferContext.connect();
                    setTransferMode(transferContext);
                    transferContext.setDir(remoteDirectory);
                    // A file that throws stays at the end of the list. For example, with [x, y], y
                    // finishes, x fails, and the next attempt begins again with x.
                    while (!files.isEmpty()) {
                        File file = (File) files.get(files.size() - 1);
                        uploadFile(transferContext, file, i);
                        // Removing only after uploadFile returned ensures that no finished file is
                        // sent again on a retry.
                        files.remove(files.size() - 1);
                    }
                    // Also set when the pattern matched no local file, because the while loop does
                    // not run for an empty list.
                    resultMessage = new StringBuffer().append(strings[1]).append(regularExpression).append(strings[0]).toString();
                    return;
                } catch (Exception e) {
                    if (i >= retryLimit) {
                        throw e;
                    }
                } finally {
                    // Disconnects after every attempt; files keeps only the uploads still to do.
                    transferContext.disconnect();
                }
            }
        } finally {
            // Closes the stream once, after the loop ends or an exception leaves it.
            IOTools.close(transferContext.getStream());
        }
    }

    /**
     * If localDirectory does not name a directory, File.listFiles returns null, and Arrays.asList
     * then throws a NullPointerException.
     */
    private List listFiles() throws Exception {
        // The filter wraps the pattern that createRegex builds from regularExpression; listFiles
        // checks each entry of localDirectory against it.
        FileTools.FileRegexpFilter filter = new FileTools.FileRegexpFilter(createRegex(regularExpression));
        File[] files = new File(localDirectory).listFiles(filter);
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size, and
        // execute removes entries from it.
        return new ArrayList(Arrays.asList(files));
    }

    /**
     * trial 0 uploads the whole file. Later trials resume from the size that getFilesize reports
     * for the same name in the current remote directory, and upload in full if either call throws.
     */
    private void uploadFile(Sftp transferContext, File file, int trial) throws SftpException {
        if (trial <= 0) {
            transferContext.upload(file);
        } else {
            try {
                transferContext.resumeUpload(file, transferContext.getFilesize(file.getName()));
            } catch (Exception e) {
                transferContext.upload(file);
            }
        }
    }

    /**
     * Read by execute only when a run succeeds: strings[1] goes before the expression and
     * strings[0] after it.
     */
    private static final String[] strings = { decodeString(toKeyedChars("")),decodeString(toKeyedChars(""))};

    // Decoders for the obfuscated string constants.
    private static char[] toKeyedChars(String value) {
        // Returns a new array for decodeString to change in place; a one-character value is XORed
        // here with 68 and again with 21 at index 0.
        char[] chars = value.toCharArray();
        if(chars.length==1){ // strings shorter than two chars get an extra XOR on the first char
            chars[0] = (char)(chars[0]^68);
        }
        return chars;
    }
    /**
     * Each char is XORed with the key for its index mod 5. Index 9 gives 9 % 5 = 4, which falls to
     * the default key 68. The result is interned before it is returned.
     */
    private static String decodeString(char[] chars) {
        for(int i=0,charsLength=chars.length; i<charsLength; i++){
            char cur = chars[i];
            int keyChar = 0;
            switch(i%5){
                case 0: keyChar = 21; break;
                case 1: keyChar = 65; break;
                case 2: keyChar = 77; break;
                case 3: keyChar = 43; break;
                default: keyChar = 68;
            }
            chars[i] = (char)(cur^keyChar);
        }
        return new String(chars).intern();
    }

}
