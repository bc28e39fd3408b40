/*
 * Runs a user-written script through ConfigRunner as a workflow step. setScript stores the text
 * after Assert.isValidString has checked it. execute first rewrites the text line by line with
 * nicefyPaths, then passes the bytes to ConfigRunner.loadBytes. When that returns, execute stores
 * a fixed result message. DESCRIPTION, the descriptor labels and the strings table are all built
 * once at class load by passing literals through decryptChars and then decryptString.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.ant.ConfigRunner;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;

import java.io.BufferedReader;
import java.io.StringReader;

public class FileTransferScriptAction extends AbstractAction {

    private static final String DESCRIPTION = decryptString(decryptChars(""));

    /**
     * There are two editable properties: the script, which is required and shown as a memo field,
     * and the shared log setting.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decryptString(decryptChars("")), true, new MemoField()),
            LOG_ACTION_DESCRIPTOR
    };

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

    protected void execute() throws Exception {
        // nicefyPaths runs first, so ConfigRunner receives the rewritten text rather than the raw
        // script. getBytes uses the platform default charset.
        new ConfigRunner().loadBytes(nicefyPaths(script).getBytes());
        resultMessage = FileTransferScriptAction.strings[3];
    }

    // Turns backslashes into forward slashes, except on lines starting with one of two prefixes.
    private static String nicefyPaths(String script) throws Exception {
        // The separator written after each line comes from the system property named by
        // strings[2]. Every line read gets one, so a non-empty script always ends with a
        // separator, and an empty script yields an empty result.
        String lineSeparator = System.getProperty(FileTransferScriptAction.strings[2]);
        StringBuffer escapedScriptBuffer = new StringBuffer();
        BufferedReader br = new BufferedReader(new StringReader(script));

        // readLine splits on \n, \r or \r\n and drops the terminator, so mixed line endings all
        // come out with the same separator.
        for (String line; (line = br.readLine()) != null;) {
            if (!line.startsWith(FileTransferScriptAction.strings[1]) &&
                    !line.startsWith(FileTransferScriptAction.strings[0])) {
                line = line.replace('\\', '/');
            }

            escapedScriptBuffer.append(line).append(lineSeparator);

            // When the shared AbstractRemoteAction.branchFlag is true, only the first line is
            // kept.
            if (AbstractRemoteAction.branchFlag) {
                break;
            }
        }
        return escapedScriptBuffer.toString();
    }

    private static final String strings[] = new String[4];
    static {
        strings[0] = decryptString(decryptChars(""));
        strings[1] = decryptString(decryptChars(""));
        strings[2] = decryptString(decryptChars(""));
        strings[3] = decryptString(decryptChars(""));
    }
    private static char[] decryptChars(final java.lang.String str)
    {
        final char[] strChars = str.toCharArray();
        // Only a one-character input is XORed with 0x4a here; empty and longer inputs pass through
        // unchanged to decryptString.
        if(strChars.length == 1) { strChars[0] ^= 0x4a; }
        return strChars;
    }
    // XORs each character with a repeating five-value key.
    private static java.lang.String decryptString(final char[] strChars)
    {
        final int strLen = strChars.length;
        // The key is chosen by position mod 5. For example, index 7 gives 7 % 5 = 2, so key 64,
        // and index 10 gives 0, so key 46. The array is changed in place, and intern makes equal
        // results share one instance.
        for(int i = 0; i < strLen; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0: key = 46; break;
                case 1: key = 12; break;
                case 2: key = 64; break;
                case 3: key = 99; break;
                default: key = 74; break;
            }
            strChars[i] ^= key;
        }
        return new java.lang.String(strChars).intern();
    }
}
