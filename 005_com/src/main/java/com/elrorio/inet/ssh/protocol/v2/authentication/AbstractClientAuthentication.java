/*
 * Shared base for client authentication methods. A subclass sends its request and then calls
 * receive. receive reads from the transport and consumes every message this object handles itself,
 * such as a user-auth banner saved into banner and bannerLanguageTag, until some other message
 * arrives. That message then goes to assertSuccess. init clears the saved banner, so a banner from
 * an earlier attempt is not reported again.
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthBanner;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthFailure;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthSuccess;
import com.elrorio.inet.ssh.protocol.v2.transport.TransportConnection;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.connection.MessageConnection;

public abstract class AbstractClientAuthentication implements ClientAuthentication, SshMsgUserAuthBanner.Handler {

    protected final MessageCodec.Factory codecFactory;

    protected String banner;
    protected String bannerLanguageTag;

    public AbstractClientAuthentication(MessageCodec.Factory codecFactory) {
        // The factory must be non-null; subclasses use it without checking.
        ArgChecks.checkNotNull(codecFactory);
        this.codecFactory = codecFactory;
    }

    @Override
    public void handle(SshMsgUserAuthBanner message, MessageConnection<Message> connection) {
        this.banner = message.message;
        this.bannerLanguageTag = message.languageTag;
    }

    public String banner() {
        return banner;
    }

    public String bannerLanguageTag() {
        return bannerLanguageTag;
    }

    @Override
    public String toString() {
        return strings[0] + banner + '\'' + strings[1] +
               bannerLanguageTag + '\'' + '}';
    }

    protected void init(TransportConnection connection) {
        this.banner = null;
        this.bannerLanguageTag = null;
    }

    // reads messages, letting this instance handle intermediate ones, until another message arrives
    protected Message receive(TransportConnection connection) throws Exception {
        while (true) {
            Message message = connection.read();
            // Intermediate messages are dispatched back to this object and the loop keeps reading;
            // the first message that is not intermediate is returned. Exceptions from read
            // propagate to the caller.
            if (intermediateMessage(message)) {
                message.accept(this, connection);
                continue;
            }
            return message;
        }
    }

    protected boolean intermediateMessage(Message message) {
        // A message is intermediate when its handler interface is one this concrete class
        // implements. For example, if a message's handlerClass is SshMsgUserAuthBanner.Handler,
        // which this class implements, the message is always consumed. A subclass that implements
        // other handler interfaces adds to the set.
        return message.handlerClass().isAssignableFrom(getClass());
    }

    /**
     * A success message returns normally. A failure with partialSuccess set throws
     * PartialSuccessException. Any other failure, and any message of another type, throws
     * InvalidCredentialsException.
     */
    protected void assertSuccess(Message message) throws PartialSuccessException, InvalidCredentialsException {
        if (message instanceof SshMsgUserAuthSuccess) {
            return;
        }
        if (message instanceof SshMsgUserAuthFailure) {
            SshMsgUserAuthFailure failure;
            failure = (SshMsgUserAuthFailure) message;
            if (failure.partialSuccess)
                throw new PartialSuccessException();
        }
        throw new InvalidCredentialsException();
    }
    private static String stateTag;
    public static void setStateTag(String stateTag) {
        AbstractClientAuthentication.stateTag = stateTag;
    }

    public static String getStateTag() {
        return AbstractClientAuthentication.stateTag;
    }
    private static final String[] strings;

    // decodes the message table
    static {
        String[] ss = new String[2];
        String t = "";
        int l = t.length();
        int i = 0;
        int j = -1;
        int k = 38;
        // Sets the shared tag to null while the class initializes, before the table is built.
        setStateTag(null);
        while (true) {
            j++;
            char[] c = t.substring(j, Math.min(j + k, t.length())).toCharArray();
            for (int i1 = 0, l1 = c.length; i1 < l1; i1++) {
                // Same segment scheme as the other tables, using key 72 and a first segment length
                // of 38.
                c[i1] ^= 72;
                switch (i1 % 7) {
                    case 0 : c[i1] ^= 0x12; break;
                    case 1 : c[i1] ^= 'L'; break;
                    case 2 : c[i1] ^= '\u001b'; break;
                    case 3 : c[i1] ^= '7'; break;
                    case 4 : c[i1] ^= ')'; break;
                    case 5 : c[i1] ^= '@'; break;
                    default : c[i1] ^= 0x18;
                }
            }
            ss[i++] = (new String(c)).intern();
            if ((j += k) < l) {
                k = t.charAt(j);
                continue;
            }
            break;
        }
        strings = ss;
    }
}
