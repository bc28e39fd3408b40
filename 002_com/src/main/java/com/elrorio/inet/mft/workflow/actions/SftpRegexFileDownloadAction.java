/*
 * Downloads every remote file whose name matches a configured regular expression from a remote
 * directory into a local directory over an SSH-based Session, retrying the whole connection up to
 * retryLimit extra times. Setters fill the four fields before execute runs. Each attempt connects,
 * sets the transfer mode and both directories, and takes the matching files from a list that is
 * built only once by initFileList. A retry therefore continues with the entries still left, and
 * from the second attempt on downloadFile tries a resume first. The static
 * AbstractRemoteAction.breakFlag stops both the file loop and further retries.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.client.FileHandle;
import com.elrorio.inet.client.ProtocolException;

import com.elrorio.inet.client.Session;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class SftpRegexFileDownloadAction extends AbstractSshAction {

    /**
     * Returned by getDescription; it is decoded once at class load and interned, so all instances
     * share one string.
     */
    private static final String DESCRIPTION = decodeString(toKeyedChars(""));

    /**
     * Entries 0 and 1 are placed before and after the regular expression in the success message
     * that execute builds.
     */
    private static final String[] lookupStrings = new String[] {
            decodeString(toKeyedChars("")), decodeString(toKeyedChars(""))};

    private String localDirectory;
    private String regularExpression;
    private String remoteDirectory;
    /**
     * Number of extra attempts after the first: the loop in execute runs retryLimit + 1 times, so
     * for example 2 gives attempts 0, 1 and 2.
     */
    private int retryLimit;

    /**
     * Descriptor table given to the host through getPropertyDescriptors; each entry has a name, a
     * required flag and optionally an editor type such as an integer, password, file, directory or
     * choice field, and the shared LOG_ACTION_DESCRIPTOR ends the list.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decodeString(toKeyedChars("")), true),
            new PropertyDescriptor(decodeString(toKeyedChars("")), true, new IntegerField(22, 1, 65535, 1)),
            new PropertyDescriptor(decodeString(toKeyedChars("")), true),
            new PropertyDescriptor(decodeString(toKeyedChars("")), true, new PasswordField()),
            new PropertyDescriptor(decodeString(toKeyedChars("")), false, new FileField()),
            new PropertyDescriptor(decodeString(toKeyedChars("")), false, new PasswordField()),
            new PropertyDescriptor(decodeString(toKeyedChars("")), true),
            new PropertyDescriptor(decodeString(toKeyedChars("")), true),
            new PropertyDescriptor(decodeString(toKeyedChars("")), true, new DirectoryField()),
            new PropertyDescriptor(decodeString(toKeyedChars("")), false, new ChoiceField(new String[]{
                    decodeString(toKeyedChars("")), decodeString(toKeyedChars("")),
                    decodeString(toKeyedChars(""))})),
            new PropertyDescriptor(decodeString(toKeyedChars("")), true, ChoiceField.createRangeChoice(0, 9)),
            new PropertyDescriptor(decodeString(toKeyedChars("")), false,
                    new com.elrorio.util.reflection.types.FileField()), LOG_ACTION_DESCRIPTOR
    };

    /**
     * Returns the static array itself, not a copy, so a write into it changes it for every
     * instance.
     */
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
        List files = null;

        try {
            // n counts attempts from 0 and is passed to downloadFile, so only attempts after the
            // first try to resume.
            for (int n = 0; n <= retryLimit; n++) {
                try {
                    //
                    // when a transfer failure occurs, this action will re-establish the connection.
                    // Because of this, we must re-initialize the Session instance or otherwise we
                    // will not be connected to the server.
                    //
                    session.connect();

                    //
                    // set the transfer mode
                    //
                    setTransferMode(session);

                    //
                    // set the local directory and remote directory.
                    //
                    session.setLocalDir(new File(localDirectory));
                    session.setDir(remoteDirectory);

                    //
                    // build the list of files to download.
                    //
                    files = initFileList(session, files);

                    //
                    // download each file to download.
                    //
                    while (!files.isEmpty()) {
                        // Takes handles from the end of the list so the other elements need not
                        // shift, and removes each handle before its transfer, so a later attempt
                        // sees only handles not yet taken.
                        FileHandle f = (FileHandle) files.remove(files.size() - 1);
                        // Joins the local directory and the remote name as plain strings;
                        // downloadFile uses this File only for its current length when resuming.
                        File file = new File(localDirectory + "" + f.getFilename());

                        downloadFile(session, f, file, n);
                        // breakFlag is static on AbstractRemoteAction and shared by all actions;
                        // when it is set, the rest of the files stay in the list but the success
                        // message below is still written.
                        if (AbstractRemoteAction.breakFlag) {
                            break;
                        }
                    }

                    resultMessage = new StringBuffer().append(lookupStrings[0]).append(regularExpression)
                            .append(lookupStrings[1]).toString();
                    return;
                } catch (Exception e) {
                    // Failures on earlier attempts are swallowed so the loop reconnects; only the
                    // last attempt's failure reaches the caller, so with retryLimit 2 the third
                    // failure is rethrown.
                    if (n == retryLimit) {
                        throw e;
                    }
                } finally {
                    // Runs after a success, after a swallowed failure and before a rethrow, so
                    // every attempt begins with a fresh connect.
                    session.disconnect();
                }
                if (AbstractRemoteAction.breakFlag) {
                    break;
                }
            }
        } finally {
            // Closes the transport once, after all attempts end by return, break or exception.
            IOTools.close(session.getTransport());
        }
    }

    /**
     * Lists the matching remote files only while files is still null; later attempts get the
     * partly drained list back unchanged, so handles already taken are not listed again.
     */
    private List initFileList(Session session, List files) throws ProtocolException {
        if (files == null) {
            files = Collections.list(session.listFilesMatching(regularExpression));
        }
        return files;
    }

    /**
     * On the first attempt only the plain download runs. From the second attempt on, it resumes
     * with the local file's length as the offset and falls back to a full download if the resume
     * throws. After that fallback it returns unless breakFlag is set, in which case control falls
     * through to the final full download.
     */
    private void downloadFile(Session session, FileHandle f, File file, int n) throws ProtocolException {
        if (n > 0) {
            try {
                session.resumeDownload(f.getFilename(), file.length());
                return;
            } catch (Exception e) {
                session.download(f.getFilename(), f.getFilename());
                if (!AbstractRemoteAction.breakFlag) {
                    return;
                }
            }
        }
        session.download(f.getFilename(), f.getFilename());
    }


    /**
     * Prepares the char array for decodeString: a one-character input is XORed with a fixed key
     * first, while empty or longer input passes through unchanged.
     */
    private static char[] toKeyedChars(String fh) {
        char[] c = fh.toCharArray();
        if (c.length == 1) {
            c[0] = (char) (c[0] ^ 'e');
        }
        return c;
    }

    /**
     * XORs each char in place with a key picked by its index modulo 5, cycling through five
     * values, then interns the result; the input array is overwritten.
     */
    private static String decodeString(char[] c) {
        for (int i = 0, n = c.length; i < n; i++) {
            c[i] = (char) (c[i] ^ (i % 5 == 0 ? 'l' : i % 5 == 1 ? 'd' : i % 5 == 2 ? 0x07 : i % 5 == 3 ? 'y' : 'e'));
        }
        return new String(c).intern();
    }
}
