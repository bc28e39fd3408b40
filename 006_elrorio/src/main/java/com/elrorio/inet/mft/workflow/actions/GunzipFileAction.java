/*
 * Decompresses one gzip file into a destination directory with Gzip and can delete the compressed
 * source afterwards. Both paths pass through Assert.isValidString in their setters and become File
 * objects only inside execute. The result message reports the source's absolute path.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.zip.Gzip;
import com.elrorio.util.reflection.types.DirectoryField;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class GunzipFileAction extends AbstractAction {
    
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
        new PropertyDescriptor(decode( prepare("") ), true, 
            new DirectoryField()),
        new PropertyDescriptor(decode( prepare("") ), false,
            new BooleanField(false)),
        LOG_ACTION_DESCRIPTOR
    };
    
    private String file;
    private String destinationDirectory;
    /**
     * Defaults to false here, matching the BooleanField(false) given in its descriptor.
     */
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
        Assert.isValidString(file);
        this.file = file;
    }

    public String getDestinationDirectory() {
        return destinationDirectory;
    }

    public void setDestinationDirectory(String destinationDirectory) {
        Assert.isValidString(destinationDirectory);
        this.destinationDirectory = destinationDirectory;
    }

    protected void execute() throws Exception {
        File zipped = new File(file);
        File dir = new File(destinationDirectory);
        
        Gzip gzip = new Gzip();
        // If decompress throws, execute stops here, so the source is kept and resultMessage is not
        // set.
        gzip.decompress(zipped, dir);
        
        if (deleteSource) {
            // Reached only after decompression returned normally, so the source is never removed
            // after a failed extract.
            zipped.delete();
        }
        
        // getAbsolutePath resolves a relative setting against the working directory, so the
        // message shows the full location.
        resultMessage = strings[1] + zipped.getAbsolutePath() + strings[0];
    }
    
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // Only single-character inputs change, XORed with 19 (0x13), the same value decode applies
        // at position 4.
        if (chars.length == 1) {
            chars[0] ^= 19;
        }
        return chars;
    }
    
    // Decodes with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        // Position 0 takes 0x44, and position 6 (6 mod 5 = 1) takes 0x33. The array is modified in
        // place before the interned String is built from it.
        for (int i = 0; chars.length > i; i++)
            chars[i] ^= (char) (i % 5 == 0 ? 0x44 : i % 5 == 1 ? 0x33 : i % 5 == 2 ? 0x77 : i % 5 == 3 ? 0x3e : 0x13);
        return (new String(chars)).intern();
    }
}
