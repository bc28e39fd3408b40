/*
 * Downloads one remote file over FTPS to a local path, retrying failed attempts up to a configured
 * limit. The accessors fill the fields. Then execute gets a client from createFtps, connects,
 * applies the transfer mode, sets the client's local directory to the target's parent, and calls
 * downloadFile and then checkIntegrity. Each attempt disconnects in a finally block, and the
 * client's debug stream is closed once after the loop. Attempts after the first try to resume from
 * the length of the partial local file before falling back to a full download.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftps.Ftps;
import com.elrorio.util.IOTools;

import java.io.File;

public class FtpsFileDownloadAction extends AbstractFtpsAction
{
    /**
     * Remote path used by the download and checksum calls, and placed in the success message.
     */
    private String remoteFile;
    /**
     * Full local path: its parent becomes the client's local directory and its name the local file
     * name.
     */
    private String localFile;
    /**
     * Checked only together with server support for the feature named by decodedStrings[2].
     */
    private boolean performChecksum;
    /**
     * Number of retries after the first attempt, so up to retryLimit + 1 attempts run. A negative
     * value makes execute return without connecting.
     */
    private int retryLimit;
    private static final String DESCRIPTION = decode(toXorChars(""));
    /**
     * Message fragments and a feature name, used by index in execute and checkIntegrity.
     */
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
    
    public String getRemoteFile()
    {
        return remoteFile;
    }
    
    public void setRemoteFile(String remoteFile)
    {
        this.remoteFile = remoteFile;
    }
    
    public String getLocalFile()
    {
        return localFile;
    }
    
    public void setLocalFile(String localFile)
    {
        this.localFile = localFile;
    }
    
    public boolean getPerformChecksum()
    {
        return performChecksum;
    }
    
    public void setPerformChecksum(boolean performChecksum)
    {
        this.performChecksum = performChecksum;
    }
    
    public int getRetryLimit()
    {
        return retryLimit;
    }
    
    public void setRetryLimit(int retryLimit)
    {
        this.retryLimit = retryLimit;
    }
    
    /**
     * With retryLimit 2, attempts i = 0, 1 and 2 run; failures at 0 and 1 are dropped, and a
     * failure at 2 is rethrown. A success sets resultMessage and returns at once.
     */
    protected void execute() throws Exception
    {
        Ftps ftps = createFtps();
        try
        {
            int i = 0;
            do
            {
                // True only on entry with a negative retryLimit, because the attempt at i ==
                // retryLimit either returns or throws.
                if (i > retryLimit) {
                    break;
                }
                try
                {
                    ftps.connect();
                    
                    setTransferMode(ftps);
                    
                    // Rebuilt on each attempt, so file.length() on a retry reflects what the
                    // failed attempt left on disk.
                    File file = new File(localFile);
                    ftps.setLocalDir(file.getParentFile());
                    downloadFile(ftps, file, i);
                    checkIntegrity(ftps, file);
                    // Set only after the integrity check passes, so a checksum mismatch counts as
                    // a failed attempt and is retried.
                    resultMessage = (decodedStrings[1] + remoteFile + decodedStrings[0]);
                    return;
                }
                catch (Exception e)
                {
                    // Earlier exceptions are discarded; only the final attempt's exception reaches
                    // the caller.
                    if (i == retryLimit) {
                        throw e;
                    }
                }
                finally
                {
                    // Runs after success, failure and the return above, so each attempt starts on
                    // a fresh connection.
                    ftps.disconnect();
                }
                // With singlePass set, the loop ends after one attempt; a swallowed failure then
                // lets execute return normally with no result message.
                i++;
            } while (!AbstractRemoteAction.singlePass);
        }
        finally
        {
            // Closed once, after all attempts.
            IOTools.close(ftps.getDebugStream());
        }
    }
    
    // On a retry, resume from the size of the partial local file and fall back to a full download.
    private void downloadFile(Ftps ftps, File file, int i) throws FtpException
    {
        // i is the attempt index, so the first attempt always does a full download.
        if (i > 0) {
            try
            {
                // Asks the server for data from the bytes already on disk; a 4096-byte partial
                // file resumes at offset 4096.
                ftps.resumeDownload(file.getName(), remoteFile, file.length());
                return;
            }
            catch (Exception e)
            {
                // A failed resume is replaced by a full download. Unless singlePass is set, that
                // full download ends the method.
                ftps.download(file.getName(), remoteFile);
                if (!AbstractRemoteAction.singlePass) {
                    return;
                }
            }
        }
        ftps.download(file.getName(), remoteFile);
    }
    
    private void checkIntegrity(Ftps ftps, File file) throws FtpException
    {
        // Skipped silently when disabled or unsupported. A mismatch throws FtpException with the
        // remote path, which execute treats as a failed attempt.
        if (performChecksum && ftps.isFeatureSupported(decodedStrings[2])) {
            if (!ftps.checksum(file, remoteFile)) throw new FtpException(remoteFile);
        }
    }
    
    /**
     * toCharArray gives a new array that decode may change in place. Only a one-character input
     * has its character XORed with 0x1E; other lengths are returned unchanged.
     */
    private static char[] toXorChars(String encoded)
    {
        char[] enc = encoded.toCharArray();
        if (enc.length == 1) {
            enc[0] = ((char)(enc[0] ^ 0x1E));
        }
        return enc;
    }
    
    // Undoes the XOR obfuscation of the class's string constants.
    private static String decode(char[] c)
    {
        // dc and c are the same array, so the loop rewrites the input. Each character is XORed
        // with one of five keys picked by index modulo 5 (indexes 0, 5 and 10 share a key), and
        // the result is interned.
        char[] dc = c;
        for (int i = 0; i < dc.length; i++) {
            switch (i % 5)
            {
            case 0: 
                c[i] = ((char)(c[i] ^ 0x6C));
                break;
            case 1: 
                c[i] = ((char)(c[i] ^ 0x7E));
                break;
            case 2: 
                c[i] = ((char)(c[i] ^ 0x29));
                break;
            case 3: 
                c[i] = ((char)(c[i] ^ 0x4D));
                break;
            default: 
                c[i] = ((char)(c[i] ^ 0x1E));
            }
        }
        return new String(dc).intern();
    }
    
    static
    {
        // Built once per class load, so getPropertyDescriptors always returns this same array. The
        // second entry is an integer field with the arguments 21, 1, 65535 and 1, and the list
        // ends with the inherited LOG_ACTION_DESCRIPTOR.
        DESCRIPTORS = new com.elrorio.util.reflection.PropertyDescriptor[] { new com.elrorio.util.reflection.PropertyDescriptor(decode(toXorChars("")), true), new com.elrorio.util.reflection.PropertyDescriptor(decode(toXorChars("")), true, new com.elrorio.util.reflection.types.IntegerField(21, 1, 65535, 1)), new com.elrorio.util.reflection.PropertyDescriptor(decode(toXorChars("")), true), new com.elrorio.util.reflection.PropertyDescriptor(decode(toXorChars("")), true, new com.elrorio.util.reflection.types.PasswordField()), new com.elrorio.util.reflection.PropertyDescriptor(decode(toXorChars("")), true), new com.elrorio.util.reflection.PropertyDescriptor(decode(toXorChars("")), true, new com.elrorio.util.reflection.types.FileField()), new com.elrorio.util.reflection.PropertyDescriptor(decode(toXorChars("")), true, new com.elrorio.util.reflection.types.ChoiceField(new String[] { decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")) })), new com.elrorio.util.reflection.PropertyDescriptor(decode(toXorChars("")), false, new com.elrorio.util.reflection.types.ChoiceField(new String[] { decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")) })), new com.elrorio.util.reflection.PropertyDescriptor(decode(toXorChars("")), true, new com.elrorio.util.reflection.types.BooleanField(false)), new com.elrorio.util.reflection.PropertyDescriptor(decode(toXorChars("")), true, new com.elrorio.util.reflection.types.ChoiceField(new String[] { "", "", "", "" })), new com.elrorio.util.reflection.PropertyDescriptor(decode(toXorChars("")), false, new com.elrorio.util.reflection.types.FileField()), LOG_ACTION_DESCRIPTOR };
    }
}
