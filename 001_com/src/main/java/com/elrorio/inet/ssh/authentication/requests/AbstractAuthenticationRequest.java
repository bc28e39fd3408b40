/*
 * Base class for client-side SSH user authentication tasks. It holds the user, service name and
 * transport session a request needs, and records the outcome of each run. onStart resets the
 * result state and registers the message classes for numbers 51, 52 and 53 on the session. A
 * subclass's execute then sends its request and uses receiveResponse and assertSuccess to read and
 * judge the reply. onError stores any failure and onDone sets successful from whether an error was
 * stored, so the order is start, execute, done.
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
import com.elrorio.util.task.AbstractTask;

import java.io.IOException;

public abstract class AbstractAuthenticationRequest extends AbstractTask implements AuthenticationRequest {
    protected User user;
    protected String serviceName;
    protected TransportClient session;
    /**
     * Written only by onDone, true when no error was stored during the run, and reset to false at
     * every start.
     */
    protected boolean successful;
    /**
     * Holds the text of every banner message received in the current run, appended in arrival
     * order.
     */
    protected String banner;
    protected Throwable error;

    /**
     * Filled by the static block: entries 0 to 2 are the class names loaded in onStart (success,
     * failure, banner), entry 3 is the invalid-state message, and entry 4 prefixes
     * unexpected-reply errors.
     */
    private static String[] strings;

    static {
        String[] decoded = new String[5];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        decoded[4] = decode("");
        strings = decoded;
    }

    protected AbstractAuthenticationRequest() {
    }

    /**
     * Copies only the configuration, not successful, banner or error, so a copy starts with no
     * earlier outcome.
     */
    protected AbstractAuthenticationRequest(AbstractAuthenticationRequest source) {
        this.user = source.user;
        this.serviceName = source.serviceName;
        this.session = source.session;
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
        ArgChecks.checkNotNull(serviceName);
        this.serviceName = serviceName;
    }

    public TransportClient getTransportSession() {
        return session;
    }

    public void setTransportSession(TransportClient session) {
        ArgChecks.checkNotNull(session);
        this.session = session;
    }

    public boolean isSuccessful() {
        return successful;
    }

    /**
     * All three of user, service name and session must be set; setUser accepts null, so a valid
     * request can become invalid again.
     */
    public boolean isValid() {
        if (user == null) {
            return false;
        }
        if (serviceName == null) {
            return false;
        }
        return session != null;
    }

    public String getBanner() {
        return banner;
    }

    public Throwable getError() {
        return error;
    }

    public abstract Object clone();

    protected void assertIsValid() {
        ArgChecks.checkState(isValid(), strings[3]);
    }

    /**
     * The session must already be set, or the registration calls fail. Each class is loaded once
     * and cached in a static field shared by every instance, but it is registered again on the
     * current session at each start.
     */
    protected void onStart() {
        super.onStart();
        successful = false;
        banner = "";
        session.registerMessage(51, failureMessageClass == null ? (failureMessageClass =
                loadClass(strings[1])) : failureMessageClass);
        session.registerMessage(52, successMessageClass == null ? (successMessageClass =
                loadClass(strings[0])) : successMessageClass);
        session.registerMessage(53, bannerMessageClass == null ? (bannerMessageClass =
                loadClass(strings[2])) : bannerMessageClass);
        error = null;
    }

    /**
     * For example, a run where onError was called with a RequestFailureException ends with
     * successful false and getError returning that exception.
     */
    protected void onDone() {
        super.onDone();
        successful = (error == null);
    }

    protected void onError(Throwable throwable) {
        error = throwable;
    }

    /**
     * Blocks until a non-banner message arrives. Each banner is appended to banner and the loop
     * goes on, null results are skipped, and any other message is returned as is.
     */
    protected Message receiveResponse() throws IOException {
        while (true) {
            Message m = session.receiveMessage();
            if (m instanceof SshMsgUserauthBanner) {
                banner += ((SshMsgUserauthBanner) m).getMessage();
            }
            if (m != null) {
                if (!(m instanceof SshMsgUserauthBanner)) {
                    return m;
                }
            }
        }
    }

    /**
     * A success reply returns normally and a failure reply becomes a RequestFailureException that
     * carries it. Any other message raises an AuthenticationException whose text is strings[4]
     * followed by the message's string form.
     */
    protected void assertSuccess(Message m) throws AuthenticationException {
        if (m instanceof SshMsgUserauthSuccess) return;
        else if (m instanceof SshMsgUserauthFailure) {
            throw new RequestFailureException((SshMsgUserauthFailure) m);
        } else {
            throw new AuthenticationException(strings[4] + m);
        }
    }

    /**
     * These class caches are static, so they are shared by all subclasses and instances.
     */
    static Class failureMessageClass;
    static Class successMessageClass;
    static Class bannerMessageClass;

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so the onStart methods
     * that call it need no checked exception.
     */
    static Class loadClass(String className) {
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
            // Each character is XORed with one of five keys chosen by its position modulo 5, so
            // applying it twice gives back the input; the result is interned.
            switch (index % 5) {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
