/*
 * Answers keyboard-interactive prompts by matching each prompt's text against an ordered list of
 * regex entries and replying with the response of the first entry that matches. Responses come
 * back in prompt order. If any prompt matches no entry, the whole request fails with an exception
 * whose message is a decoded prefix followed by that prompt's text. Entry holds one regex and
 * response pair and formats itself with two decoded labels.
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.UserAuthInfoRequestPrompt;
import com.elrorio.util.ArgChecks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class KeyboardInteractiveRegexClientAuthentication extends AbstractKeyboardInteractiveClientAuthentication {
    private final List<Entry> entries;
    /**
     * Put in front of the prompt text in the exception thrown when no entry matches.
     */
    private static final String prefix;

    // Decodes the stored error message prefix.
    static {
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 72;
                    break;
                case 1:
                    mask = 71;
                    break;
                case 2:
                    mask = 112;
                    break;
                case 3:
                    mask = 107;
                    break;
                case 4:
                    mask = 6;
                    break;
                case 5:
                    mask = 77;
                    break;
                default:
                    mask = 38;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (78 ^ mask));
        }
        prefix = new String(chars).intern();
    }

    /**
     * Uses the default keyboard-interactive message set with the given list of entries.
     */
    public static KeyboardInteractiveRegexClientAuthentication defaultAuthentication(String user, List<Entry> entries) {
        return new KeyboardInteractiveRegexClientAuthentication(KeyboardInteractiveMessages.defaultMessages(), user, entries);
    }

    public static KeyboardInteractiveRegexClientAuthentication defaultAuthentication(String user, Entry... entries) {
        return new KeyboardInteractiveRegexClientAuthentication(KeyboardInteractiveMessages.defaultMessages(), user, entries);
    }

    /**
     * The entry list is kept by reference, so the caller's later changes affect matching.
     */
    public KeyboardInteractiveRegexClientAuthentication(MessageCodec.Factory messageCodecFactory, String user, List<Entry> entries) {
        super(messageCodecFactory, user);
        ArgChecks.checkNotNull(entries);
        this.entries = entries;
    }

    public KeyboardInteractiveRegexClientAuthentication(MessageCodec.Factory messageCodecFactory, String user, Entry... entries) {
        this(messageCodecFactory, user, Arrays.asList(entries));
    }

    @Override
    protected List<String> responsesFor(String name, String instruction, List<UserAuthInfoRequestPrompt> prompts) throws Exception {
        // Sized to the prompt count, with one answer appended per prompt, so index i answers
        // prompt i.
        List<String> responses = new ArrayList(prompts.size());
        Iterator iterator = prompts.iterator();

        while(iterator.hasNext()) {
            UserAuthInfoRequestPrompt prompt = (UserAuthInfoRequestPrompt)iterator.next();
            // The first unmatched prompt throws out of this loop, so a partial list is never
            // returned.
            String response = responseFor(prompt.prompt);
            responses.add(response);
        }

        return responses;
    }

    private String responseFor(String prompt) throws Exception {
        // Entries are tried in list order, and the earliest match wins. Example: with
        // (".*assword.*", "p1") then (".*", "p2"), "Password:" gets "p1" and "Code:" gets "p2".
        Iterator it = entries.iterator();

        while (it.hasNext()) {
            Entry entry = (Entry)it.next();
            // String.matches requires the whole prompt to match the pattern. For example, regex
            // "Password" does not match "Password: ". A malformed pattern throws
            // PatternSyntaxException here.
            if (prompt.matches(entry.regex)) {
                return entry.response;
            }
        }

        // Reached only when no entry matches; the message carries the unmatched prompt text.
        throw new Exception(prefix + prompt);
    }

    /**
     * A pattern and the text to send when a prompt matches it; both fields are final.
     */
    public static class Entry {
        public final String regex;
        public final String response;
        private static final String[] labels;

        static {
            // Decodes the stored labels; each segment after the first is preceded by its length.
            String[] decoded = new String[2];
            int count = 0;
            String packed = "";
            int packedLength = packed.length();
            // First segment length for the same length-prefixed scheme used in
            // KeyboardInteractiveMessages.
            int segmentLength = 14;
            int offset = -1;
            while (true) {
                offset++;
                char[] chars = packed.substring(offset, Math.min(offset + segmentLength, packed.length())).toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 6;
                            break;
                        case 1:
                            mask = 10;
                            break;
                        case 2:
                            mask = 5;
                            break;
                        case 3:
                            mask = 42;
                            break;
                        case 4:
                            mask = 1;
                            break;
                        case 5:
                            mask = 20;
                            break;
                        default:
                            mask = 42;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (49 ^ mask));
                }
                // decoded[0] is printed before the regex and decoded[1] before the response in
                // toString.
                decoded[count++] = new String(chars).intern();
                if ((offset += segmentLength) >= packedLength) {
                    break;
                }
                segmentLength = packed.charAt(offset);
            }
            labels = decoded;
        }

        /**
         * Both values must be non-null; the regex is not compiled here, so a bad pattern only
         * fails once a prompt is checked.
         */
        public Entry(String regex, String response) {
            ArgChecks.checkNotNull((Object) regex);
            this.regex = regex;
            ArgChecks.checkNotNull((Object) response);
            this.response = response;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            // Builds labels[0], the regex, a quote, labels[1], the response, a quote, then a
            // closing brace.
            sb.append(labels[0]);
            sb.append(this.regex);
            sb.append('\'');
            sb.append(labels[1]);
            sb.append(this.response);
            sb.append('\'');
            sb.append('}');
            return sb.toString();
        }
    }
}
