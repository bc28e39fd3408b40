/*
 * Launches an external program as a workflow action, optionally sends its standard output and
 * standard error into files, and records a result message. execute joins program and arguments
 * into one command line and passes it to Runtime.exec. The two attach methods each open a file
 * only when their path field is a valid string, and each starts a StreamCopier thread that drains
 * one process stream into that file. The action waits neither for the process nor for the copier
 * threads. The description text and property descriptors are built once, in the static
 * initializer.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class RunProcessAction extends AbstractAction {
    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private String arguments;
    private String errorStream;
    private String inputStream;
    private String program;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setArguments(String arguments) {
        this.arguments = arguments;
    }

    public String getArguments() {
        return arguments;
    }

    public void setErrorStream(String errorStream) {
        this.errorStream = errorStream;
    }

    public String getErrorStream() {
        return errorStream;
    }

    public void setInputStream(String inputStream) {
        this.inputStream = inputStream;
    }

    public String getInputStream() {
        return inputStream;
    }

    public void setProgram(String program) {
        this.program = program;
    }

    public String getProgram() {
        return program;
    }

    public void execute() throws IOException {
        // When arguments is not a valid string, the command is program alone; otherwise a single
        // space separates program and arguments, so "tool" plus "-a x" gives "tool -a x".
        String cmd = program;
        if (StringTools.isValidString(arguments)) {
            cmd += " " + arguments;
        }
        // Runtime.exec(String) splits the command line on whitespace, so a path or argument
        // containing spaces becomes several tokens. If the program cannot be started, the
        // IOException leaves execute before any stream is attached.
        Process process = Runtime.getRuntime().exec(cmd);
        // The output is attached before the error stream. If opening the output file throws, the
        // error stream is never attached and resultMessage is not set, but the process has already
        // started.
        attachOutputStream(process);
        attachErrorStream(process);
        // resultMessage wraps the program value between the first and second entries of
        // decodedStrings, and is reached only when both attach calls returned normally.
        resultMessage = decodedStrings[0] + program + decodedStrings[1];
    }

    /**
     * The file named by the inputStream field receives the process's standard output, not its
     * input.
     */
    private void attachOutputStream(Process process) throws IOException {
        if (!StringTools.isValidString(inputStream)) {
            return;
        }
        // FileOutputStream creates the file or truncates an existing one. The stream is handed to
        // StreamCopier, which closes it when copying ends.
        FileOutputStream out = new FileOutputStream(new File(inputStream));
        new StreamCopier(process.getInputStream(), out).start();
    }

    private void attachErrorStream(Process process) throws IOException {
        if (!StringTools.isValidString(errorStream)) {
            return;
        }
        // The file at errorStream gets the same treatment as the output file, but is fed from the
        // process's standard error.
        FileOutputStream out = new FileOutputStream(new File(errorStream));
        new StreamCopier(process.getErrorStream(), out).start();
    }

    // Single-character strings get an extra XOR before decoding.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character string is XORed twice; for example its single char c becomes c ^ 0x5e ^
        // 72, because decryptString also applies key 72 at index 0.
        if (chars.length == 1) {
            chars[0] ^= 0x5e;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-byte XOR key.
    private static String decryptString(char[] chars) {
        // The key cycles with i % 5; for example index 7 gives 7 % 5 = 2 and so uses key 8.
        // Applying the same routine twice restores the input.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 94;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }


    /**
     * Runs before the static block below, because static initializers execute in textual order.
     * Entries 0 and 1 are the prefix and suffix of the message built in execute.
     */
    private static final String[] decodedStrings = new String[]{
        decryptString(
                toXorChars(
                        ""
                )
        ),
        decryptString(
                toXorChars(
                        ""
                )
        )
    };
    static {
        DESCRIPTION = decryptString(toXorChars(""));
        // Five entries, in this order: a required file field, an optional plain field, two
        // optional file fields, and then the inherited LOG_ACTION_DESCRIPTOR.
        DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decryptString(toXorChars("")), true, new FileField()),
            new PropertyDescriptor(decryptString(toXorChars("")), false),
            new PropertyDescriptor(decryptString(toXorChars("")), false, new FileField()),
            new PropertyDescriptor(decryptString(toXorChars("")), false, new FileField()),
            LOG_ACTION_DESCRIPTOR
        };
    }
}
