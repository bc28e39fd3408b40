/*
 * Uploads every local file that matches a configured pattern into one remote directory over FTPS,
 * and retries the whole session up to a configured number of extra times. execute lists the
 * matching files once and shares that list across attempts. Each attempt connects, enters
 * remoteDirectory, sets the transfer mode and drains the list from its end, removing a file only
 * after its upload and optional checksum succeed. A later attempt therefore starts with the file
 * that failed, and uploadFile switches from plain uploads to resumed uploads once the attempt
 * index is above zero.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.IntegerField;

import com.elrorio.inet.ftps.Ftps;

import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FtpsRegexFileUploadAction extends AbstractFtpsAction {

    //<editor-fold defaultstate="collapsed" desc=" Obfuscated Strings "> 
    private static final String DESCRIPTION = decode( prepare("") );
    /**
     * Index 0 is the feature name passed to isFeatureSupported before a checksum, and indexes 2
     * and 1 go before and after the pattern in the success message.
     */
    private static final String[] strings = {
        decode( prepare("") ),
        decode( prepare("") ),
        decode( prepare("") )
    };
    //</editor-fold> 
    
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
        new PropertyDescriptor(decode( prepare("") ), true),
        new PropertyDescriptor(decode( prepare("") ), true,
            new IntegerField(21, 1, 65535, 1)),
        new PropertyDescriptor(decode( prepare("") ), true),
        new PropertyDescriptor(decode( prepare("") ), true,
            new PasswordField()),
        new PropertyDescriptor(decode( prepare("") ), true),
        new PropertyDescriptor(decode( prepare("") ), true,
            new DirectoryField()),
        new PropertyDescriptor(decode( prepare("") ), true),
        new PropertyDescriptor(decode( prepare("")
            ), true,
            new ChoiceField(new String[] {decode( prepare("") ), decode( prepare("") ), decode( prepare("") )})),
        new PropertyDescriptor(decode( prepare("") ), false,
            new ChoiceField(new String[] {decode( prepare("") ), decode( prepare("") ), decode( prepare("") )})),
        new PropertyDescriptor(decode( prepare("") ), true,
            new BooleanField(false)),
        new PropertyDescriptor(decode( prepare("") )
            , true,
            new ChoiceField(new String[] {"", "", "", ""})),
        new PropertyDescriptor(decode( prepare("") ), false,
            new FileField()),
        LOG_ACTION_DESCRIPTOR
    };
    
    //<editor-fold defaultstate="collapsed" desc=" Instance Members "> 
    private String localDirectory;
    private String regularExpression;
    private String remoteDirectory;
    private boolean performChecksum;
    /**
     * Extra attempts after the first: 0 gives one attempt and 2 gives three. A negative value
     * skips the loop entirely, so nothing connects and no result message is set.
     */
    private int retryLimit;
    //</editor-fold> 
    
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

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    public boolean getPerformChecksum() {
        return performChecksum;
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
        boolean outerStop = AbstractRemoteAction.stopRequested;
        
        Ftps ftp = createFtps();
        List files = listFiles();
        
        try {
            // The bound is inclusive, so attempt indexes run from 0 through retryLimit, and index
            // 0 is the only one that does full uploads.
            for (int i=0; i <= retryLimit; i++) {
                try {
                    ftp.connect();
                    ftp.setDir(remoteDirectory);
                    setTransferMode(ftp);
                    while (!files.isEmpty()) {
                        // Taking the last element keeps removal cheap on the ArrayList, and files
                        // not yet sent stay in the list for the next attempt.
                        File file = (File) files.get(files.size() - 1);
                        uploadFile(i, ftp, file);
                        checkIntegrity(ftp, file);
                        // Removal comes only after checkIntegrity returns, so a failed transfer or
                        // a failed checksum keeps the file at the end of the list, where the retry
                        // takes it first.
                        files.remove(files.size() - 1);

                        if (outerStop) break; 
                    }
                    
                    // Reached only when the list is empty. An empty match still connects and then
                    // reports success with nothing uploaded.
                    resultMessage = strings[2] + regularExpression + strings[1];
                    break;
                } catch (Exception ex) {
                    // Failures before the last attempt are swallowed so the loop reconnects, and
                    // only the exception from the final attempt reaches the caller.
                    if (i == retryLimit) throw ex;
                } finally {
                    // Runs after every attempt, successful or not, so each retry begins with a
                    // fresh connect and setDir.
                    ftp.disconnect();
                }

                if (outerStop) return;
            }
        }
        finally {
            // The debug stream is closed once, after all attempts, whether execute returns or
            // throws.
            IOTools.close(ftp.getDebugStream());
        }
    }
    
    private List listFiles() throws Exception {
        FileTools.FileRegexpFilter filter = new FileTools.FileRegexpFilter(createRegex(regularExpression));
        File[] files = new File(localDirectory).listFiles(filter);
        // The array is copied into an ArrayList because the list from Arrays.asList has a fixed
        // size and execute removes elements from it.
        return new ArrayList(Arrays.asList(files));
    }
    
    // Retries resume the upload from the remote size, falling back to a full upload.
    private void uploadFile(int attempt, Ftps ftp, File file) throws FtpException {
        // Attempt 0 always sends the whole file and never looks at the remote size.
        if (attempt == 0) {
            ftp.upload(file);
            return;
        }

        try {
            // The remote size is looked up by the local file's bare name, relative to the
            // directory execute set. If the lookup or the resume throws, the file is sent again in
            // full.
            ftp.resumeUpload(file, ftp.getFilesize(file.getName()));
        }
        catch (Exception ex) {
            ftp.upload(file);
            if (AbstractRemoteAction.stopRequested) ftp.upload(file);
        }
    }

    private void checkIntegrity(Ftps ftp, File file) throws FtpException {
        // The check runs only when it is enabled and the server reports the feature, and otherwise
        // the file passes unchecked. A mismatch throws FtpException with the file name, which
        // execute handles like any failed attempt.
        if (performChecksum && ftp.isFeatureSupported(strings[0])) {
            if (!ftp.checksum(file, file.getName())) throw new FtpException(file.getName());
        }
    }
    
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is changed, XORed with 0x72, the same value decode uses at
        // position 4. decode then XORs position 0 with 0x55, so that character ends up XORed with
        // both. Longer inputs pass through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x72;
        }
        return chars;
    }
    
    // Decodes with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        // The key is picked by position modulo 5, so position 7 (remainder 2) takes 0x9. The array
        // is changed in place, and interning makes equal results share one String instance.
        for (int i = 0; chars.length > i; i++)
            chars[i] ^= (char) (i % 5 == 0 ? 0x55 : i % 5 == 1 ? 65 : i % 5 == 2 ? 0x9 : i % 5 == 3 ? 0x67 : 0x72);
        return (new String(chars)).intern();
    }
}
