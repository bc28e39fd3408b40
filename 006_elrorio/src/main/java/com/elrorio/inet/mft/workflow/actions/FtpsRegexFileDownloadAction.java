/*
 * Downloads every file from one FTPS directory whose listing matches a regular expression into a
 * local directory. execute connects, sets the remote and local directories, applies the transfer
 * mode, and fetches the matching listing once through initFileList. It then works through the list
 * from the end and removes each entry only after it is downloaded and checked. Because the list is
 * kept across attempts, a retry continues with the entries still pending. checkLocalName rejects
 * any listed name whose canonical path leaves the local directory before that file is fetched.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.FtpFile;


import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftps.Ftps;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class FtpsRegexFileDownloadAction extends AbstractFtpsAction
{
    /**
     * Used both as the client's local directory and as the prefix of each local file path.
     */
    private String localDirectory;
    /**
     * Passed to getDirListingRegex to choose the files, and placed in the success message.
     */
    private String regularExpression;
    private String remoteDirectory;
    private boolean performChecksum;
    /**
     * Up to retryLimit + 1 connection attempts share the one file list. A negative value skips
     * everything.
     */
    private int retryLimit;
    private static final String DESCRIPTION = decode(toXorChars(""));
    private static final String[] decodedStrings = { decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")) };
    private static final com.elrorio.util.reflection.PropertyDescriptor[] DESCRIPTORS;
    
    public com.elrorio.util.reflection.PropertyDescriptor[] getPropertyDescriptors()
    {
        return DESCRIPTORS;
    }
    
    public String getDescription()
    {
        return DESCRIPTION;
    }
    
    public void setLocalDirectory(String localDirectory)
    {
        this.localDirectory = localDirectory;
    }
    
    public String getLocalDirectory()
    {
        return localDirectory;
    }
    
    public void setPerformChecksum(boolean performChecksum)
    {
        this.performChecksum = performChecksum;
    }
    
    public boolean getPerformChecksum()
    {
        return performChecksum;
    }
    
    public void setRegularExpression(String regularExpression)
    {
        this.regularExpression = regularExpression;
    }
    
    public String getRegularExpression()
    {
        return regularExpression;
    }
    
    public void setRemoteDirectory(String remoteDirectory)
    {
        this.remoteDirectory = remoteDirectory;
    }
    
    public String getRemoteDirectory()
    {
        return remoteDirectory;
    }
    
    public void setRetryLimit(int retryLimit)
    {
        this.retryLimit = retryLimit;
    }
    
    public int getRetryLimit()
    {
        return retryLimit;
    }
    
    protected void execute()
        throws Exception
    {
        // Read once, so one attempt and the processing of a single file follow a single reading of
        // singlePass.
        boolean bool = AbstractRemoteAction.singlePass;
        Ftps ftps = createFtps();
        // Null means the listing has not been fetched yet; it stays non-null across retries once
        // fetched.
        List files = null;
        try
        {
            int i = 0;
            do {
                if (i > retryLimit) {
                    break;
                }
                try
                {
                    ftps.connect();
                    
                    ftps.setDir(remoteDirectory);
                    
                    // Reapplied on each attempt because each attempt uses a new connection.
                    ftps.setLocalDir(new File(localDirectory));
                    
                    setTransferMode(ftps);
                    
                    // The list survives retries, so files already downloaded are not fetched again.
                    files = initFileList(ftps, files);
                    while (!files.isEmpty()) {
                        // Taking the last entry makes the removal below cheap and leaves earlier
                        // entries pending if this one fails.
                        FtpFile fileEntry = (FtpFile)files.get(files.size() - 1);
                        // Throws IOException before any transfer, so a bad name fails the attempt.
                        // The entry is not removed, so later retries fail on it too, and the last
                        // one rethrows.
                        checkLocalName(new File(localDirectory), fileEntry.getFilename());
                        File localFile = new File(localDirectory + "" + fileEntry.getFilename());
                        downloadFile(i, ftps, fileEntry, localFile);
                        checkIntegrity(ftps, localFile, fileEntry);
                        // Removed only after the download and checksum succeed, so a failure
                        // mid-list resumes with this file on the next attempt.
                        files.remove(files.size() - 1);
                        // With singlePass set, only one file is processed, then the success
                        // message is set and execute returns.
                        if (bool) {
                            break;
                        }
                    }
                    // Set only once the list is empty or the single-pass break is taken.
                    resultMessage = (decodedStrings[2] + regularExpression + decodedStrings[1]);
                    return;
                }
                catch (Exception e)
                {
                    // Earlier failures are dropped and the loop reconnects; the last allowed
                    // attempt rethrows.
                    if (i == retryLimit) {
                        throw e;
                    }
                }
                finally
                {
                    // Runs after each attempt, including the successful return.
                    ftps.disconnect();
                }
                // Counts attempts, not files: one attempt may download many entries.
                i++;
            } while (!bool);
        } finally {
            IOTools.close(ftps.getDebugStream());
        }
    }
    
    private static void checkLocalName(File dir, String name)
        throws IOException
    {
        // Canonical form resolves links and relative parts, so comparisons use real paths.
        File base = dir.getCanonicalFile();
        String basePath = base.getPath();
        // The trailing separator stops a sibling such as /data/inbox from matching the base
        // /data/in.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        // With base /data/in, "a.txt" gives /data/in/a.txt and passes, while "../x" gives /data/x
        // and is rejected.
        String target = new File(base, name).getCanonicalPath();
        if (!target.startsWith(basePath)) {
            throw new IOException("Invalid file name: " + name);
        }
    }
    
    private List initFileList(Ftps ftps, List files)
        throws FtpException
    {
        // Only the first successful connection lists the directory; later attempts reuse the
        // pending list.
        if (files == null) {
            files = Collections.list(ftps.getDirListingRegex(regularExpression));
        }
        return files;
    }
    
    // On a retry, resume from the size of the partial local file and fall back to a full download.
    private void downloadFile(int i, Ftps ftps, FtpFile fileEntry, File localFile)
        throws FtpException
    {
        // The first attempt at a file always does a full download; on retries every file, even one
        // never started, first tries to resume.
        if (i > 0) {
            try
            {
                // Resumes at the local file's current length; a missing local file has length 0.
                ftps.resumeDownload(fileEntry.getFilename(), localFile.length());
                return;
            }
            catch (Exception e)
            {
                // Falls back to a full download of the same name; unless singlePass is set, the
                // method ends here.
                ftps.download(fileEntry.getFilename(), fileEntry.getFilename());
                if (!AbstractRemoteAction.singlePass) {
                    return;
                }
            }
        }
        ftps.download(fileEntry.getFilename(), fileEntry.getFilename());
    }
    
    private void checkIntegrity(Ftps ftps, File localFile, FtpFile fileEntry)
        throws FtpException
    {
        // Skipped when disabled or unsupported. A mismatch throws FtpException with the remote
        // name, and the entry stays in the list for the next attempt.
        if (performChecksum && ftps.isFeatureSupported(decodedStrings[0])) {
            if (!ftps.checksum(localFile, fileEntry.getFilename())) throw new FtpException(fileEntry.getFilename());
        }
    }
    
    /**
     * Unlike the other two actions, this one XORs a one-character input with 0x7F; longer inputs
     * are returned unchanged.
     */
    private static char[] toXorChars(String encoded)
    {
        char[] enc = encoded.toCharArray();
        if (enc.length == 1) {
            enc[0] = ((char)(enc[0] ^ 0x7F));
        }
        return enc;
    }
    
    // Undoes the XOR obfuscation of the class's string constants.
    private static String decode(char[] c)
    {
        // dc aliases c, so the input array is overwritten: each character is XORed with one of
        // five keys chosen by index modulo 5, and the string is interned.
        char[] dc = c;
        for (int i = 0; i < dc.length; i++)
        {
            switch (i % 5)
            {
            case 0: 
                c[i] = ((char)(c[i] ^ 0x27));
                break;
            case 1: 
                c[i] = ((char)(c[i] ^ 0x57));
                break;
            case 2: 
                c[i] = ((char)(c[i] ^ 0x54));
                break;
            case 3: 
                c[i] = ((char)(c[i] ^ 0x6E));
                break;
            default: 
                c[i] = ((char)(c[i] ^ 0x7F));
            }
        }
        return new String(dc).intern();
    }
    
    static
    {
        // This layout adds a directory field as the seventh entry. The array is built once and
        // returned by every call to getPropertyDescriptors.
        DESCRIPTORS = new com.elrorio.util.reflection.PropertyDescriptor[] { new com.elrorio.util.reflection.PropertyDescriptor(decode(toXorChars("")), true), new com.elrorio.util.reflection.PropertyDescriptor(decode(toXorChars("")), true, new com.elrorio.util.reflection.types.IntegerField(21, 1, 65535, 1)), new com.elrorio.util.reflection.PropertyDescriptor(decode(toXorChars("")), true), new com.elrorio.util.reflection.PropertyDescriptor(decode(toXorChars("")), true, new com.elrorio.util.reflection.types.PasswordField()), new com.elrorio.util.reflection.PropertyDescriptor(decode(toXorChars("")), true), new com.elrorio.util.reflection.PropertyDescriptor(decode(toXorChars("")), true), new com.elrorio.util.reflection.PropertyDescriptor(decode(toXorChars("")), true, new com.elrorio.util.reflection.types.DirectoryField()), new com.elrorio.util.reflection.PropertyDescriptor(decode(toXorChars("")), true, new com.elrorio.util.reflection.types.ChoiceField(new String[] { decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")) })), new com.elrorio.util.reflection.PropertyDescriptor(decode(toXorChars("")), false, new com.elrorio.util.reflection.types.ChoiceField(new String[] { decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")) })), new com.elrorio.util.reflection.PropertyDescriptor(decode(toXorChars("")), true, new com.elrorio.util.reflection.types.BooleanField(false)), new com.elrorio.util.reflection.PropertyDescriptor(decode(toXorChars("")), true, new com.elrorio.util.reflection.types.ChoiceField(new String[] { "", "", "", "" })), new com.elrorio.util.reflection.PropertyDescriptor(decode(toXorChars("")), false, new com.elrorio.util.reflection.types.FileField()), LOG_ACTION_DESCRIPTOR };
    }
}
