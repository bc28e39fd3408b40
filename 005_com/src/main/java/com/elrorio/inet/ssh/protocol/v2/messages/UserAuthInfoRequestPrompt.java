/*
 * Holds one keyboard-interactive prompt text and whether the reply to it should be echoed.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

public class UserAuthInfoRequestPrompt {

    public final String prompt;
    public final boolean echo;

    public UserAuthInfoRequestPrompt(String prompt, boolean echo) {
        this.prompt = prompt;
        this.echo = echo;
    }
}
