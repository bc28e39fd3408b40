/*
 * Rewrites a text file's line endings as a workflow action. The setters store the source path,
 * destination, an optional character set name, the source and target end-of-line styles and a
 * delete flag. execute hands these to a LineEndingConverter, with getLineTerminator mapping each
 * style name to its terminator. The same style constants fill the choice lists in DESCRIPTORS, and
 * every text constant is built at class load by toChars and decode.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.LineEndingConverter;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class ConvertFileAction extends AbstractAction {

    /**
     * These three style constants must stay above DESCRIPTORS: static fields initialise in textual
     * order, so moving them below would put null entries into the choice lists.
     */
    private static final String MSDOS = decode(toChars(""));
    private static final String MAC = decode(toChars(""));
    private static final String UNIX = decode(toChars(""));

    private static final String DESCRIPTION = decode(toChars(""));
    private static final String[] MESSAGES = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};
    /**
     * In order, the entries are a file field, a directory field, a plain entry, two choice fields
     * offering the styles getLineTerminator accepts, a boolean field defaulting to false, and the
     * shared log descriptor.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decode(toChars("")), true, new FileField()),
            new PropertyDescriptor(decode(toChars("")), true, new DirectoryField()),
            new PropertyDescriptor(decode(toChars("")), false),
            new PropertyDescriptor(decode(toChars("")), true, new ChoiceField(new String[]{MSDOS, UNIX, MAC})),
            new PropertyDescriptor(decode(toChars("")), true, new ChoiceField(new String[]{MSDOS, UNIX, MAC})),
            new PropertyDescriptor(decode(toChars("")), false, new BooleanField(false)),
            AbstractAction.LOG_ACTION_DESCRIPTOR};

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    private String file;
    private String destination;
    private String encoding;
    private String sourceEol;
    private String destinationEol;
    private boolean deleteSource;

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

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        Assert.isValidString(destination);
        this.destination = destination;
    }

    public String getSourceEol() {
        return sourceEol;
    }

    public void setSourceEol(String sourceEol) {
        Assert.isValidString(sourceEol);
        this.sourceEol = sourceEol;
    }

    public String getDestinationEol() {
        return destinationEol;
    }

    public void setDestinationEol(String destinationEol) {
        Assert.isValidString(destinationEol);
        this.destinationEol = destinationEol;
    }

    public String getEncoding() {
        return encoding;
    }

    /**
     * Unlike the other setters this one does no validation, and a null encoding is allowed;
     * execute then leaves the converter's own character set untouched.
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    protected void execute() throws Exception {
        File source = new File(file);
        File destinationFile = new File(destination);

        LineEndingConverter converter = new LineEndingConverter();
        if (encoding != null) {
            converter.setName(encoding);
        }
        // Both terminators are evaluated as arguments before convertLines runs, so an unknown or
        // null style fails before any file is read or written.
        converter.convertLines(source, getLineTerminator(sourceEol), destinationFile, getLineTerminator(destinationEol));

        // Reached only when conversion returned normally, so an exception during conversion leaves
        // the source file in place.
        if (deleteSource) {
            source.delete();
        }

        resultMessage = MESSAGES[1] + source.getAbsolutePath() + MESSAGES[0];
    }

    private String getLineTerminator(String eol) {
        // The input is lower-cased before comparison, so a match depends on the constants
        // themselves being lower case; a null eol throws NullPointerException here, and an
        // unmatched value throws IllegalArgumentException below.
        String lowCaseEol = eol.toLowerCase();
        if (lowCaseEol.equals(MSDOS)) {
            return MESSAGES[3];
        } else if (lowCaseEol.equals(MAC)) {
            return "\r";
        } else if (lowCaseEol.equals(UNIX)) {
            return "\n";
        } else {
            throw new IllegalArgumentException(MESSAGES[2]);
        }
    }

    // Prepares a stored constant for decoding
    private static char[] toChars(String s) {
        // The literal is copied into a fresh array, and only a one-character string gets masked
        // here, so its index 0 is XORed twice: once here and once by decode with key 14.
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x72;
        }
        return cs;
    }

    // Restores a stored constant with a repeating XOR key
    private static String decode(char[] cs) {
        // Each character is XORed with the key picked by its index mod 5, and the array is changed
        // in place; for example, index 7 gives 7 % 5 = 2 and key 120.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 114;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        // Interning makes equal decoded constants share one instance, though every comparison in
        // this class uses equals.
        return new String(cs).intern();
    }

}
