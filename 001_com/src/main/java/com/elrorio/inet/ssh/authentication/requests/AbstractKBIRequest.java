/*
 * Extends the base request with a loop of server challenges. onStart also registers a class for
 * message number 60. execute sends the message from getInitialRequestMessage, then answers each
 * info request with the reply built by the subclass's processServerRequest. When any other reply
 * arrives, assertSuccess turns it into a normal return or an exception, so subclasses only build
 * the answers and their copies.
 */
package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthInfoRequest;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class AbstractKBIRequest extends AbstractAuthenticationRequest {
    /**
     * NAME goes into the method-name field of the initial request, and CHARSET_NAME is left for
     * subclasses to use.
     */
    public static final String NAME;
    protected static final String CHARSET_NAME;

    /**
     * Entry 0 prefixes the error from assertIsInfoRequest and entry 1 is the class name registered
     * for message number 60.
     */
    private static String[] strings;

    static {
        String[] decoded = new String[2];
        CHARSET_NAME = decode("");
        NAME = decode("");
        decoded[0] = decode("");
        decoded[1] = decode("");
        strings = decoded;
    }

    protected AbstractKBIRequest() {
    }

    protected AbstractKBIRequest(AbstractKBIRequest source) {
        super(source);
    }

    protected void onStart() {
        super.onStart();
        session.registerMessage(60, infoRequestClass == null ?
                (infoRequestClass = loadKbiClass(strings[1])) : infoRequestClass);
    }

    /**
     * For example, if the server sends two info requests and then a success message, three
     * messages go out (the initial request and two answers) and the method returns. A failure
     * reply at any step ends the loop with RequestFailureException, and banners between steps are
     * absorbed by receiveResponse.
     */
    protected void execute() throws Exception {
        Message m = getInitialRequestMessage();
        session.sendMessage(m);
        while (true) {
            m = receiveResponse();
            if (m instanceof SshMsgUserauthInfoRequest) {
                m = processServerRequest((SshMsgUserauthInfoRequest) m);
                session.sendMessage(m);
            } else {
                assertSuccess(m);
                break;
            }
        }
    }

    /**
     * Must return the message to send back for the given info request; execute sends it at once.
     */
    protected abstract Message processServerRequest(SshMsgUserauthInfoRequest msgUserauthInfoRequest) throws IOException;

    /**
     * The method-specific data is two SSH strings, language first and then submethods, written in
     * that order after the user, service and NAME.
     */
    protected Message getInitialRequestMessage() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        String lang = "";
        String submethods = "";
        SshString.writeStringTo(lang, bos);
        SshString.writeStringTo(submethods, bos);
        return new SshMsgUserauthRequest(user.getName(), serviceName, NAME, bos.toByteArray());
    }

    /**
     * Lets a subclass reject any reply that is not an info request; the error text is strings[0]
     * followed by the message.
     */
    protected void assertIsInfoRequest(Message m) throws AuthenticationException {
        if (m instanceof SshMsgUserauthInfoRequest) return;
        else {
            throw new AuthenticationException(strings[0] + m);
        }
    }

    static Class infoRequestClass;

    /**
     * Converts a missing class into an unchecked NoClassDefFoundError, as loadClass does in the
     * base class.
     */
    static Class loadKbiClass(String className) {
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
            // Same scheme as the base class: XOR with one of five keys picked by position modulo
            // 5, then interned.
            switch (index % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
