/*
 * Performs SSH password user authentication with a username and password that can be replaced
 * between attempts. applyTo runs init, which sets up the superclass and adds the factory's codec
 * entries to the session codec, and then sends a password request and checks the reply with
 * assertSuccess. The request is built from the fields at send time, so after a rejection the
 * caller can call updatePassword and then applyTo again to retry with new credentials. toString
 * uses labels decoded in a static block at the end of the class.
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPassword;
import com.elrorio.inet.ssh.protocol.v2.transport.TransportConnection;
import com.elrorio.util.ArgChecks;

public class PasswordClientAuthentication extends AbstractClientAuthentication {

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private String username;
    /**
     * Not final: the update methods overwrite it, and the next sendAuthRequest reads the current
     * value.
     */
    private String password;

    //~ Static methods -------------------------------------------------------------------------------------------------

    public static PasswordClientAuthentication defaultAuthentication(String username, String password) {
        // Each call creates its own PasswordAuthenticationMessages factory, which covers the
        // request and password-change message types.
        return new PasswordClientAuthentication(PasswordAuthenticationMessages.defaultMessages(), username, password);
    }

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public PasswordClientAuthentication(MessageCodec.Factory codecFactory, String username, String password) {
        super(codecFactory);

        // Both credentials are checked before assignment, so neither field is ever set to null
        // through the constructor.
        ArgChecks.notNull((Object) username);
        this.username = username;

        ArgChecks.notNull((Object) password);
        this.password = password;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public void updateUsername(String username) {
        ArgChecks.notNull((Object) username);
        this.username = username;
    }

    /**
     * Affects only later requests; for example, updatePassword("b") followed by applyTo sends a
     * request with username, serviceName and "b".
     */
    public void updatePassword(String password) {
        ArgChecks.notNull((Object) password);
        this.password = password;
    }

    @Override
    public void applyTo(TransportConnection connection, String serviceName) throws Exception {
        // The order matters: the codec entries must be on the session codec before sendAuthRequest
        // writes the request.
        init(connection);
        sendAuthRequest(connection, serviceName);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        // Each value is followed by a single quote, the output ends with '}', and the password is
        // never appended.
        return builder.append(decodedStrings[2]).append(username).append('\'').
                append(decodedStrings[1]).append(banner).append('\'').
                append(decodedStrings[0]).append(bannerLanguageTag).append('\'').
                append('}').
                toString();
    }

    @Override
    protected void init(TransportConnection connection) {
        super.init(connection);

        // The return value of update is discarded; the entries go onto the codec held by the
        // session.
        codecFactory.update(connection.session().messageCodec);
    }

    private void sendAuthRequest(TransportConnection connection, String serviceName) throws Exception {
        // Reads username and password at this moment, so updates made before this call take effect
        // here.
        connection.write(new SshMsgUserAuthRequestPassword(username, serviceName, password));

        // A rejected attempt surfaces from assertSuccess and propagates out of applyTo.
        assertSuccess(receive(connection));
    }
    /**
     * Declared after the methods, but static initialization completes before any instance exists,
     * so toString can always read it.
     */
    private static final String[] decodedStrings;

    static {
        // Decodes the string constants used by toString()
        String[] decoded = new String[3];
        int index = 0;
        String encoded = "";
        int encodedLength = "".length();
        // Length of the first chunk; the lengths of later chunks come from the char right after
        // each chunk.
        char chunkLength = '\u0015';
        int position = -1;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();
            for (int ord = 0; ord < chars.length; ord++) {
                int num;
                switch (ord % 7) {
                    case 0:
                        num = 0x3d;
                        break;
                    case 1:
                        num = 0x4c;
                        break;
                    case 2:
                        num = 0x6f;
                        break;
                    case 3:
                        num = 0x6d;
                        break;
                    case 4:
                        num = 0x1b;
                        break;
                    case 5:
                        num = 0x16;
                        break;
                    default:
                        num = 0x3b;
                        break;
                }
                // XOR key per char is 0x16 combined with one of seven values, chosen by the char's
                // index modulo 7 within its chunk.
                chars[ord] = (char) (chars[ord] ^ (0x16 ^ num));
            }
            decoded[index++] = new String(chars).intern();
            // The position moves past the chunk just decoded; if input remains, the char there
            // sets the next chunk's length, otherwise the loop ends.
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
            } else {
                break;
            }
        }
        decodedStrings = decoded;
    }
}
