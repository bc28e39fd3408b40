/*
 * Uploads every local file whose name matches a configured regular expression into a remote
 * directory over an SSH-based Session, retrying up to retryLimit extra times. listFiles collects
 * the matching local files once, before any connection is made. Each attempt in execute connects,
 * sets the transfer mode and the remote directory, and then drains that list, so a retry continues
 * with the files still left. From the second attempt on, uploadFile tries to resume from the
 * remote file's size. The static AbstractRemoteAction.breakFlag stops both the file loop and
 * further retries.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.client.ProtocolException;
import com.elrorio.util.regex.FileRegexFilter;

import com.elrorio.inet.client.Session;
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

    private static final String[] lookupStrings = new String[] {
            decodeString(toKeyedChars("")), decodeString(toKeyedChars(""))};

    private String localDirectory;
    private String regularExpression;
    private String remoteDirectory;
    /**
     * Extra attempts after the first; 0 means a single attempt whose failure is rethrown at once.
     */
    private int retryLimit;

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
            new PropertyDescriptor(decodeString(toKeyedChars("")), false, new ChoiceField(new String[]{
                    decodeString(toKeyedChars("")), decodeString(toKeyedChars("")),
                    decodeString(toKeyedChars(""))})),
            new PropertyDescriptor(decodeString(toKeyedChars("")), true, ChoiceField.createRangeChoice(0, 9)),
            new PropertyDescriptor(decodeString(toKeyedChars("")), false,
                    new com.elrorio.util.reflection.types.FileField()), LOG_ACTION_DESCRIPTOR
    };

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }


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
        Session session = createSftp();
        // Built once, outside the retry loop, so every attempt works on the same shrinking list.
        List files = listFiles();

        try {
            // n starts at 0 and is passed to uploadFile, so only attempts after the first try to
            // resume.
            for (int n = 0; n <= retryLimit; n++) {
                try {
                    //
                    // when a transfer failure occurs, this action will re-establish the connection.
                    // Because of this, we must re-initialize the Session instance or otherwise we
                    // will not be connected to the server.
                    //
                    session.connect();

                    //
                    // set the transfer mode.
                    //
                    setTransferMode(session);

                    //
                    // set the remote directory
                    //
                    session.setDir(remoteDirectory);

                    //
                    // upload each file to the remote directory.
                    //
                    while (!files.isEmpty()) {
                        // Taken from the end and removed before the upload starts, so a later
                        // attempt sees only files not yet taken.
                        File file = (File) files.remove(files.size() - 1);
                        uploadFile(session, file, n);
                        if (AbstractRemoteAction.breakFlag) {
                            break;
                        }
                    }
                    // Reached even when breakFlag cut the loop short and files remain unsent.
                    resultMessage = new StringBuffer().append(lookupStrings[0]).append(regularExpression)
                            .append(lookupStrings[1]).toString();
                    return;
                } catch (Exception e) {
                    // Swallows failures until the last attempt; with retryLimit 1, the second
                    // failure is rethrown.
                    if (n >= retryLimit) {
                        throw e;
                    }
                } finally {
                    // Disconnects after every attempt, whatever its outcome, so the next iteration
                    // reconnects from scratch.
                    session.disconnect();
                }
                if (AbstractRemoteAction.breakFlag) {
                    break;
                }
            }
        } finally {
            // Closes the transport once, after the retry loop ends for any reason.
            IOTools.close(session.getTransport());
        }
    }

    /**
     * Filters the local directory with a FileRegexFilter built by createRegex from the configured
     * expression. The result is copied into an ArrayList because Arrays.asList is fixed-size and
     * execute removes from it.
     */
    private List listFiles() throws Exception {
        FileRegexFilter filter = new FileRegexFilter(createRegex(regularExpression));
        File dir = new File(localDirectory);
        File[] files = dir.listFiles(filter);
        return new ArrayList(Arrays.asList(files));
    }

    /**
     * The first attempt does a plain upload. Later attempts ask the server for the size of the
     * remote file with the same name and resume from that offset. If that throws, it uploads the
     * whole file and returns unless breakFlag is set, in which case the final upload runs again.
     */
    private void uploadFile(Session session, File file, int n) throws ProtocolException {
        if (n > 0) {
            try {
                session.resumeUpload(file, session.getFileSize(file.getName()));
                return;
            } catch (Exception e) {
                session.upload(file);
                if (!AbstractRemoteAction.breakFlag) {
                    return;
                }
            }
        }
        session.upload(file);
    }

    /**
     * Prepares the char array for decodeString: a one-character input is XORed with a fixed key
     * first, while other input passes through unchanged.
     */
    private static char[] toKeyedChars(String sh) {
        char[] c = sh.toCharArray();
        if (c.length == 1) {
            c[0] = (char) (c[0] ^ '0');
        }
        return c;
    }

    /**
     * XORs each char in place with a key picked by its index modulo 5 from five values, then
     * interns the result.
     */
    private static String decodeString(char[] c) {
        for (int i = 0, n = c.length; i < n; i++) {
            c[i] = (char) (c[i] ^ (i % 5 == 0 ? 0x1a : i % 5 == 1 ? '9' : i % 5 == 2 ? '/' : i % 5 == 3 ? 0x1d : '0'));
        }
        return new String(c).intern();
    }
}
