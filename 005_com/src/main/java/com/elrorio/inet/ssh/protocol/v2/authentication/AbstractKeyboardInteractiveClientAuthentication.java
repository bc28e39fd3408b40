/*
 * Runs keyboard-interactive authentication. applyTo resets state and sends the request, then loops
 * on receive. It answers each info request with the responses a subclass computes in responsesFor,
 * until a message that is not an info request decides the result through assertSuccess. init
 * updates the codec factory from the session's codec before the request is written. LANGUAGE_TAG
 * and the method field of the request come from the string table.
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthInfoRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthInfoResponse;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestKeyboardInteractive;
import com.elrorio.inet.ssh.protocol.v2.messages.UserAuthInfoRequestPrompt;
import com.elrorio.inet.ssh.protocol.v2.transport.TransportConnection;
import com.elrorio.util.ArgChecks;

import java.util.Collections;
import java.util.List;

public abstract class AbstractKeyboardInteractiveClientAuthentication extends AbstractClientAuthentication {

    /**
     * Assigned from table entry 0 in the static initializer.
     */
    protected static final String LANGUAGE_TAG;
    protected final String       username;

    protected AbstractKeyboardInteractiveClientAuthentication(MessageCodec.Factory codecFactory, String username) {
        super(codecFactory);
        // The username must be non-null because every request sends it.
        ArgChecks.checkNotNull(username);
        this.username = username;
    }

    @Override
    public void applyTo(TransportConnection connection, String service) throws Exception {
        // init must run first so the banner is cleared and the codec factory matches the session
        // before anything is sent.
        init(connection);

        sendRequest(connection, service);
        while (true) {
            Message message = receive(connection);
            // Unless a subclass implements the handler for info requests, receive returns them to
            // this loop. Any number of question rounds can happen before a final message arrives.
            if (message instanceof SshMsgUserAuthInfoRequest) {
                handle((SshMsgUserAuthInfoRequest) message, connection);
                continue;
            }
            // Any other message ends the exchange: success returns, and every other message
            // throws.
            assertSuccess(message);
            return;
        }
    }

    @Override
    protected void init(TransportConnection connection) {
        super.init(connection);
        codecFactory.update(connection.session().messageCodec);
    }

    protected void sendRequest(TransportConnection connection, String service) throws Exception {
        SshMsgUserAuthRequestKeyboardInteractive keyboardInteractive;
        // Table entry 1 is sent as the method field, and the last argument is an empty list.
        keyboardInteractive = new SshMsgUserAuthRequestKeyboardInteractive(username, service, strings[1], Collections.emptyList());
        connection.write(keyboardInteractive);
    }

    protected void handle(SshMsgUserAuthInfoRequest message, TransportConnection connection) throws Exception {
        // The responses are sent in the order responsesFor returns them; this method does not
        // compare their count with the prompts. An exception from responsesFor aborts applyTo.
        List<String> responses = responsesFor(message.name, message.instruction, message.prompts);
        SshMsgUserAuthInfoResponse infoResponse = new SshMsgUserAuthInfoResponse(responses);
        connection.write(infoResponse);
    }

    protected abstract List<String> responsesFor(String name, String instruction, List<UserAuthInfoRequestPrompt> prompts) throws Exception;

    // decodes the message table
    static {
        String[] ss = new String[2];
        String t = "";
        int l = t.length();
        int i = 0;
        int j = -1;
        // The first segment length here is 2; entry 0 of this table also becomes LANGUAGE_TAG.
        int k = 2;
        while (true) {
            j++;
            char[] c = t.substring(j, Math.min(j + k, t.length())).toCharArray();
            for (int i1 = 0, l1 = c.length; i1 < l1; i1++) {
                c[i1] ^= 66;
                switch (i1 % 7) {
                    case 0 : c[i1] ^= 0x1e; break;
                    case 1 : c[i1] ^= '\\'; break;
                    case 2 : c[i1] ^= 0x1; break;
                    case 3 : c[i1] ^= ' '; break;
                    case 4 : c[i1] ^= '['; break;
                    case 5 : c[i1] ^= '\n'; break;
                    default : c[i1] ^= 0x1f;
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
        LANGUAGE_TAG = ss[0];
    }
    /**
     * Declared after the initializer that assigns it. Java allows this assignment by simple name,
     * and other code reads the field only after class initialization.
     */
    private static final String[] strings;
}
