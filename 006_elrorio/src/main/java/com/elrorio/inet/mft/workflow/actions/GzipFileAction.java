/*
 * Compresses one file with Gzip, then optionally deletes the uncompressed original. When an
 * explicit destination is set the output goes there, and otherwise the single-argument compress
 * decides the target. Unlike file, destinationFile is stored without a validity check, so execute
 * itself treats null and blank as unset. The result message reports the source's absolute path.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.zip.Gzip;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class GzipFileAction extends AbstractAction {
    
    //<editor-fold defaultstate="collapsed" desc=" Obfuscated Strings "> 
    private static final String DESCRIPTION = decode( prepare("") );
    private static final String[] strings = {
        decode( prepare("") ),
        decode( prepare("") )
    };
    //</editor-fold> 
    
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
        new PropertyDescriptor(decode( prepare("") ), true, 
            new FileField()),
        new PropertyDescriptor(decode( prepare("") ), false, 
            new FileField()),
        new PropertyDescriptor(decode( prepare("") ), false,
            new BooleanField(false)),
        LOG_ACTION_DESCRIPTOR
    };
    
    private String file;
    /**
     * Optional. Null, empty or whitespace-only values all make execute use the single-argument
     * compress.
     */
    private String destinationFile;
    private boolean deleteSource = false;
    
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }
    
    public boolean getDeleteSource() {
        return deleteSource;
    }
    
    public void setDeleteSource(boolean deleteSource) {
        this.deleteSource = deleteSource;
    }
    
    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        // Checked before storing because execute builds a File from it with no further test.
        Assert.isValidString(file);
        this.file = file;
    }

    public String getDestinationFile() {
        return destinationFile;
    }

    public void setDestinationFile(String destinationFile) {
        this.destinationFile = destinationFile;
    }

    protected void execute() throws Exception {
        File uncompressed = new File(file);
        
        Gzip gzip = new Gzip();
        
        // Because of trim(), a value made only of spaces counts as unset instead of naming a file.
        if (destinationFile != null && destinationFile.trim().length() > 0) {
            File zipped = new File(destinationFile);
            gzip.compress(uncompressed, zipped);
            
            if (AbstractRemoteAction.stopRequested) gzip.compress(uncompressed);
        }
        else gzip.compress(uncompressed);
        
        // Runs only when compression returned without an exception, so a failed compress leaves
        // the original in place. The deletion also comes before the message, which still uses the
        // deleted file's path.
        if (deleteSource) uncompressed.delete();
        // The path comes from the uncompressed source, not the destination, so the message names
        // the input file.
        resultMessage = strings[0] + uncompressed.getAbsolutePath() + strings[1];
    }
    
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is touched, XORed with 6, the same value decode uses at
            // position 4.
            chars[0] ^= 6;
        }
        return chars;
    }
    
    // Decodes with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        // Position 3 uses 0x7, and position 5 wraps back to 0x5c. The array is rewritten in place
        // and the interned String is returned.
        for (int i = 0; chars.length > i; i++)
            chars[i] ^= (char) (i % 5 == 0 ? 0x5c : i % 5 == 1 ? 0x51 : i % 5 == 2 ? 0x29 : i % 5 == 3 ? 0x7 : 0x6);
        return (new String(chars)).intern();
    }
}
