/*
 * Answers keyboard-interactive prompts by asking a person at a console. For each info request it
 * prints the request's name and instruction, reads one input per prompt in order, and returns the
 * answers in that same order. It supplies responsesFor, which is declared by
 * AbstractKeyboardInteractiveClientAuthentication; the superclass also receives the codec factory
 * and user.
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.UserAuthInfoRequestPrompt;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.console.Console;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KeyboardInteractiveConsoleClientAuthentication extends AbstractKeyboardInteractiveClientAuthentication {
    private final Console console;

    /**
     * Reads from the console that Console.getInstance() returns, with a codec factory the caller
     * chooses.
     */
    public static KeyboardInteractiveConsoleClientAuthentication systemConsoleAuthentication(MessageCodec.Factory messageCodecFactory, String user) {
        return new KeyboardInteractiveConsoleClientAuthentication(messageCodecFactory, user, Console.getInstance());
    }

    public static KeyboardInteractiveConsoleClientAuthentication systemConsoleAuthentication(String user) {
        // Same as above, but uses the default keyboard-interactive message set.
        return new KeyboardInteractiveConsoleClientAuthentication(KeyboardInteractiveMessages.defaultMessages(), user, Console.getInstance());
    }

    public KeyboardInteractiveConsoleClientAuthentication(MessageCodec.Factory messageCodecFactory, String user, Console console) {
        super(messageCodecFactory, user);
        ArgChecks.checkNotNull(console);
        this.console = console;
    }

    @Override
    protected List<String> responsesFor(String name, String instruction, List<UserAuthInfoRequestPrompt> prompts) throws Exception {
        console.println(name);
        console.println(instruction);
        List<String> responses = new ArrayList(prompts.size());
        Iterator iterator = prompts.iterator();

        while(iterator.hasNext()) {
            UserAuthInfoRequestPrompt prompt = (UserAuthInfoRequestPrompt)iterator.next();
            // Each prompt's text is shown as the console prompt, and its answer is appended at the
            // same index as that prompt.
            String response = console.promptForInput(prompt.prompt);
            responses.add(response);
        }

        return responses;
    }
}
