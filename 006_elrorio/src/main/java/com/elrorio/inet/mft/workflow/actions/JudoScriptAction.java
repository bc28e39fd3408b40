/*
 * Runs user-entered script text through JudoEngine. execute first calls createScriptFile, then
 * hands that file's absolute path to runScript, and removes the file in a finally block. The
 * script is the only property besides the shared log descriptor. setScript checks it with
 * Assert.isValidString, so execute can call getBytes on it.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.reflection.types.MemoField;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.judoscript.JudoEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Workflow action which writes the specified JudoScript to a temporary file and executes it.
 */
public class JudoScriptAction extends AbstractAction {

    //<editor-fold defaultstate="collapsed" desc=" Obfuscated Strings "> 
    private static final String DESCRIPTION = decode( prepare("") );
    private static final String[] strings = {
        decode( prepare("") ),
        decode( prepare("") ),
        decode( prepare("") )
    };
    //</editor-fold> 
    
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
        new PropertyDescriptor(decode( prepare("") ), true, new MemoField()), LOG_ACTION_DESCRIPTOR
    };
    
    /////////////////////////////////////////////////////////////////////////////
    // private instance data
    /////////////////////////////////////////////////////////////////////////////
    
    private String script;
    
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getScript() {
        return script;
    }
    
    public void setScript(String script) {
        Assert.isValidString(script);
        this.script = script;
    }
    
    /////////////////////////////////////////////////////////////////////////////
    // part of AbstractAction extension implementation
    /////////////////////////////////////////////////////////////////////////////

    public void execute() throws Exception {
        File scriptFile = createScriptFile();
        try {
            JudoEngine engine = new JudoEngine();
            // runScript gets the path and two null arguments. Any exception from the script
            // propagates out of execute.
            engine.runScript(scriptFile.getAbsolutePath(), null, null);
            // Set only after runScript returns, so a failing script leaves resultMessage as it
            // was.
            resultMessage = strings[2];
        } finally {
            // The temporary file is removed whether the script succeeds or throws, so repeated
            // runs don't leave script files behind.
            scriptFile.delete();
        }
    }
    
    /////////////////////////////////////////////////////////////////////////////
    // private methods
    /////////////////////////////////////////////////////////////////////////////
    
    private File createScriptFile() throws IOException {
        // Per File.createTempFile, strings[1] is the name prefix and strings[0] the suffix, and
        // the file goes into the default temporary directory.
        File scriptFile = File.createTempFile(strings[1], strings[0]);
        try {
            FileOutputStream fos = new FileOutputStream(scriptFile);
            // getBytes() encodes with the platform default charset, so the bytes on disk depend on
            // the JVM's settings.
            fos.write(script.getBytes());
            fos.close();
            return scriptFile;
        } catch(IOException ioex) {
            // The partly written file is removed before the exception is rethrown, because the
            // caller never receives its path and could not delete it.
            scriptFile.delete();
            throw ioex;
        }
    }
    
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // 66 is 0x42, the value decode uses at position 4, and only one-character inputs are
            // changed.
            chars[0] ^= 66;
        }
        return chars;
    }
    
    // Decodes with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        // Positions 1 and 4 both use 0x42. For example, position 9 (9 mod 5 = 4) also takes 0x42.
        for (int i = 0; chars.length > i; i++)
            chars[i] ^= (char) (i % 5 == 0 ? 0x2d : i % 5 == 1 ? 0x42 : i % 5 == 2 ? 0x1 : i % 5 == 3 ? 0x3 : 0x42);
        return (new String(chars)).intern();
    }
}
