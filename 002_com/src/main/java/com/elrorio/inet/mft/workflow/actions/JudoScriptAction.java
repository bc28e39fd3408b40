/*
 * Runs a script supplied as a property through the JudoScript engine as a workflow action.
 * setScript stores the text, and execute has createScriptFile write it to a temporary file.
 * execute then passes that file's absolute path to a new JudoEngine and removes the file
 * afterwards, whether or not the run succeeds. The static block builds the description, the
 * property descriptors and the message strings once per class load, using decodeStrings.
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

public class JudoScriptAction extends AbstractAction {

    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    // result message, temp file suffix, temp file prefix
    private static final String[] STRINGS;

    static {
        // decodeStrings returns one string per input in the same order, so the indexes used below
        // select each constant by its position in this array.
        String[] strings = decodeStrings(new String[]{
            "",
            "",
            "",
            "",
            ""
        });
        DESCRIPTION = strings[0];
        STRINGS = new String[]{strings[2], strings[3], strings[4]};
        DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(strings[1], true,
                new MemoField()),
            LOG_ACTION_DESCRIPTOR
        };
    }

    private String script;

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        // The same static array goes to every caller and every instance, so changing one of its
        // elements affects all actions of this type.
        return DESCRIPTORS;
    }

    @Override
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

    @Override
    public void execute() throws Exception {
        final File scriptFile = createScriptFile();
        // The delete in finally runs both after a normal run and when the engine throws, so no
        // script file is left behind; resultMessage is only set when runScript returns normally.
        try {
            JudoEngine judoEngine = new JudoEngine();
            judoEngine.runScript(scriptFile.getAbsolutePath(), null, null);
            resultMessage = STRINGS[0];
        } finally {
            scriptFile.delete();
        }
    }

    private File createScriptFile() throws IOException {
        // File.createTempFile takes the prefix first and the suffix second, hence STRINGS[2]
        // before STRINGS[1]. It throws IllegalArgumentException for a prefix shorter than three
        // characters and falls back to ".tmp" for a null suffix.
        final File scriptFile = File.createTempFile(STRINGS[2], STRINGS[1]);
        try {
            FileOutputStream fos = new FileOutputStream(scriptFile);
            // getBytes uses the JVM's default charset, so non-ASCII script text is written in
            // whatever encoding that default is.
            fos.write(script.getBytes());
            fos.close();
            return scriptFile;
        } catch (IOException e) {
            // On a write failure the partly written temp file is deleted before the IOException
            // propagates to execute, which never reaches the engine call.
            scriptFile.delete();
            throw e;
        }
    }

    /**
     * Each character is XORed with a mask chosen by its index modulo 5, so indexes 0, 5, 10 share
     * one mask, indexes 1, 6, 11 the next, and so on. Each result is interned so equal constants
     * share one instance.
     */
    private static String[] decodeStrings(String[] encodedStrings) {
        String[] decoded = new String[encodedStrings.length];
        for (int i = 0, encodedStringsLength = encodedStrings.length; i < encodedStringsLength; i++) {
            char[] chars = toChars(encodedStrings[i]);
            for (int j = 0, charsLength = chars.length; j < charsLength; j++) {
                int mask;
                switch (j % 5) {
                    case 0:
                        mask = 0x3E;
                        break;
                    case 1:
                        mask = 0x5B;
                        break;
                    case 2:
                        mask = 0x6D;
                        break;
                    case 3:
                        mask = 0x3A;
                        break;
                    default:
                        mask = 0x38;
                }
                chars[j] ^= mask;
            }
            decoded[i] = new String(chars).intern();
        }
        return decoded;
    }

    private static char[] toChars(String s) {
        final char[] chars = s.toCharArray();
        // A one-character string gets the index-4 mask here and then the index-0 mask in
        // decodeStrings' loop, so single characters are transformed twice.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x38);
        }
        return chars;
    }

}
