/*
 * Carries a ServiceDescriptor with a login and password as a managed message on a Session.
 * createOutgoing obtains the id from the session and then builds the message. The nested Assembler
 * writes descriptor, login and password in that order, and restore reads the same three in the
 * same order. Every instance passes the constructor's three null checks, including instances
 * decoded from a stream. accept routes the message to a TestAuthenticationServiceMsg.Handler.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.BytesCodec2;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class TestAuthenticationServiceMsg extends ManagerMsg {

    private final ServiceDescriptor descriptor;

    private final String login;

    private final String password;

    /**
     * The argument must implement TestAuthenticationServiceMsg.Handler, otherwise the cast fails
     * with ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((TestAuthenticationServiceMsg.Handler) eventHandler).handle(this);
    }

    /**
     * The id comes from a GetIdRequest fired on the given session, so that request runs before the
     * descriptor, login or password is checked.
     */
    public static TestAuthenticationServiceMsg createOutgoing(Session session, ServiceDescriptor descriptor, String login, String password) {
        return new TestAuthenticationServiceMsg(session, new GetIdRequest(session).fire().getId(), descriptor, login, password);
    }

    /**
     * Assert.notNull is applied to the descriptor, login and password in turn, each just before
     * its field is set; restore uses this constructor too.
     */
    public TestAuthenticationServiceMsg(Session session, long id, ServiceDescriptor descriptor, String login, String password) {
        super(session, id);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;

        Assert.notNull(login);
        this.login = login;

        Assert.notNull(password);
        this.password = password;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Uses the second STRINGS entry; getParametersString joins the first entry with the id.
     */
    public String getName() {
        return STRINGS[1];
    }

    public String getParametersString() {
        return STRINGS[0] + id;
    }

    /**
     * Each entry is built once at class load by the String overload of xor followed by the char[]
     * overload, which returns an interned String.
     */
    private static final String[] STRINGS = {xor(xor("")), xor(xor(""))};

    // Decodes an obfuscated string constant.
    private static char[] xor(String s) {
        // A one-character input is XORed with 0x35; inputs of any other length are returned as
        // their char array unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x35);
        }
        return chars;
    }

    /**
     * Key for index u is chosen by u % 5 from 49, 79, 125, 84, 53; index 3 uses 84 and index 5
     * starts the cycle again. The array is changed in place before interning.
     */
    private static String xor(char[] chars) {
        int u = 0;
        int len = chars.length;
        while (u < len) {
            int k;
            switch (u % 5) {
                case 0:
                    k = 49;
                    break;
                case 1:
                    k = 79;
                    break;
                case 2:
                    k = 125;
                    break;
                case 3:
                    k = 84;
                    break;
                default:
                    k = 53;
            }
            chars[u] = (char) (chars[u] ^ k);
            u++;
        }
        return new String(chars).intern();
    }

    /**
     * Handles only the three body fields; restore gets the session and id as parameters.
     */
    public static class Assembler implements ManagerMsgAssembler {

        /**
         * Shared codec argument for both strings on write and read, so login and password are
         * encoded the same way.
         */
        private static final String CODEC_PARAMETER = xor(xor(""));

        public int getMessageType() {
            return 120;
        }

        public Class getMessageClass() {
            return TestAuthenticationServiceMsg.class;
        }

        /**
         * Descriptor, then login, then password; login and password share one codec setting, so
         * only their position tells them apart, and restore must keep the same order.
         */
        public void store(ManagerMsg msg, OutputStream outputStream) throws IOException {
            TestAuthenticationServiceMsg testAuthenticationServiceMsg = (TestAuthenticationServiceMsg) msg;
            XmlObjectAssembler.store(testAuthenticationServiceMsg.getDescriptor(), outputStream);
            BytesCodec2.writeString(testAuthenticationServiceMsg.getLogin(), CODEC_PARAMETER, outputStream);
            BytesCodec2.writeString(testAuthenticationServiceMsg.getPassword(), CODEC_PARAMETER, outputStream);
        }

        /**
         * The first object read must be a ServiceDescriptor or the cast throws; the login and
         * password are then read as two strings, in that order.
         */
        public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
            ServiceDescriptor descriptor = (ServiceDescriptor) XmlObjectAssembler.restore(inputStream);
            String login = BytesCodec2.readString(inputStream, CODEC_PARAMETER);
            String password = BytesCodec2.readString(inputStream, CODEC_PARAMETER);
            return new TestAuthenticationServiceMsg(session, id, descriptor, login, password);
        }

        // Decodes an obfuscated string constant.
        private static char[] xor(String s) {
            // Only a one-character input is changed, by XOR with 0x42.
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] = (char) (chars[0] ^ 0x42);
            }
            return chars;
        }

        /**
         * Key cycle 88, 86, 98, 24, 66 by u % 5; for example index 2 uses 98 and index 7 uses it
         * again.
         */
        private static String xor(char[] chars) {
            int u = 0;
            int len = chars.length;
            while (u < len) {
                int k;
                switch (u % 5) {
                    case 0:
                        k = 88;
                        break;
                    case 1:
                        k = 86;
                        break;
                    case 2:
                        k = 98;
                        break;
                    case 3:
                        k = 24;
                        break;
                    default:
                        k = 66;
                }
                chars[u] = (char) (chars[u] ^ k);
                u++;
            }
            return new String(chars).intern();
        }

    }

    /**
     * Implemented by code that receives TestAuthenticationServiceMsg through accept.
     */
    public interface Handler extends EventHandler {

        void handle(TestAuthenticationServiceMsg testAuthenticationServiceMsg);

    }
}
