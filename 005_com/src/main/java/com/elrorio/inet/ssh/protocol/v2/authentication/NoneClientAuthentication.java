/*
 * Performs the SSH "none" user-authentication attempt for a fixed username. applyTo first lets the
 * superclass set up from the connection and adds this factory's codec entries to the session's
 * message codec. It then writes a none request for the given service and passes the reply from
 * receive to assertSuccess. A static block builds three label strings once per class load, and
 * toString places them between the username and the inherited banner fields.
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestNone;
import com.elrorio.inet.ssh.protocol.v2.transport.TransportConnection;
import com.elrorio.util.ArgChecks;

public class NoneClientAuthentication extends AbstractClientAuthentication {

    //~ Static fields/initializers -------------------------------------------------------------------------------------

    private static final String[] decodedStrings;

    static {
        // Decodes the string constants used by toString()
        String[] decoded = new String[3];
        int index = 0;
        String encoded = "";
        int encodedLength = "".length();
        // Length of the first chunk. After each chunk, the next char of the input gives the length
        // of the following chunk, and the loop ends once the position reaches the input's length.
        char chunkLength = '\u0015';
        int position = -1;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();
            for (int ord = 0; ord < chars.length; ord++) {
                int num;
                switch (ord % 7) {
                    case 0:
                        num = 0x52;
                        break;
                    case 1:
                        num = 0x56;
                        break;
                    case 2:
                        num = 0x53;
                        break;
                    case 3:
                        num = 0x22;
                        break;
                    case 4:
                        num = 0x6a;
                        break;
                    case 5:
                        num = 0x06;
                        break;
                    default:
                        num = 0x35;
                        break;
                }
                // Each char is XORed with 0x3a combined with one of seven values, chosen by the
                // char's index modulo 7, so the key pattern repeats every seven chars within a
                // chunk.
                chars[ord] = (char) (chars[ord] ^ (0x3a ^ num));
            }
            decoded[index++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
            } else {
                break;
            }
        }
        decodedStrings = decoded;
    }

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private final String username;

    //~ Static methods -------------------------------------------------------------------------------------------------

    public static NoneClientAuthentication defaultAuthentication(String username) {
        // Builds a new message factory on every call; it joins the general authentication entries
        // with the password-method ones.
        return new NoneClientAuthentication(PasswordAuthenticationMessages.defaultMessages(), username);
    }

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public NoneClientAuthentication(MessageCodec.Factory codecFactory, String username) {
        super(codecFactory);

        // Checked before assignment; the field is final, so every request from this instance
        // carries the same name.
        ArgChecks.notNull((Object) username);

        this.username = username;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    @Override
    public void applyTo(TransportConnection connection, String serviceName) throws Exception {
        // init must come first because it adds the request codec entries to the session codec that
        // write then uses.
        init(connection);
        sendAuthRequest(connection, serviceName);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        // Each value is closed with a single quote and the output ends with '}', so a null banner
        // appears as the text null between its label and quote.
        return builder.append(decodedStrings[2]).append(username).append('\'').
                append(decodedStrings[1]).append(banner).append('\'').
                append(decodedStrings[0]).append(bannerLanguageTag).append('\'').
                append('}').
                toString();
    }

    @Override
    protected void init(TransportConnection connection) {
        super.init(connection);

        // Adds this factory's entries to the codec held by the connection's session; the returned
        // codec is not kept.
        codecFactory.update(connection.session().messageCodec);
    }

    private void sendAuthRequest(TransportConnection connection, String serviceName) throws Exception {
        connection.write(new SshMsgUserAuthRequestNone(username, serviceName));

        // The reply is read through the inherited receive, and any rejection surfaces from
        // assertSuccess as an exception out of applyTo.
        assertSuccess(receive(connection));
    }

}
