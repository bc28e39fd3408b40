package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class TestLogServiceMsg extends ManagerMsg {

    private final ServiceDescriptor descriptor;

    protected void accept(EventHandler eventHandler) {
        ((TestLogServiceMsg.Handler) eventHandler).handle(this);
    }

    public static TestLogServiceMsg createOutgoing(Session session, ServiceDescriptor descriptor) {
        return new TestLogServiceMsg(session, new GetIdRequest(session).fire().getId(), descriptor);
    }

    public TestLogServiceMsg(Session session, long id, ServiceDescriptor descriptor) {
        super(session, id);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public String getName() {
        return STRINGS[0];
    }

    public String getParametersString() {
        return STRINGS[1] + id;
    }

    private static final String[] STRINGS = {xor(xor("")), xor(xor(""))};

    // Decodes an obfuscated string constant.
    private static char[] xor(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x41);
        }
        return chars;
    }

    private static String xor(char[] chars) {
        int u = 0;
        int len = chars.length;
        while (u < len) {
            int k;
            switch (u % 5) {
                case 0:
                    k = 25;
                    break;
                case 1:
                    k = 78;
                    break;
                case 2:
                    k = 43;
                    break;
                case 3:
                    k = 99;
                    break;
                default:
                    k = 65;
            }
            chars[u] = (char) (chars[u] ^ k);
            u++;
        }
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 122;
        }

        public Class getMessageClass() {
            return TestLogServiceMsg.class;
        }

        public void store(ManagerMsg msg, OutputStream outputStream) throws IOException {
            XmlObjectAssembler.store(((TestLogServiceMsg) msg).getDescriptor(), outputStream);
        }

        public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
            ServiceDescriptor descriptor = (ServiceDescriptor) XmlObjectAssembler.restore(inputStream);
            return new TestLogServiceMsg(session, id, descriptor);
        }

    }

    public interface Handler extends EventHandler {

        void handle(TestLogServiceMsg testDatastoreServiceMsg);

    }
}
