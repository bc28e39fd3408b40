/*
 * Performs single-step password authentication. execute sends one request carrying the user's
 * password and checks the single non-banner reply. Message number 60 is registered with a
 * password-change class, and a reply of that type becomes a PasswordExpiredException with the
 * server's prompt. Success and failure replies are handled by the base assertSuccess.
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

public class PasswordRequest extends AbstractAuthenticationRequest {

    public static final String NAME;
    /**
     * Names the charset used to turn the password into bytes before it is sent.
     */
    private static final String charsetName;
    /**
     * Class name loaded and registered for message number 60 at each start.
     */
    private static String passwordChangeClassName;

    static {
        passwordChangeClassName = decode("");
        charsetName = decode("");
        NAME = decode("");
    }

    public PasswordRequest() {
    }

    public PasswordRequest(PasswordRequest source) {
        super(source);
    }

    /**
     * The copy carries user, service name and session only, so it runs afresh.
     */
    public Object clone() {
        return new PasswordRequest(this);
    }

    protected void onStart() {
        super.onStart();
        session.registerMessage(60, passwordChangeClass == null ?
                (passwordChangeClass = loadPasswordClass(passwordChangeClassName)) : passwordChangeClass);
    }

    protected void execute() throws Exception {
        Message m = createPasswordMessage();
        session.sendMessage(m);
        m = receiveResponse();
        assertSuccess(m);
    }

    /**
     * The password-change check must come first, because the base assertSuccess would report that
     * reply as an unexpected message.
     */
    protected void assertSuccess(Message m) throws AuthenticationException {
        if (!(m instanceof SshMsgUserauthPasswdChangeReq)) {
            super.assertSuccess(m);
        } else {
            SshMsgUserauthPasswdChangeReq pr = (SshMsgUserauthPasswdChangeReq) m;
            throw new PasswordExpiredException(pr.getPromt());
        }
    }

    /**
     * The data is an SSH boolean false followed by the password bytes as an SSH string. The user's
     * password must not be null, and an unknown charsetName makes getBytes throw
     * UnsupportedEncodingException, which is an IOException.
     */
    private Message createPasswordMessage() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        SshBoolean.FALSE.writeTo(bos);
        String password = user.getPassword();
        byte[] bytes = password.getBytes(charsetName);
        SshString.writeByteArrayTo(bytes, bos);
        return new SshMsgUserauthRequest(user.getName(), serviceName, NAME, bos.toByteArray());
    }

    /**
     * Static cache shared by every PasswordRequest, filled on the first start.
     */
    static Class passwordChangeClass;

    static Class loadPasswordClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Decodes a string constant stored in encoded form.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // Same XOR scheme as the other requests, with this class's own five keys chosen by
            // position modulo 5.
            switch (index % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
