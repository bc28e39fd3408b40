/*
 * Answers a PromptRequest from a list of name/value entries. For each prompt, in order, it takes
 * the value of the first entry matching the prompt's text, and it returns the collected values as
 * a PromptResponsesPacket. If any prompt has no match, the whole reply is abandoned with a
 * MissingPromptException. Entries stay in insertion order in an ArrayList.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HeaderPromptList extends AbstractMessageLoop {

    //~ Static fields/initializers ---------------------------------------------

    private static final String strings = decodeString(decodeChars(""));

    //~ Instance fields --------------------------------------------------------

    private final List entries;

    //~ Constructors -----------------------------------------------------------

    public HeaderPromptList() {
        entries = new ArrayList();
    }

    public HeaderPromptList(HeaderPromptList src) {
        super(src);
        // The copy constructor and clone get a new list, so adding or removing entries on one
        // instance leaves the other unchanged, while the PromptEntry objects themselves are
        // shared.
        entries = new ArrayList(src.entries);
    }

    //~ Methods ----------------------------------------------------------------

    public void addEntry(String name, String value) {
        // Duplicates are allowed, but because findValue returns the first match, a later entry
        // with the same name is never used while an earlier one exists.
        entries.add(new PromptEntry(name, value));
    }

    public void removeEntry(String sessionName) {
        // Builds a probe entry with an empty value. List.remove deletes only the first element
        // that PromptEntry.equals considers equal to the probe, so whether the value matters
        // depends on that equals.
        entries.remove(new PromptEntry(sessionName, ""));
    }

    public void clearEntries() {
        entries.clear();
    }

    public Object clone() {
        return new HeaderPromptList(this);
    }

    protected Packet handleMessage(PromptRequest request) throws IOException {
        Prompt[] prompts = request.getPrompts();
        List responses = new ArrayList();

        // Responses keep the prompts' order; prompts [a, b] produce [value of a, value of b].
        for (int i = 0; i < prompts.length; i++) {
            String name = prompts[i].getText();
            String value = findValue(name);

            if (value == null) {
                // The first missing name stops the loop, and no partial response is returned.
                throw new MissingPromptException(strings + name);
            }

            responses.add(value);
        }

        String[] responseArray =
            (String[]) responses.toArray(new String[responses.size()]);

        return new PromptResponsesPacket(responseArray);
    }

    private String findValue(String name) {
        // A linear scan that returns the value of the first entry whose matches() accepts the
        // name, or null if none does.
        for (int i = 0, a = entries.size(); i < a; i++) {
            PromptEntry e = (PromptEntry) entries.get(i);

            if (e.matches(name)) {
                return e.getValue();
            }
        }

        return null;
    }

    private static char[] decodeChars(String in) {
        char[] result = in.toCharArray();

        if (result.length == 1) {
            // XORs a lone character with 59, the key decodeString uses at positions where i % 5 is
            // 4.
            result[0] = (char) (result[0] ^ 59);
        }

        return result;
    }

    private static String decodeString(char[] in) {
        // XORs each character in place with a key picked by i % 5, then interns the resulting
        // String.
        for (int i = 0, a = in.length; i < a; i++) {
            char ch = in[i];
            int key;

            switch (i % 5) {
            case 0:
                key = 0x24;
                break;
            case 1:
                key = 0x54;
                break;
            case 2:
                key = 0x38;
                break;
            case 3:
                key = 0x75;
                break;
            default:
                key = 59;
                break;
            }

            in[i] = (char) (ch ^ key);
        }

        return new String(in).intern();
    }

}
