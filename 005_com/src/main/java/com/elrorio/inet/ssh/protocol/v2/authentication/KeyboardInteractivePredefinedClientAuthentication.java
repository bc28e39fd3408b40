/*
 * Answers every keyboard-interactive info request with one fixed list of responses given at
 * construction. It ignores the request's name, instruction and prompts. Nothing here checks that
 * the list's length matches the number of prompts.
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.UserAuthInfoRequestPrompt;
import com.elrorio.util.ArgChecks;

import java.util.Arrays;
import java.util.List;

public class KeyboardInteractivePredefinedClientAuthentication extends AbstractKeyboardInteractiveClientAuthentication {
    private final List<String> responses;

    public static KeyboardInteractivePredefinedClientAuthentication defaultAuthentication(String user, List<String> responses) {
        return new KeyboardInteractivePredefinedClientAuthentication(KeyboardInteractiveMessages.defaultMessages(), user, responses);
    }

    public KeyboardInteractivePredefinedClientAuthentication(MessageCodec.Factory messageCodecFactory, String user, List<String> responses) {
        super(messageCodecFactory, user);
        ArgChecks.checkNotNull(responses);
        this.responses = responses;
    }

    /**
     * Arrays.asList wraps the varargs array, so the list is backed by that array.
     */
    public KeyboardInteractivePredefinedClientAuthentication(MessageCodec.Factory messageCodecFactory, String user, String... responses) {
        this(messageCodecFactory, user, Arrays.asList(responses));
    }

    @Override
    protected List<String> responsesFor(String name, String instruction, List<UserAuthInfoRequestPrompt> prompts) {
        // Returns the stored list itself on every call, not a copy.
        return responses;
    }
}
