package com.elrorio.inet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A prompt responder that keeps prompt to answer mappings in a list.
 */
public class StoredPromptResponder extends ExchangeTask {

    private final List entries;

    public StoredPromptResponder() {
        entries = new ArrayList();
    }

    public StoredPromptResponder(StoredPromptResponder copy) {
        super(copy);
        entries = new ArrayList(copy.entries);
    }

    /**
     * Add a prompt mapped to an answer. The first matching entry wins.
     * @param regex a prompt to match
     * @param answer an answer to use
     * @see ResponseMapping
     */
    public void addAnswer(String regex, String answer) {
        entries.add(new ResponseMapping(regex, answer));
    }

    /**
     * Remove a prompt mapped to an answer.
     * @param regex a prompt to remove
     */
    public void removeAnswer(String regex) {
        entries.remove(new ResponseMapping(regex, ""));
    }

    /**
     * Clear all configured mappings.
     */
    public void clearAnswers() {
        entries.clear();
    }

    /**
     * Create a cloned instance.
     * @return the cloned instance.
     */
    public Object clone() {
        return new StoredPromptResponder(this);
    }

    /**
     * Answer every prompt of a request with its mapped answer.
     * @param request a prompt request
     * @return a response holding the answers
     * @throws IOException if a prompt has no answer or an I/O error occurs
     */
    protected BaseMessage handleRequest(PromptRequest request) throws IOException {
        TaggedText[] prompts = request.getPrompts();
        List answers = new ArrayList();
        for (int i=0; i<prompts.length; ++i) {
            String prompt = prompts[i].getText();
            String answer = findAnswer(prompt);
            if (answer==null) {
                throw new ProtocolException(missingPrefix + prompt);
            }
            answers.add(answer);
        }
        return new UserAuthInfoResponse((String[])answers.toArray(new String[answers.size()]));
    }

    private String findAnswer(String prompt) {
        int size = entries.size();
        for (int i=0; i<size; ++i) {
            ResponseMapping mapping = (ResponseMapping)entries.get(i);
            if (mapping.matches(prompt)) {
                return mapping.getAnswer();
            }
        }
        return null;
    }

    private static final String missingPrefix = decode(toChars(""));

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4f;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 79;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
