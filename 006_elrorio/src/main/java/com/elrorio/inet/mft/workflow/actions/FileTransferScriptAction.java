/*
 * Runs a multi-line configuration script held by a workflow action. execute first passes the
 * script through nicefyPaths, which turns backslashes into forward slashes line by line, then
 * hands the bytes to ConfigRunner.loadBytes and sets the result message. Every display string,
 * line marker and property name comes from the same two helpers at class load. Java runs static
 * initialisers in textual order, so encodedStrings is filled before the static block reads it.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.reflection.types.MemoField;

import com.elrorio.ant.ConfigRunner;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;

import java.io.BufferedReader;
import java.io.StringReader;

public class FileTransferScriptAction extends AbstractAction {
    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;

    /**
     * Multi-line script text; setScript runs Assert.isValidString on it before storing.
     */
    private String script;

    private static final String[] encodedStrings = new String[] {
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars(""))
    };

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

    protected void execute() throws Exception {
        String path = nicefyPaths(script);

        // getBytes uses the platform default charset. resultMessage is set only if loadBytes
        // returns without throwing.
        new ConfigRunner().loadBytes(path.getBytes());

        resultMessage = encodedStrings[3];
    }

    // Turns backslashes into slashes, except on lines that start with either of the two markers
    private static String nicefyPaths(String s) throws Exception {
        String line;
        // The separator comes from a system property and is appended after every line, including
        // the last one.
        String separator = System.getProperty(encodedStrings[2]);
        StringBuffer retval = new StringBuffer();
        BufferedReader reader = new BufferedReader(new StringReader(s));
        // readLine strips each terminator, so "a\\b\r\nc" becomes "a/b", separator, "c",
        // separator, with every original line ending replaced by the separator.
        while ((line = reader.readLine()) != null) {
            char backslash = '\\';
            if (!line.startsWith(encodedStrings[0]) && !line.startsWith(encodedStrings[1])) {
                line = line.replace(backslash, '/');
            }
            retval.append(line).append(separator);
            // While AbstractRemoteAction.controlFlag is set, only the first line is kept.
            if (AbstractRemoteAction.controlFlag) break;
        }

        return retval.toString();
    }

    /**
     * Only a one-character input is XORed here, with 113. A longer input is returned unchanged and
     * goes to decryptString as is.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            int xor = 113;
            chars[0] = (char) (chars[0] ^ xor);
        }

        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key
    private static String decryptString(char[] enc) {
        // The clone leaves the caller's array untouched.
        char[] dec = enc.clone();
        int len = dec.length;
        for (int i = 0; i < len; i++) {
            int keyInt = 113;
            // When i % 5 is 4, no case matches and the default 113 stays. For example, i = 9 uses
            // 113 and i = 7 uses 38.
            switch (i % 5) {
                case 0: keyInt = 101; break;
                case 1: keyInt = 103; break;
                case 2: keyInt = 38; break;
                case 3: keyInt = 119; break;
            }
            dec[i] = (char) (dec[i] ^ keyInt);
        }

        // intern returns the pooled instance, so equal results share one String object.
        return new String(dec).intern();
    }

    static {
        DESCRIPTION = decryptString(toXorChars(""));
        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(decryptString(toXorChars("")), true, new MemoField()),
                LOG_ACTION_DESCRIPTOR
        };
    }
}
