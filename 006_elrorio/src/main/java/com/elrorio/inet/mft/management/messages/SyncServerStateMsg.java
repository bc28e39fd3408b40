/*
 * Carries a ManagerConfiguration and a substitution string as a managed message on a Session.
 * createOutgoing fetches a new id from the session. The nested Assembler writes the configuration
 * before the string and reads them back in that order. Both creation paths pass through the
 * constructor's null checks. accept hands the finished message to a SyncServerStateMsg.Handler.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.BytesCodec2;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SyncServerStateMsg extends ManagerMsg {

    private ManagerConfiguration managerConfiguration;

    private String substitution;

    /**
     * The handler given must implement SyncServerStateMsg.Handler; any other EventHandler causes a
     * ClassCastException here.
     */
    protected void accept(EventHandler eventHandler) {
        ((SyncServerStateMsg.Handler) eventHandler).handle(this);
    }

    /**
     * Fires a GetIdRequest on the session for the id, then builds the message with it; the id is
     * taken before the arguments are checked.
     */
    public static SyncServerStateMsg createOutgoing(Session session, ManagerConfiguration managerConfiguration, String substitution) {
        return new SyncServerStateMsg(session, new GetIdRequest(session).fire().getId(), managerConfiguration, substitution);
    }

    /**
     * Also called by Assembler.restore, so a null configuration or substitution decoded from a
     * stream goes to Assert.notNull like one passed by a local caller.
     */
    public SyncServerStateMsg(Session session, long id, ManagerConfiguration managerConfiguration, String substitution) {
        super(session, id);
        Assert.notNull(managerConfiguration);
        this.managerConfiguration = managerConfiguration;

        Assert.notNull(substitution);
        this.substitution = substitution;

    }

    public ManagerConfiguration getManagerConfiguration() {
        return managerConfiguration;
    }

    public String getSubstitution() {
        return substitution;
    }

    /**
     * Uses the first STRINGS entry; getParametersString uses the second entry with the numeric id
     * appended.
     */
    public String getName() {
        return STRINGS[0];
    }

    public String getParametersString() {
        return STRINGS[1] + id;
    }

    /**
     * Both entries are computed once when the class loads, by applying the String overload of xor
     * and then the char[] overload, which interns the result.
     */
    private static final String[] STRINGS = {xor(xor("")), xor(xor(""))};

    // Decodes an obfuscated string constant.
    private static char[] xor(String s) {
        // Only a one-character input is changed, by XOR with 0x32; other lengths come back
        // unchanged as a char array.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x32);
        }
        return chars;
    }

    /**
     * XORs each char with a key picked by position modulo 5 from 63, 42, 84, 19, 50; index 5 wraps
     * to 63 and index 8 uses 19. Works in place, then interns the resulting String.
     */
    private static String xor(char[] chars) {
        int u = 0;
        int len = chars.length;
        while (u < len) {
            int k;
            switch (u % 5) {
                case 0:
                    k = 63;
                    break;
                case 1:
                    k = 42;
                    break;
                case 2:
                    k = 84;
                    break;
                case 3:
                    k = 19;
                    break;
                default:
                    k = 50;
            }
            chars[u] = (char) (chars[u] ^ k);
            u++;
        }
        return new String(chars).intern();
    }

    /**
     * Encodes only the body fields; restore receives the session and id as arguments.
     */
    public static class Assembler implements ManagerMsgAssembler {

        /**
         * Passed to BytesCodec2 on both write and read of the substitution string, so the two
         * directions use the same codec setting.
         */
        private static final String CODEC_PARAMETER = xor(xor(""));

        public int getMessageType() {
            return 29;
        }

        public Class getMessageClass() {
            return SyncServerStateMsg.class;
        }

        /**
         * Configuration first through XmlObjectAssembler, then the substitution through
         * BytesCodec2; restore depends on this order, so both methods must change together.
         */
        public void store(ManagerMsg msg, OutputStream outputStream) throws IOException {
            SyncServerStateMsg syncServerStateMsg = (SyncServerStateMsg) msg;
            XmlObjectAssembler.store(syncServerStateMsg.getManagerConfiguration(), outputStream);
            BytesCodec2.writeString(syncServerStateMsg.getSubstitution(), CODEC_PARAMETER, outputStream);
        }

        public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
            // The decoded object is cast to ManagerConfiguration; a different type throws
            // ClassCastException before the string is read.
            ManagerConfiguration managerConfiguration = (ManagerConfiguration) XmlObjectAssembler.restore(inputStream);
            String substitution = BytesCodec2.readString(inputStream, CODEC_PARAMETER);
            return new SyncServerStateMsg(session, id, managerConfiguration, substitution);
        }

        // Decodes an obfuscated string constant.
        private static char[] xor(String s) {
            // Mask 0x1f is applied only when the input has exactly one character.
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] = (char) (chars[0] ^ 0x1f);
            }
            return chars;
        }

        /**
         * Uses its own key cycle 114, 56, 49, 10, 31 by u % 5; for example index 4 uses 31.
         */
        private static String xor(char[] chars) {
            int u = 0;
            int len = chars.length;
            while (u < len) {
                int k;
                switch (u % 5) {
                    case 0:
                        k = 114;
                        break;
                    case 1:
                        k = 56;
                        break;
                    case 2:
                        k = 49;
                        break;
                    case 3:
                        k = 10;
                        break;
                    default:
                        k = 31;
                }
                chars[u] = (char) (chars[u] ^ k);
                u++;
            }
            return new String(chars).intern();
        }

    }

    /**
     * Implemented by code that receives SyncServerStateMsg through accept.
     */
    public interface Handler extends EventHandler {

        void handle(SyncServerStateMsg syncServerStateMsg);

    }
}
