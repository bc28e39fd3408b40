/*
 * Wraps a reader and a print stream with prompt helpers. Each prompt prints a question, optionally
 * a newline, then blocks for one line of input. getInstance lazily builds one process-wide console
 * over System.in and System.out, and close() leaves that shared one open while closing any other.
 * promptWithIndicator runs a ProgressIndicator on its own thread while it waits for the line.
 */
package com.elrorio.util.rule;

import com.elrorio.util.IoUtils;
import com.elrorio.util.ArgChecks;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;

/**
 * Encapsulates the JVM console.
 */
public class Console {

    private static final String EMPTY = "";

    /**
     * The field is volatile because close() reads it without taking the lock that getInstance
     * holds.
     */
    private static volatile Console instance;

    private final BufferedReader reader;
    private final PrintStream output;

    /**
     * Synchronized so that concurrent first callers create only one instance. Its reader decodes
     * with the platform default charset.
     */
    public static synchronized Console getInstance()  {
        if (instance == null) {
            instance = new Console(new BufferedReader(new InputStreamReader(System.in, Charset.defaultCharset())), System.out);
        }
        return instance;
    }

    public Console(Reader reader, PrintStream output) {
        ArgChecks.checkNotNull(reader);
        // The reader is wrapped even when it is already buffered, as it is from getInstance, so
        // readLine is available for any Reader.
        this.reader = new BufferedReader(reader);
        ArgChecks.checkNotNull(output);
        this.output = output;
    }

    public void print(String text) {
        output.print(text);
    }

    public void println(String text) {
        output.println(text);
    }

    public void newLine() {
        output.println();
    }

    public void printf(String format, Object... arguments) {
        output.printf(format, arguments);
    }

    public void printStackTrace(Throwable e) {
        e.printStackTrace(output);
    }

    /**
     * @param question Question text
     * @return Entered from the console text before user pressed {@code Enter}
     * @throws IOException if reading from the console fails
     */
    public String prompt(String question) throws IOException {
        return promptLine(question, false);
    }


    public String promptLine(String question, boolean newLineAfterQuestion) throws IOException {
        print(question);
        if(newLineAfterQuestion){
            newLine();
        }
        // At end of input this returns null, as BufferedReader.readLine does.
        return readLine();
    }

    /**
     * @param message Message to prompt
     * @return Text entered from the console before user pressed {@code Enter}.
     * @throws IOException if reading from the console fails
     */
    public String promptBlank(String message) throws IOException {
        // The indicator text is empty, so the progress thread prints nothing visible while the
        // line is read.
        return promptWithIndicator(message, EMPTY, false);
    }

    public String promptWithIndicator(String message, String indicator, boolean newLineAfterIndicator) throws IOException {
        // The flag is forwarded as promptLine's newLineAfterQuestion, so the newline follows the
        // message.
        ProgressIndicator progressIndicator = new ProgressIndicator(output, indicator);
        try {
            progressIndicator.start();
            return promptLine(message, newLineAfterIndicator);
        } finally {
            // stop() runs in finally, so the printing thread is told to end even when the read
            // throws. It only sets a flag, so the thread may print once more after the read
            // returns.
            progressIndicator.stop();
        }
    }

    /**
     * Matching is case-insensitive, with both sides upper-cased, but the input is returned as
     * typed. Example: options "y" and "n" with input "Y" return "Y". At end of input prompt
     * returns null, and toUpperCase then throws NullPointerException.
     */
    public String promptUntilOneOf(String question, String... options) throws IOException {
        List<String> optionList = toUpperList(options);
        String input;
        do {
            input = prompt(question);
        } while (!optionList.contains(input.toUpperCase()));
        return input;
    }

    public String readLine() throws IOException {
        return reader.readLine();
    }

    public void skipUntil(char delimiter) throws IOException {
        int character;
        // This reads raw bytes straight from System.in, bypassing reader, and stops after the
        // first byte equal to delimiter or at end of stream.
        while ((character = System.in.read()) != -1) {
            if (character == delimiter) {
                return;
            }
        }
    }

    public void close() {
        // The shared instance is never closed here, so System.in and System.out stay open. A
        // console built with the public constructor closes both of its streams.
        if (this != instance) {
            IoUtils.closeQuietly(reader);
            IoUtils.closeQuietly(output);
        }
    }

    private List<String> toUpperList(String[] items) {
        List<String> itemList = new LinkedList<>();
        for (String item : items) {
            itemList.add(item.toUpperCase());
        }
        return itemList;
    }
}
