/*
 * Downloads one remote file over SFTP into a local path, trying again a set number of times on
 * failure. execute gets an Sftp object from createSftp and, on each attempt, connects, calls
 * setTransferMode, points the local directory at the target file's parent and calls downloadFile,
 * disconnecting after every attempt. The first attempt always fetches the whole file. Later
 * attempts ask for a resume from the current local length and fall back to a full download if that
 * throws. The Sftp stream is closed once, after the retry loop ends.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.sftp.SftpException;

import com.elrorio.inet.sftp.Sftp;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class SftpFileDownloadAction extends AbstractSshAction {

    private static final String DESCRIPTION = decodeString(toKeyedChars(""));
    /**
     * getPropertyDescriptors returns this array itself, not a copy, so a change to one of its
     * elements is seen by every instance.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decodeString(toKeyedChars("")), true),
            new PropertyDescriptor(decodeString(toKeyedChars("")), true, new IntegerField(22, 1, 65535, 1)),
            new PropertyDescriptor(decodeString(toKeyedChars("")), true),
            new PropertyDescriptor(decodeString(toKeyedChars("")), true, new PasswordField()),
            new PropertyDescriptor(decodeString(toKeyedChars("")), false, new FileField()),
            new PropertyDescriptor(decodeString(toKeyedChars("")), false, new PasswordField()),
            new PropertyDescriptor(decodeString(toKeyedChars("")), true),
            new PropertyDescriptor(decodeString(toKeyedChars("")), true, new FileField()),
            new PropertyDescriptor(decodeString(toKeyedChars("")), false, new ChoiceField(new String[]{decodeString(toKeyedChars("")), decodeString(toKeyedChars("")), decodeString(toKeyedChars(""))})),
            new PropertyDescriptor(decodeString(toKeyedChars("")), true, new ChoiceField(new String[]{"", "", "", ""})),
            new PropertyDescriptor(decodeString(toKeyedChars("")), false, new FileField()),
            LOG_ACTION_DESCRIPTOR
    };
    private String remoteFile;
    private String localFile;
    /**
     * Number of attempts after the first: execute makes retryLimit + 1 attempts in all, so 0 means
     * one try and 2 means up to three.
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
    public String getRemoteFile() {
        return remoteFile;
    }

    public void setRemoteFile(String remoteFile) {
        this.remoteFile = remoteFile;
    }

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    protected void execute() throws Exception {
        Sftp transferContext = createSftp();
        try {
            File file = new File(localFile);
            // With retryLimit 2, i runs 0, 1, 2. A failure at i 0 or 1 is swallowed and the loop
            // starts again; only a failure at i 2 is thrown out of execute.
            for (int i = 0; i <= retryLimit; ++i) {
                try {
                    transferContext.connect();
                    setTransferMode(transferContext);
                    // For a bare name such as data.bin, getParentFile gives null, and that value
                    // goes to setLocalDir unchanged.
                    File parentFile = file.getParentFile();
                    transferContext.setLocalDir(parentFile);
                    downloadFile(transferContext, file, i);
                    // Reached only when downloadFile returned without throwing; strings[1] goes
                    // before the remote name and strings[0] after it.
                    resultMessage = new StringBuffer().append(strings[1]).append(remoteFile).append(strings[0]).toString();
                    return;
                } catch (Exception e) {
                    if (i >= retryLimit) {
                        throw e;
                    }
                } finally {
                    // Runs after a success, after a swallowed failure and before a rethrow, so the
                    // next attempt always begins with its own connect call.
                    transferContext.disconnect();
                }
            }
            return;
        } finally {
            // Closes the stream once, after all attempts, whether execute returned or threw.
            IOTools.close(transferContext.getStream());
        }
    }

    /**
     * trial is the attempt index from execute. Trial 0 downloads the whole file. A later trial
     * passes the local file's current length as the resume offset; File.length gives 0 if the file
     * is not there yet. If resumeDownload throws for any reason, the same file is downloaded in
     * full instead.
     */
    private void downloadFile(Sftp transferContext, File file, int trial) throws SftpException {
        if (trial <= 0) {
            transferContext.download(remoteFile, file.getName());
        } else {
            try {
                transferContext.resumeDownload(remoteFile, file.getName(), file.length());
            } catch (Exception e) {
                transferContext.download(remoteFile, file.getName());
            }
        }
    }

    /**
     * Pieces of the success message. The field is declared after the descriptor constants, so it
     * is initialized after them, but only execute reads it, at run time.
     */
    private static final String[] strings = { decodeString(toKeyedChars("")),decodeString(toKeyedChars(""))};

    // Decoders for the obfuscated string constants.
    private static char[] toKeyedChars(String value) {
        // Copies the literal into a new array that decodeString then changes in place; a
        // one-character value is XORed with 31 here and with 25 again at index 0 in decodeString.
        char[] chars = value.toCharArray();
        if(chars.length==1){ // strings shorter than two chars get an extra XOR on the first char
            chars[0] = (char)(chars[0]^31);
        }
        return chars;
    }
    /**
     * Each char is XORed with one of five keys chosen by its index mod 5, so index 7 uses 7 % 5 =
     * 2 and key 42. Because XOR undoes itself, running the same keys again restores the input. The
     * result is interned, so equal decoded constants share one String instance.
     */
    private static String decodeString(char[] chars) {
        for(int i=0,charsLength=chars.length; i<charsLength; i++){
            char cur = chars[i];
            int keyChar = 0;
            switch(i%5){
                case 0: keyChar = 25; break;
                case 1: keyChar = 101; break;
                case 2: keyChar = 42; break;
                case 3: keyChar = 53; break;
                default: keyChar = 31;
            }
            chars[i] = (char)(cur^keyChar);
        }
        return new String(chars).intern();
    }

}
