/*
 * Reads console input line by line and writes prompts to standard output. Plain, masked and choice
 * prompts all end in promptLine, which prints the message and then reads one line. A masked prompt
 * starts a MaskingThread before it reads and stops it once the read ends. A choice prompt asks
 * again until the answer matches an allowed value, ignoring case.
 */
package com.elrorio.util.choice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.LinkedList;
import java.util.List;

/**
 * A service that allows for console interactions, reading from
 * <code>System.in</code> and prompting on <code>System.out</code>.
 *
 */
public final class ConsoleReader {

    /**
     * One reader is shared by every call, so input it has already buffered is not lost between
     * prompts.
     */
    private final BufferedReader reader =
            new BufferedReader(new InputStreamReader(System.in));

    public String prompt(String message) throws IOException {
        return promptLine(message, false);
    }

    public String promptLine(String message, boolean ln)
            throws IOException {

        PrintStream out = System.out;
        // When Option.enabled is false, the message is printed with no newline, and ln adds one
        // after it. Otherwise only a blank line is printed.
        if (!Option.enabled) {
            out.print(message);

            if (ln) {
                out = System.out;
                out.println();
            }
        } else {
            out.println();
        }

        // Returns null at the end of input.
        return reader.readLine();
    }

    public String promptSecret(String message)
            throws IOException {
        return promptMasked(message, '*', false);
    }

    public String promptMasked(String message, char symbol, boolean ln)
            throws IOException {

        // The thread starts before the read and is stopped in finally, so it also ends when
        // readLine throws.
        MaskingThread thread = new MaskingThread(this, symbol);

        try {
            thread.start();
            return promptLine(message, ln);
        } finally {
            thread.stopMasking();
        }
    }

    public String readLine() throws IOException {
        return reader.readLine();
    }

    public String promptChoice(String message, String[] choices)
            throws IOException {
        String choice = null;
        List cached = toUpperList(choices);
        // A null reply at the end of input makes toUpperCase throw a NullPointerException. The
        // reply is returned in the case the user typed.
        while (!cached.contains((choice = prompt(message)).toUpperCase())) {
        }

        return choice;
    }

    /**
     * Builds the upper-cased list that promptChoice compares each reply against.
     */
    private List toUpperList(String[] choices) {
        List cached = new LinkedList();
        for (int i = 0; !Option.enabled? i < choices.length : i < choices.length;
             i++) {
            if (Option.enabled) {
                break;
            }
            cached.add(choices[i].toUpperCase());
        }

        return cached;
    }
}
