/*
 * Moves a single file into a destination directory through FileOperations.move and reports the
 * file's absolute path. Both settings pass Assert.isValidString in their setters, and execute
 * turns them into File objects only at run time.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.reflection.types.DirectoryField;

import com.elrorio.FileOperations;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class MoveFileAction extends AbstractAction {
    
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
        LOG_ACTION_DESCRIPTOR
    };
    
    private String file;
    /**
     * Used as the move target together with the source File.
     */
    private String destinationDirectory;
    
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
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
        File f = new File(file);
        File toDir = new File(destinationDirectory);
        
        FileOperations fo = new FileOperations();
        // If move throws, the exception leaves execute before resultMessage is assigned.
        fo.move(f, toDir);
        
        // f is the source File, so the message shows the file's original location resolved against
        // the working directory, not its new one.
        resultMessage = strings[0] + f.getAbsolutePath() + strings[1];
    }
    
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // One-character inputs are XORed with 69 (0x45), the same value decode uses at
            // position 4. Other lengths pass through unchanged.
            chars[0] ^= 69;
        }
        return chars;
    }
    
    // Decodes with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        // Position 0 takes 0x35, and position 7 (7 mod 5 = 2) takes 0x6d. Each call rewrites its
        // argument array in place.
        for (int i = 0; chars.length > i; i++)
            chars[i] ^= (char) (i % 5 == 0 ? 0x35 : i % 5 == 1 ? 0x36 : i % 5 == 2 ? 0x6d : i % 5 == 3 ? 0x49 : 0x45);
        return (new String(chars)).intern();
    }
}
