/*
 * Manager message type 122 that carries a service descriptor. Its Assembler writes the descriptor
 * as XML and rebuilds the message from the stream, using the session and id it is given.
 * createOutgoing draws a message id by firing a GetIdRequest on the session, while the public
 * constructor takes an existing id, as restore needs. Dispatch casts each handler to the nested
 * Handler.
 */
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
        // The id comes from a GetIdRequest fired on the same session the message is built for.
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
        // The parameter text ends with this message's id.
        return STRINGS[1] + id;
    }

    // The name and parameter texts are hidden strings: blank.
    private static final String[] STRINGS = {"", ""};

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
            // The restored object is cast to ServiceDescriptor, so a stream holding another type
            // throws ClassCastException. A null object is rejected by the constructor's notNull
            // check.
            ServiceDescriptor descriptor = (ServiceDescriptor) XmlObjectAssembler.restore(inputStream);
            return new TestLogServiceMsg(session, id, descriptor);
        }

    }

    public interface Handler extends EventHandler {

        void handle(TestLogServiceMsg testDatastoreServiceMsg);

    }
}
