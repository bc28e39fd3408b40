/*
 * Wraps a reader and a print stream into a text console that prompts the user and reads replies
 * one line at a time. The output methods pass straight to the stream, while each prompt method
 * prints its prompt, optionally a line break, and then reads one line through readLine.
 * readWithIndicator runs a ProgressDots worker around that read and sets its stop flag in a
 * finally block. getInstance lazily builds one shared console over standard input and output, and
 * close refuses to close that instance.
 */
package com.elrorio.util.console;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.IoUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;

public class Console {
    
    /**
     * Shared console, created on the first getInstance call; close compares itself against it so
     * the standard streams stay open.
     */
    private static volatile Console instance;
    
    private final BufferedReader reader;
    private final PrintStream out;
    
    /**
     * Synchronized so that concurrent first calls create only one instance; the volatile field
     * makes the published value visible to other threads.
     */
    public static synchronized Console getInstance() {
        if (null == instance) {
            instance = new Console(new BufferedReader(new InputStreamReader(System.in, Charset.defaultCharset())), System.out);
        }
        
        return instance;
    }
    
    /**
     * Both arguments pass through ArgChecks before use; the reader is wrapped in a BufferedReader
     * so readLine can return whole lines.
     */
    public Console(Reader reader, PrintStream out) {
        ArgChecks.check(reader);
        this.reader = new BufferedReader(reader);
        ArgChecks.check(out);
        this.out = out;
    }
    
    public void print(String text) {
        out.print(text);
    }
    
    public void println(String text) {
        out.println(text);
    }
    
    public void newLine() {
        out.println();
    }
    
    public void printf(String format, Object... args) {
        out.printf(format, args);
    }
    
    public void printStackTrace(Throwable throwable) {
        throwable.printStackTrace(out);
    }
    
    public String promptForInput(String prompt) throws IOException {
        return readInput(prompt, false);
    }
    
    /**
     * The prompt is printed without a trailing line break, so the reply is typed on the same line
     * unless newLine is true. The result is whatever readLine returns, including null at end of
     * input.
     */
    public String readInput(String prompt, boolean newLine) throws IOException {
        print(prompt);
        
        if (newLine) {
            newLine();
        }
        
        return readLine();
    }
    
    public String promptSimple(String prompt) throws IOException {
        return readWithIndicator(prompt, "", false);
    }
    
    /**
     * The dots worker is started before the prompt is printed. The finally block sets its stop
     * flag even when the read throws, but stop does not wait for the worker thread to end.
     */
    public String readWithIndicator(String prompt, String text, boolean newLine) throws IOException {
        ProgressDots progressDots = new ProgressDots(out, text);
        try {
            progressDots.start();
            return readInput(prompt, newLine);
        } finally {
            progressDots.stop();
        }
    }
    
    /**
     * Matching ignores case because both the valid values and each input are uppercased. With
     * valid values "y" and "n", the input "Y" is accepted and returned exactly as typed. Prompting
     * repeats until a match; a null line at end of input makes toUpperCase throw
     * NullPointerException.
     */
    public String promptUntilValid(String prompt, String... validValues) throws IOException {
        List<String> validList = uppercaseList(validValues);
        String input;
        do {
            input = promptForInput(prompt);
        } while (!validList.contains(input.toUpperCase()));
        
        return input;
    }
    
    public String readLine() throws IOException {
        return reader.readLine();
    }
    
    /**
     * Reads single bytes directly from System.in, not through reader, and returns after consuming
     * the first byte equal to searchFor or when the stream ends.
     */
    public void skipUntil(char searchFor) throws IOException {
        int ch;
        
        while (-1 != (ch = System.in.read())) {
            if (ch == searchFor) {
                return;
            }
        }
    }
    
    public void close() {
        // the shared console instance is never closed
        if (this == instance) {
            return;
        }
        // The reader is closed before the output stream.
        IoUtils.closeQuietly(reader);
        IoUtils.closeQuietly(out);
    }
    
    /**
     * Builds the uppercased copy that promptUntilValid searches for its case-insensitive check.
     */
    private List<String> uppercaseList(String[] validValues) {
        List<String> validList = new LinkedList<String>();
        
        for (String value : validValues) {
            validList.add(value.toUpperCase());
        }
        
        return validList;
    }
    
    private static final String empty = "";
}
