/*
 * Sends a password authentication request and reads one reply. The payload is a false boolean
 * followed by the user's password, encoded with charsetName, as an SSH string. Message number 60
 * is registered as a password change request, and such a reply becomes a PasswordExpiredException
 * carrying its prompt. Other replies go through the base success check.
 */
package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthPasswdChangeReq;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Default password authentication request.
 */
public class PasswordRequest extends AbstractAuthenticationRequest {

    /**
     * Name of authentication method.
     */
    public static final String NAME = decode("");
    
    private static final String charsetName = decode("");
    
    /**
     * Creates new default instance.
     */
    public PasswordRequest() {
    }

    /**
     * Creates <i>shallow</i> copy of the argument.
     * @param that the request.
     */
    public PasswordRequest(PasswordRequest that) {
        super(that);
    }

    @Override
    public Object clone() {
        return new PasswordRequest(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered after the base types, so replies numbered 60 are read as password change
        // requests for this method.
        session.registerMessage(60, SshMsgUserauthPasswdChangeReq.class);
    }

    @Override
    protected void execute() throws Exception {
        Message request = createRequest();
        session.sendMessage(request);
        Message response = receiveResponse();
        assertSuccess(response);
    }

    @Override
    protected void assertSuccess(Message msg) throws AuthenticationException {
        // Anything but a change request is judged by the base check, so success returns and
        // failure throws RequestFailureException.
        if (!(msg instanceof SshMsgUserauthPasswdChangeReq)) {
            super.assertSuccess(msg);
            return;
        }
        String promt = ((SshMsgUserauthPasswdChangeReq) msg).getPromt();
        throw new PasswordExpiredException(promt);
    }

    private Message createRequest() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SshBoolean.FALSE.writeTo(out);
        // Needs a non-null password from the user. The bytes sent depend on charsetName, so a
        // different charset would send different bytes for non-ASCII passwords.
        SshString.writeValue(user.getPassword().getBytes(charsetName), out);
        return new SshMsgUserauthRequest(user.getName(), serviceName, NAME, out.toByteArray());
    }

    /**
     * Applies the same XOR scheme with this class's five keys, picked by index modulo 5.
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
