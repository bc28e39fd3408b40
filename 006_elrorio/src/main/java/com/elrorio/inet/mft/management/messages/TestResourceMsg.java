/*
 * Manager message type 123 that carries a resource descriptor. Its Assembler serialises the
 * descriptor as XML and restores it into a new message with the given session and id. Outgoing
 * messages get their id from a GetIdRequest fired on the session, whereas the public constructor
 * accepts an id already known, as when restoring. Incoming dispatch casts every handler to the
 * nested Handler interface.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class TestResourceMsg extends ManagerMsg {

    private final ResourceDescriptor descriptor;

    protected void accept(EventHandler eventHandler) {
        ((TestResourceMsg.Handler) eventHandler).handle(this);
    }

    public static TestResourceMsg createOutgoing(Session session, ResourceDescriptor descriptor) {
        // A fresh id is requested from the session before the message is constructed.
        return new TestResourceMsg(session, new GetIdRequest(session).fire().getId(), descriptor);
    }

    public TestResourceMsg(Session session, long id, ResourceDescriptor descriptor) {
        super(session, id);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    public String getName() {
        return STRINGS[0];
    }

    public String getParametersString() {
        // The parameter text is followed by the message id.
        return STRINGS[1] + id;
    }

    // The name and parameter texts are hidden strings: blank.
    private static final String[] STRINGS = {"", ""};

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 123;
        }

        public Class getMessageClass() {
            return TestResourceMsg.class;
        }

        public void store(ManagerMsg msg, OutputStream outputStream) throws IOException {
            XmlObjectAssembler.store(((TestResourceMsg) msg).getDescriptor(), outputStream);
        }

        public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
            // The XML content must be a ResourceDescriptor or the cast throws ClassCastException.
            // A null result fails the constructor's notNull check.
            ResourceDescriptor descriptor = (ResourceDescriptor) XmlObjectAssembler.restore(inputStream);
            return new TestResourceMsg(session, id, descriptor);
        }

    }

    public interface Handler extends EventHandler {

        void handle(TestResourceMsg testDatastoreServiceMsg);

    }
}
