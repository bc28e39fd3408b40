/*
 * Holds a parsed command line as a path plus a list of options. The varargs constructor filters
 * out nulls through asList, and toString builds its text around two labels decoded when the class
 * loads.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import java.util.ArrayList;
import java.util.List;

public class CommandLine {

    public final List<CommandOption> options;
    public final String              path;

    /**
     * Stores the given list itself, so any later change the caller makes to that list shows
     * through options.
     */
    public CommandLine(String path, List<CommandOption> options) {
        this.path = path;
        this.options = options;
    }

    /**
     * Delegates to List.contains, so the result depends on how CommandOption defines equality.
     */
    public boolean contains(CommandOption option) {
        return options.contains(option);
    }

    public CommandLine(String path,
                       CommandOption... options) {
        this(path,
            asList(options));
    }

    /**
     * Drops null entries, so new CommandLine(p, a, null, b) holds [a, b]. An empty varargs array
     * gives an empty list, while a null array throws on options.length.
     */
    public static List<CommandOption> asList(CommandOption... options) {
        List<CommandOption> list = new ArrayList<CommandOption>(options.length);
        for (CommandOption option : options) {
            if (option != null) {
                list.add(option);
            }
        }
        return list;
    }

    @Override
    public String toString() {
        // Label 0 comes before the path and label 1 before the list's own toString output. The
        // quote and the closing brace are literal characters.
        return labels[0] + path + '\'' + labels[1] + options + '}';
    }

    private static final String[] labels;

    // Decodes the string constants used by toString.
    static {
        String[] values = new String[2];
        int index = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int chunkLength = 19;
        int offset = -1;
        // Each chunk's characters are XORed with a key chosen by their position modulo 7. The
        // character just after a chunk gives the next chunk's length, and each chunk yields one
        // value until the encoded text runs out.
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, Math.min(offset + chunkLength, encoded.length())).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 7) {
                    case 0: key = 62; break;
                    case 1: key = 55; break;
                    case 2: key = 77; break;
                    case 3: key = 40; break;
                    case 4: key = 78; break;
                    case 5: key = 96; break;
                    default: key = 70; break;
                }
                chars[i] = (char) (chars[i] ^ (58 ^ key));
            }
            values[index++] = new String(chars).intern();
            if ((offset += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(offset);
            } else {
                break;
            }
        }
        labels = values;
    }
}
