/*
 * Drives the keyboard-interactive exchange. execute sends an initial request with empty language
 * and submethod fields. It then answers each info request from the server with a reply built by
 * the subclass's processServerRequest, until a reply of another type arrives and is checked by
 * assertSuccess. Message number 60 is registered here as an info request, while the password
 * request registers the same number as a password change request.
 */
package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthInfoRequest;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Abstract superclass for Keyboard Interactive authentication requests.
 */
public abstract class AbstractKBIRequest extends AbstractAuthenticationRequest {

    private static final String errorPrefix = decode("");

    /**
     * Name of the default charset.
     */
    protected static final String CHARSET_NAME = decode("");

    /**
     * Name of authentication method.
     */
    public static final String NAME = decode("");

    /**
     * Creates new default instance.
     */
    protected AbstractKBIRequest() {
    }

    /**
     * Creates <i>shallow</i> copy of the argument.
     * @param that the request.
     */
    protected AbstractKBIRequest(AbstractKBIRequest that) {
        super(that);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered after the base reply types, so server info requests arrive as
        // SshMsgUserauthInfoRequest and reach the loop in execute.
        session.registerMessage(60, SshMsgUserauthInfoRequest.class);
    }

    @Override
    protected void execute() throws Exception {
        Message request = getInitialRequestMessage();
        session.sendMessage(request);
        // Each round trip is one info request and one reply. The server may send any number of
        // rounds before it answers with success, failure or another message.
        while (true) {
            Message response = receiveResponse();
            if (response instanceof SshMsgUserauthInfoRequest) {
                SshMsgUserauthInfoRequest infoRequest = (SshMsgUserauthInfoRequest) response;
                Message replyMessage = processServerRequest(infoRequest);
                session.sendMessage(replyMessage);
                // stop exchanging messages once the task is no longer running
                if (!state.isRunning()) {
                    return;
                }
            } else {
                // Any reply other than an info request ends the exchange, and it throws unless
                // that reply is a success message.
                assertSuccess(response);
                return;
            }
        }
    }

    /**
     * Processes information request received from the server.
     *
     * @param request request
     * @return response
     * @throws IOException on IO error
     */
    protected abstract Message processServerRequest(SshMsgUserauthInfoRequest request) throws IOException;

    /**
     * Builds the method-specific part as two empty SSH strings. The request then carries the user
     * name, service name and NAME with both of those fields empty.
     */
    protected Message getInitialRequestMessage() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SshString.writeValue(new byte[0], out); // language
        SshString.writeValue(new byte[0], out); // submethods
        return new SshMsgUserauthRequest(user.getName(), serviceName, NAME, out.toByteArray());
    }

    /**
     * Throws an AuthenticationException prefixed with errorPrefix unless msg is an info request,
     * so a success message is rejected here too.
     */
    protected void assertIsInfoRequest(Message msg) throws AuthenticationException {
        if (msg instanceof SshMsgUserauthInfoRequest) {
            return;
        }
        throw new AuthenticationException(errorPrefix + msg);
    }

    /**
     * Uses the same character-wise XOR as the base class, with this class's own five keys chosen
     * by index modulo 5.
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
