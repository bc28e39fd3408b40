/*
 * Sends an authentication request whose method-specific data is empty, then reads a single reply
 * that must be a success message for the attempt to succeed. Banners that arrive before that reply
 * are collected by the base class. No message types beyond the base ones are registered.
 */
package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.transport.Message;

/**
 * Unspecified authentication request.
 */
public class NoneRequest extends AbstractAuthenticationRequest {

    /**
     * Name of authentication method.
     */
    public static final String NAME = decode("");

    /**
     * Creates new default instance.
     */
    public NoneRequest() {
    }

    /**
     * Creates <i>shallow</i> copy of the argument.
     * @param that the request.
     */
    public NoneRequest(NoneRequest that) {
        super(that);
    }

    @Override
    public Object clone() {
        return new NoneRequest(this);
    }

    @Override
    protected void execute() throws Exception {
        Message request = createRequest();
        session.sendMessage(request);
        // Only one reply is read, and a failure reply becomes a RequestFailureException thrown
        // from execute.
        Message response = receiveResponse();
        assertSuccess(response);
    }

    private Message createRequest() {
        // Uses NAME as the method name and an empty byte array as the method-specific payload.
        return new SshMsgUserauthRequest(user.getName(), serviceName, NAME, new byte[0]);
    }

    /**
     * XORs each character with one of five keys, chosen by index modulo 5, and interns the result.
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
