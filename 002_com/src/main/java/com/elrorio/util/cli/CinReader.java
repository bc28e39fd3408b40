package com.elrorio.util.cli;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads answers from the console (standard input).
 */
public class CinReader {

    /**
     * One reader for the object's whole life, so input buffered ahead is kept between prompts.
     */
    private final BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));

    /** Prints the prompt and returns the line typed, without its end. */
    public String prompt(String prompt) throws IOException {
        System.out.print(prompt);
        System.out.flush();
        String line = reader.readLine();
        // End of input becomes an EOFException rather than null.
        if (line == null) throw new EOFException();
        return line;
    }
}
