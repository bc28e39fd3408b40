package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetFailoverServiceConfigurationMsg extends ManagerMsg {

    private final FailoverServiceConfiguration configuration;

    public static SetFailoverServiceConfigurationMsg createOutgoing(Session session, FailoverServiceConfiguration configuration) {
        return new SetFailoverServiceConfigurationMsg(session, new GetIdRequest(session).fire().getId(), configuration);
    }

    public SetFailoverServiceConfigurationMsg(Session session, long id, FailoverServiceConfiguration configuration) {
        super(session, id);

        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public FailoverServiceConfiguration getConfiguration() {
        return configuration;
    }

    public String getName() {
        return messageStrings[0];
    }

    public String getParametersString() {
        return new StringBuffer().append(messageStrings[1]).append(id).toString();
    }

    protected void accept(final EventHandler handler) {
        ((SetFailoverServiceConfigurationMsg.Handler) handler).handle(this);
    }

    private static final String[] messageStrings;
    static Class failoverMsgClass;

    static {
        messageStrings = new String[]{
            unmask(prepareChars("")),
            unmask(prepareChars("")),
        };
    }

    static  Class classForName(final String s) {
        try {
            return Class.forName(s);
        } catch (final ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    private static char[] prepareChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'Q');
        }
        return chars;
    }

    // Reverses the XOR masking of the string constants.
    private static String unmask(final char[] chars) {
        for (int length = chars.length, i = 0; i < length; i++) {
            chars[i] = (char) (chars[i] ^ k(i % 5));
        }
        return new String(chars).intern();
    }

    private static int k(final int n) {
        return (n != 0) ? ((n != 1) ? ((n == 2) ? 127 : ((n == 3) ? 109 : 'Q')) : 29) : 89;
    }

    public static class Assembler implements ManagerMsgAssembler {
        public int getMessageType() {
            return 28;
        }

        public Class getMessageClass() {
            return (SetFailoverServiceConfigurationMsg.failoverMsgClass != null) ? SetFailoverServiceConfigurationMsg.failoverMsgClass : (SetFailoverServiceConfigurationMsg.failoverMsgClass = SetFailoverServiceConfigurationMsg.classForName(Assembler.className));
        }

        public void store(final ManagerMsg managerMsg, final OutputStream outputStream) throws IOException {
            XmlObjectAssembler.store(((SetFailoverServiceConfigurationMsg) managerMsg).getConfiguration(), outputStream);
        }

        public ManagerMsg restore(final Session session, final long n, final InputStream inputStream) throws IOException {
            return new SetFailoverServiceConfigurationMsg(session, n, (FailoverServiceConfiguration) XmlObjectAssembler.restore(inputStream));
        }

        private static final String className;

        static {
            className = unmask(prepareChars(""));
        }

        private static char[] prepareChars(final String s) {
            final char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] = (char) (chars[0] ^ '\u0001');
            }
            return chars;
        }

        // Reverses the XOR masking of the string constants.
        private static String unmask(final char[] chars) {
            for (int length = chars.length, i = 0; i < length; i++) {
                chars[i] = (char) (chars[i] ^ k(i % 5));
            }
            return new String(chars).intern();
        }

        private static int k(final int n) {
            return (n != 0) ? ((n != 1) ? ((n == 2) ? 73 : ((n == 3) ? 66 : '\u0001')) : 52) : '|';
        }
    }

    public interface Handler extends EventHandler {
        void handle(SetFailoverServiceConfigurationMsg message);
    }
}
