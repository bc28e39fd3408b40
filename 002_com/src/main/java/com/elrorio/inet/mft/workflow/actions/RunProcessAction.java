package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.mortbay.util.QuotedStringTokenizer;

/**
 * An action that executes a local process.
 *
 */
public class RunProcessAction extends AbstractAction {

    private static final String DESCRIPTION = decode(toChars(""));
    private static final String[] strings = new String[]{decode(toChars("")), decode(toChars(""))};
    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(decode(toChars("")), true, new FileField()),
            new PropertyDescriptor(decode(toChars("")), false),
            new PropertyDescriptor(decode(toChars("")), false, new FileField()),
            new PropertyDescriptor(decode(toChars("")), false, new FileField()),
            LOG_ACTION_DESCRIPTOR
    };

    private String arguments;
    private String errorStream;
    private String inputStream;
    private String program;

    /**
     * Returns the property descriptors of this action.
     *
     * @return the descriptor array.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    /**
     * Returns a short description of this action as a single line of string.
     *
     * @return a short descrpition of this action.
     */
    public String getDescription() {
        return DESCRIPTION;
    }

    /**
     * Sets the arguments of this action.
     *
     * @param arguments the arguments.
     */
    public void setArguments(String arguments) {
        this.arguments = arguments;
    }

    /**
     * Returns the arguments of this action.
     *
     * @return the arguments of this action.
     */
    public String getArguments() {
        return arguments;
    }

    /**
     * Sets the error stream to capture process error stream
     *
     * @param errorStream the intended file that will hold the error stream.
     */
    public void setErrorStream(String errorStream) {
        this.errorStream = errorStream;
    }

    /**
     * @return error stream
     */
    public String getErrorStream() {
        return errorStream;
    }

    /**
     * Sets the input stream to capture process output.
     *
     * @param inputStream the intended file that will hold the output stream.
     */
    public void setInputStream(String inputStream) {
        this.inputStream = inputStream;
    }

    /**
     * @return input stream
     */
    public String getInputStream() {
        return inputStream;
    }

    /**
     * Sets the path of the program to execute.
     *
     * @param program the path of the program to execute.
     */
    public void setProgram(String program) {
        this.program = program;
    }

    /**
     * Returns the path of the program to execute.
     *
     * @return the path of the program to execute.
     */
    public String getProgram() {
        return program;
    }

    /**
     * Executes the program
     *
     * @throws IOException if this action fails
     */
    public void execute() throws IOException {
        Process process = Runtime.getRuntime().exec(getCommandArray());
        attachOutputStream(process);
        attachErrorStream(process);
        resultMessage = new StringBuffer()
                .append(strings[1])
                .append(program)
                .append(strings[0])
                .toString();
    }

    private void attachOutputStream(Process process) throws IOException {
        if (!StringTools.isValidString(inputStream)) {
            return;
        }
        FileOutputStream outputStream = new FileOutputStream(new File(inputStream));
        new StreamCopier(process.getInputStream(), outputStream).start();
    }

    private void attachErrorStream(Process process) throws IOException {
        if (!StringTools.isValidString(errorStream)) {
            return;
        }
        FileOutputStream outputStream = new FileOutputStream(new File(errorStream));
        new StreamCopier(process.getErrorStream(), outputStream).start();
    }

    /**
     * Returns the program and argument array.
     *
     * @return the program and argument array.
     */
    public String[] getCommandArray() {
        Vector vector = new Vector();
        vector.addElement(program);
        if (arguments != null) {
            QuotedStringTokenizer quotetokenizer = new QuotedStringTokenizer(arguments, " ");
            while (quotetokenizer.hasMoreElements()) {
                vector.addElement(quotetokenizer.nextToken());
            }
        }
        String[] array = new String[vector.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = (String) vector.elementAt(i);
        }
        return array;
    }

    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 77;
        }
        return chars;
    }

    // Reverses the XOR obfuscation of the string constants.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }

}
