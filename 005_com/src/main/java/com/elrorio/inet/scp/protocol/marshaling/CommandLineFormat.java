/*
 * Parses and formats the text form of a command line. parse reads whitespace-separated tokens from
 * a StringReader: the first token must match the header template, and later tokens become options
 * or a path. It throws if no option results, and a missing path becomes an empty string. format
 * joins the options, passes the path through quotePath and fills both into the template at index
 * 6. Every message, the header and the format come from the templates array built in the static
 * block.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.util.StringUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedList;
import java.util.List;

public class CommandLineFormat {

    public static CommandLine parse(String in) throws IOException {
        StringReader reader = new StringReader(in);
        // If the input is empty or all whitespace, the header token is null. equalsIgnoreCase then
        // returns false, so parse throws here.
        checkHeader(readToken(reader));
        List<CommandOption> options = new LinkedList<CommandOption>();
        String path = null;
        for (String token; !isNull(token = readToken(reader));) {
            if (isOptionToken(token)) {
                addOptions(token, options);
            } else if (path == null) {
                // readPath consumes everything left in the reader, so the next readToken returns
                // null and the loop ends.
                path = readPath(token, reader);
            } else {
                throw new IOException(templates[3] + token);
            }
        }
        checkNotEmpty(options);
        // When options were found but no path, the path becomes an empty string, so parse never
        // passes a null path to CommandLine.
        if(path == null)path="";
        return new CommandLine(path,
            options);
    }

    public static String format(CommandLine commandLine, boolean noSlash) {
        String joinedOptions = joinOptions(commandLine.options, noSlash);
        String path = quotePath(commandLine.path);
        return String.format(templates[6], joinedOptions, path);
    }

    /**
     * Skips leading whitespace, then collects characters until the next whitespace or the end of
     * input. The whitespace character that ends a token is consumed. It returns null only when
     * nothing but whitespace remained.
     */
    private static String readToken(StringReader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c = reader.read();
        boolean eos = isEndOfStream(c);
        while (!eos && Character.isWhitespace((char) c)) {
            c = reader.read();
            eos = isEndOfStream(c);
        }
        if (eos) {
            return null;
        }
        sb.append((char) c);
        c = reader.read();
        eos = isEndOfStream(c);
        while (!eos && !Character.isWhitespace((char) c)) {
            sb.append((char) c);
            c = reader.read();
            eos = isEndOfStream(c);
        }
        if (sb.length() > 0) {
            return sb.toString();
        }
        return null;
    }

    private static boolean isOptionToken(String token) {
        return token.startsWith("");
    }

    private static void addOptions(String token, List<CommandOption> options) {
        // Starts at index 1, so the token's first character is skipped. A four-character token
        // therefore yields up to three options, in order. Characters that optionFor rejects by
        // throwing are dropped, and repeated characters are added again.
        for (int i = 1; i < token.length(); i++) {
            char op = token.charAt(i);
            try {
                CommandOption option = CommandOption.optionFor(op);
                options.add(option);
            } catch (Exception e) {
                // Options that cannot be mapped are ignored.
            }
        }
    }

    private static String readPath(String token, StringReader reader) throws IOException {
        // The path is the current token, a space, and the rest of the reader, trimmed at both
        // ends. Inner spaces survive: the token my followed by the remaining text file gives my
        // file before the strip calls.
        StringBuilder sb = new StringBuilder(token).append(' ');
        for (int i = 0; !isEndOfStream(i = reader.read()); sb.append((char) i)) {
            /* no-op */
        }
        String noQuotes2 = sb.toString().trim();
        String noQuotes = StringUtil.strip(noQuotes2, "", "");
        noQuotes2 = StringUtil.strip(noQuotes, "", "");
        return noQuotes2;
    }

    private static void checkHeader(String header) throws IOException {
        // The header is compared without regard to case. On a mismatch, the bad header text is
        // appended to template 4 in the exception.
        if (!templates[2].equalsIgnoreCase(header)) {
            throw new IOException(templates[4] + header);
        }
    }

    private static void checkNotEmpty(List<CommandOption> options) throws IOException {
        // Rejects a command line that names no recognised option.
        if (options.isEmpty()) {
            throw new IOException(templates[1]);
        }
    }

    private static void checkNotNull(String token) throws IOException {
        if (token == null) {
            throw new IOException(templates[0]);
        }
    }

    private CommandLineFormat() {
    }

    private static boolean isEndOfStream(int i) {
        return i == -1;
    }

    private static boolean isNull(String token) {
        return token == null;
    }

    private static String joinOptions(List<CommandOption> options, boolean noSlash) {
        StringBuilder sb = new StringBuilder("");
        int i = 0;
        for (CommandOption option : options) {
            // The template 5 separator goes between options only when noSlash is true; otherwise
            // the values are joined directly. For values a, b and c with noSlash true, the result
            // is a, separator, b, separator, c.
            if (i++ > 0 && noSlash) {
                sb.append(templates[5]);
            }
            sb.append(option.value);
        }
        return sb.toString();
    }

    private static String quotePath(String path1) {
        String path = path1;
        if (path.contains(" ")) {
            path = "" + path1 + "";
        }
        return path;
    }

    private static final String[] templates;

    // Decodes the string constants; the second encoded part uses another seed.
    static {
        String[] values = new String[7];
        int index = 0;
        String encoded = "";
        int chunkLength = 17;
        int seed = 75;
        boolean lastPart = false;
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, Math.min(offset + chunkLength, encoded.length())).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 7) {
                    case 0: key = 32; break;
                    case 1: key = 100; break;
                    case 2: key = 100; break;
                    case 3: key = 37; break;
                    case 4: key = 123; break;
                    case 5: key = 42; break;
                    default: key = 34; break;
                }
                // Each character is XORed with the current seed combined with a key chosen by its
                // position in the chunk modulo 7.
                chars[i] = (char) (chars[i] ^ (seed ^ key));
            }
            values[index++] = new String(chars).intern();
            if ((offset += chunkLength) < encoded.length()) {
                chunkLength = encoded.charAt(offset);
            } else if (!lastPart) {
                encoded = "";
                chunkLength = 2;
                seed = 32;
                offset = -1;
                lastPart = true;
            } else {
                break;
            }
        }
        templates = values;
    }
}
