/*
 * Runs connection tests for management service settings and reports each outcome to the requesting
 * session. When a session opens, the handler binds itself under four message classes and registers
 * assemblers for the four test messages. Authentication, datastore and log tests each apply the
 * message's service descriptor to a fresh MftDomain, start it and run one probe. Each then replies
 * ok or error using the message id, and finally destroys the domain and marks the message handled.
 * Resource tests instead create a resource from the descriptor and close it at once.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ApplyTask;
import com.elrorio.inet.mft.audit.logging.LogConnectionTestRequest;
import com.elrorio.inet.mft.datastore.ConnectionTestRequest;

import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.ExchangeEvent;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.TestAuthenticationServiceMsg;
import com.elrorio.inet.mft.management.messages.TestDatastoreServiceMsg;
import com.elrorio.inet.mft.management.messages.TestLogServiceMsg;
import com.elrorio.inet.mft.management.messages.TestResourceMsg;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.CreateResourceRequest;

import java.util.logging.Level;

public class TestServiceMsgHandler extends AbstractManagerHandler implements TestAuthenticationServiceMsg.Handler, TestDatastoreServiceMsg.Handler, ConnectionHandler2 {

    /**
     * Holds the authentication, datastore, log and resource assemblers in that order, shared by
     * all instances and registered on every new session.
     */
    protected static final ManagerMsgAssembler[] assemblers;

    // Lazily resolved handler classes used as binding keys
    static Class bindingClass;
    static Class requestClass;
    static Class datastoreClass;
    static Class logClass;
    static Class resourceClass;

    /**
     * Built once at class initialisation, with each entry passed through toChars and then decode.
     * Entries 1 to 4 and 8 are used as class names, and the rest as log or error text.
     */
    private static final String[] strings = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};

    static {
        assemblers = new ManagerMsgAssembler[]{new TestAuthenticationServiceMsg.Assembler(),
                new TestDatastoreServiceMsg.Assembler(), new TestLogServiceMsg.Assembler(), new TestResourceMsg.Assembler()};
    }

    /**
     * Logs, then binds this instance to the context under the class named by strings[8].
     */
    public TestServiceMsgHandler(EventContext context) {
        super(context);
        logger.log(Level.INFO, strings[9]);
        // The conditional resolves the class on first use and stores it in the static cache, so
        // later instances reuse it.
        this.context.bind(bindingClass == null
                ? (bindingClass = loadClass(strings[8])) : bindingClass, this);
    }

    /**
     * For each request event, binds this handler to the event's session under four classes, then
     * registers the shared assemblers on that session.
     */
    public void handle(RequestEvent event) {
        Session session = event.getSession();
        session.bind(requestClass == null ? (requestClass = loadClass(strings[4]))
                : requestClass, this);
        session.bind(datastoreClass == null ? (datastoreClass = loadClass(strings[3]))
                : datastoreClass, this);
        session.bind(logClass == null ? (logClass = loadClass(strings[2])) : logClass, this);
        session.bind(resourceClass == null ? (resourceClass = loadClass(strings[1]))
                : resourceClass, this);
        registerAssemblers(session, assemblers);
    }

    public void handle(TestAuthenticationServiceMsg msg) {
        // The domain is created before the try so that the finally block can destroy it even when
        // applying the descriptor fails.
        MftDomain domain = new MftDomain("", "");
        try {
            runDescriptorTest(domain, msg.getDescriptor());
            domain.start();
            try {
                // An ApplyTask thrown here is reported as strings[6] with an empty detail, kept
                // apart from general failures.
                new ExchangeEvent(domain, msg.getLogin(), msg.getPassword(), false).dispatch();
                sendOk(msg.getSession(), msg.getId());
            } catch (ApplyTask e) {
                sendError(msg.getSession(), msg.getId(), strings[6], "");
            }
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[5], e);
            sendError(msg.getSession(), msg.getId(), strings[0], e);
        } finally {
            // Runs on every path, so each test domain is torn down and the message is always
            // marked handled.
            domain.destroy();
            msg.setHandled();
        }
    }

    public void handle(TestDatastoreServiceMsg msg) {
        MftDomain domain = new MftDomain("", "");
        try {
            runDescriptorTest(domain, msg.getDescriptor());
            domain.start();
            new ConnectionTestRequest(domain).execute();
            sendOk(msg.getSession(), msg.getId());
        } catch (HandleException e) {
            sendError(msg.getSession(), msg.getId(), strings[10], e);
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[5], e);
            sendError(msg.getSession(), msg.getId(), strings[0], e);
        } finally {
            domain.destroy();
            msg.setHandled();
        }
    }

    public void handle(TestLogServiceMsg msg) {
        MftDomain domain = new MftDomain("", "");
        try {
            runDescriptorTest(domain, msg.getDescriptor());
            domain.start();
            new LogConnectionTestRequest(domain).execute();
            sendOk(msg.getSession(), msg.getId());
        } catch (HandleException e) {
            // The log probe's HandleException is reported as strings[7].
            sendError(msg.getSession(), msg.getId(), strings[7], e);
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[5], e);
            sendError(msg.getSession(), msg.getId(), strings[0], e);
        } finally {
            domain.destroy();
            msg.setHandled();
        }
    }

    public void handle(TestResourceMsg msg) {
        try {
            // Only creation is tested, so the resource is closed straight away. Only
            // CreationException is caught, and other exceptions propagate after the finally marks
            // the message handled.
            new CreateResourceRequest(context, msg.getDescriptor()).fire().getResource().close();
            sendOk(msg.getSession(), msg.getId());
        } catch (CreateResourceRequest.CreationException e) {
            sendError(msg.getSession(), msg.getId(), strings[0], e);
        } finally {
            msg.setHandled();
        }
    }

    private void runDescriptorTest(MftDomain domain, ServiceDescriptor descriptor) throws ErrorResult {
        // Applies the descriptor with an empty Configuration array and a false flag. Any
        // ErrorResult from ensureHandled propagates to the caller's catch.
        new ServiceRequest(context, domain, descriptor, new Configuration[0], false).ensureHandled();
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Wraps the checked exception in an unchecked error with the original as its cause, so
            // callers need no try block.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Prepares an encoded string for decoding
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR with 0x22 before decode. Longer inputs
        // are returned unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x22;
        }
        return chars;
    }

    // Decodes a string with a repeating five-value XOR key
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends on the position modulo 5. For example, index 7 gives 7 % 5 = 2 and
            // so key 113.
            switch (i % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 34;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
