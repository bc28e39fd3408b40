/*
 * Base class for settings readers. Each value comes from a parsed command-line option when that
 * option is present; otherwise the user is asked on the console, and a blank result falls back to
 * a default. The numeric readers build on readString and turn read or parse failures into the
 * default.
 */
package com.elrorio.ftcl;

import com.elrorio.util.TextUtils;
import com.elrorio.util.choice.Candidate;
import com.elrorio.util.choice.ConsoleReader;
import com.elrorio.util.choice.OptionResolver;
import java.io.IOException;

abstract class AbstractSettingReader {

    private ConsoleReader reader;

    protected AbstractSettingReader() {
        reader = new ConsoleReader();
    }

    /**
     * An option that is present wins over the prompt even when its value is blank, but a blank
     * value from either source is then replaced by defaultValue.
     */
    protected String readString(OptionResolver resolver, Candidate candidate, String prompt, String defaultValue) throws IOException {
        String result = resolver.contains(candidate) ? resolver.valueOf(candidate) : reader.prompt(prompt);
        result = TextUtils.hasText(result) ? result : defaultValue;
        return result;
    }

    protected long readLong(OptionResolver resolver, Candidate candidate, String prompt, long defaultValue) {
        try {
            // Passing "" as the inner default makes a blank answer fail to parse, so it also ends
            // in defaultValue.
            return Long.parseLong(readString(resolver, candidate, prompt, ""));
        } catch (IOException | NumberFormatException ex) {
            return defaultValue;
        }
    }

    protected long readInt(OptionResolver resolver, Candidate candidate, String prompt, int defaultValue) {
        try {
            // The text is parsed in int range even though the method returns long, so an answer
            // such as "3000000000" throws and yields defaultValue.
            return Integer.parseInt(readString(resolver, candidate, prompt, ""));
        } catch (IOException | NumberFormatException ex) {
            return defaultValue;
        }
    }

    protected boolean matchesValue(OptionResolver resolver, Candidate candidate, String prompt, String expectedValue) throws IOException {
        // A present option counts as a match whatever its value and skips the prompt; otherwise
        // the typed answer must equal expectedValue, ignoring case.
        return resolver.contains(candidate) || expectedValue.equalsIgnoreCase(reader.prompt(prompt));
    }
}
