package com.elrorio.util;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/** Reads a password typed at the console without echoing it. */
public class PasswordField {

    /** Prints the prompt and reads one line; the console hides the typing when the input is the console. */
    public static char[] getPassword(InputStream in, String prompt) throws IOException {
        Console console = System.console();
        // Typing is hidden only for the real console. Any other stream, or no console, echoes the
        // input. Returns null at end of input.
        if (in == System.in && console != null) {
            return console.readPassword("%s", prompt);
        }
        System.out.print(prompt);
        String line = new BufferedReader(new InputStreamReader(in)).readLine();
        return line == null ? null : line.toCharArray();
    }
}
