/*
 * Runs one SSH user authentication attempt as an asynchronous task. Callers set the user, service
 * name and transport session first. onStart resets the result and registers the reply types, a
 * subclass's execute sends its request and reads the reply, and onError and onDone turn the
 * outcome into the successful flag and error. Banner text is gathered while waiting for that
 * reply.
 */
package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.AuthenticationRequest;
import com.elrorio.inet.ssh.authentication.RequestFailureException;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthBanner;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthFailure;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthSuccess;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.TransportClient;
import com.elrorio.inet.ssh.util.User;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.async.AbstractTask;

import java.io.IOException;

public abstract class AbstractAuthenticationRequest extends AbstractTask implements AuthenticationRequest {

    protected User user;
    protected String serviceName;
    protected TransportClient session;
    protected boolean successful;
    protected String banner;
    protected Throwable error;

    protected AbstractAuthenticationRequest() {
    }

    /**
     * Copies only the user, service name and session, so the copy starts with no success flag,
     * banner or error and can run as a fresh attempt.
     */
    protected AbstractAuthenticationRequest(AbstractAuthenticationRequest that) {
        user = that.user;
        serviceName = that.serviceName;
        session = that.session;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        ArgChecks.checkNotEmpty(serviceName);
        this.serviceName = serviceName;
    }

    public com.elrorio.inet.ssh.transport.TransportClient getTransportSession() {
        return null;
    }

    /**
     * The session must be set before the task starts, because onStart registers message types on
     * it.
     */
    public void setTransportSession(com.elrorio.inet.ssh.transport.TransportClient session) {
        ArgChecks.checkNotNull(session);
        this.session = session;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public boolean isValid() {
        if (user == null) {
            return false;
        }
        if (serviceName == null) {
            return false;
        }
        if (session == null) {
            return false;
        }
        return true;
    }

    public String getBanner() {
        return banner;
    }

    public Throwable getError() {
        return error;
    }

    @Override
    public abstract Object clone();

    protected void assertIsValid() {
        ArgChecks.checkState(isValid(), invalidRequestMessage);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing the result here keeps a reused request from reporting the outcome, banner or
        // error of an earlier run.
        successful = false;
        banner = "";
        // These types are registered before any reply is read, so replies arrive as these typed
        // messages for receiveResponse and assertSuccess.
        session.registerMessage(51, SshMsgUserauthFailure.class);
        session.registerMessage(52, SshMsgUserauthSuccess.class);
        session.registerMessage(53, SshMsgUserauthBanner.class);
        error = null;
    }

    @Override
    protected void onDone() {
        super.onDone();
        // True only when onError recorded nothing during this run, since onStart cleared error.
        successful = (error == null);
    }

    @Override
    protected void onError(Throwable e) {
        error = e;
    }

    /**
     * Loops until a reply arrives that is neither null nor a banner. Each banner's text is
     * appended, so banners "a" then "b" leave banner as "ab".
     */
    protected Message receiveResponse() throws IOException {
        while (true) {
            Message message = session.receiveMessage();
            if (message instanceof SshMsgUserauthBanner) {
                banner += ((SshMsgUserauthBanner) message).getMessage();
            }
            if (!(message instanceof SshMsgUserauthBanner) && message != null) {
                return message;
            }
        }
    }

    /**
     * Returns only for a success message. A failure message becomes a RequestFailureException
     * carrying it, and any other reply becomes an AuthenticationException whose text is
     * errorPrefix followed by the message.
     */
    protected void assertSuccess(Message msg) throws AuthenticationException {
        if (msg instanceof SshMsgUserauthSuccess) {
            return;
        }
        if (msg instanceof SshMsgUserauthFailure) {
            throw new RequestFailureException((SshMsgUserauthFailure) msg);
        }
        throw new AuthenticationException(errorPrefix + msg);
    }

    private static final String errorPrefix = decode("");

    private static final String invalidRequestMessage = decode("");

    /**
     * XORs each character with a key picked by its index modulo 5, so indexes 0 and 5 both use
     * 123, and interns the result.
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 58;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
