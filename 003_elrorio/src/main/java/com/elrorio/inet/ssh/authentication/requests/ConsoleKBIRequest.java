/*
 * Answers keyboard-interactive info requests from the console. It prints the request's name and
 * instruction, shows each prompt on standard output and takes one line from standard input as that
 * prompt's answer.
 */
package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthInfoRequest;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthInfoResponse;
import com.elrorio.inet.ssh.transport.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Keyboard Interactive request.
 */
public class ConsoleKBIRequest extends AbstractKBIRequest {

    /**
     * Creates new default instance.
     */
    public ConsoleKBIRequest() {
    }

    /**
     * Creates <i>shallow</i> copy of the argument.
     * @param that the request.
     */
    public ConsoleKBIRequest(ConsoleKBIRequest that) {
        super(that);
    }

    @Override
    public Object clone() {
        // Returns a new request that shares this one's user, service name and session.
        return new ConsoleKBIRequest(this);
    }

    @Override
    protected Message processServerRequest(SshMsgUserauthInfoRequest request) throws IOException {
        System.out.println(request.getName());
        System.out.println(request.getInstruction());
        SshMsgUserauthInfoRequest.Prompt[] prompts = request.getPrompts();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        List list = new ArrayList();
        // Answers are collected in prompt order, so the response holds exactly one string per
        // prompt, and a request with no prompts yields an empty response.
        for (int i = 0; i < prompts.length; i++) {
            System.out.print(prompts[i].getPromptString());
            String line = in.readLine();
            list.add(line);
        }
        return new SshMsgUserauthInfoResponse((String[]) list.toArray(new String[list.size()]));
    }

}
