/*
 * Serves management test messages that check whether a described service or resource works. The
 * constructor binds the handler to the event context so it receives new sessions. For each session
 * it binds itself to four message classes and registers assemblers for the test messages. Each
 * service test builds a throwaway MftDomain, starts the described service through a local
 * ServiceRequest, and probes it. The result goes back on the message's connection as OK or as an
 * error. Message classes are named in lookupStrings and cached in static fields on first use.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.ProtocolException;
import com.elrorio.inet.ExchangeEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.audit.logging.LogServiceProbe;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.datastore.DatastoreProbe;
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

public class TestMessageHandler extends AbstractManagerHandler implements ConnectionHandler2, TestAuthenticationServiceMsg.Handler, TestDatastoreServiceMsg.Handler {

    /**
     * Built in the static block below, with one assembler per test message type, and registered on
     * every session that connects.
     */
    protected static final ManagerMsgAssembler[] assemblers;
    static Class bindingClass;
    static Class gatewayMsgClass;
    static Class resourceMsgClass;
    static Class authMsgClass;
    static Class datastoreMsgClass;
    /**
     * Log messages, error texts and class names; indexes 3 to 7 are resolved into the cached class
     * fields.
     */
    private static final String[] lookupStrings = new String[]{
        decryptString(toXorChars("")),
        decryptString(toXorChars("")),
        decryptString(toXorChars("")),
        decryptString(toXorChars("")),
        decryptString(toXorChars("")),
        decryptString(toXorChars("")),
        decryptString(toXorChars("")),
        decryptString(toXorChars("")),
        decryptString(toXorChars("")),
        decryptString(toXorChars("")),
        decryptString(toXorChars(""))
    };

    public TestMessageHandler(EventContext eventContext) {
        super(eventContext);
        logger.log(Level.INFO, lookupStrings[8]);
        // Binding under the class at index 7 is how this instance receives the connection events
        // handled below.
        this.eventContext.bind(bindingClass == null ? (bindingClass = loadClass(lookupStrings[7])) : bindingClass, this);
    }

    /**
     * Runs once per new session. It binds this handler to four message classes and registers the
     * assemblers, so incoming test messages are built and dispatched to the handle methods below.
     */
    public void handle(RequestEvent messageEvent) {
        Session session = messageEvent.getSession();
        session.bind(
            TestMessageHandler.gatewayMsgClass == null ? (TestMessageHandler.gatewayMsgClass = loadClass(lookupStrings[5])) : TestMessageHandler.gatewayMsgClass,
            this
        );
        session.bind(
            resourceMsgClass == null ? (resourceMsgClass = loadClass(lookupStrings[3])) : resourceMsgClass,
            this
        );
        session.bind(
            authMsgClass == null ? (authMsgClass = loadClass(lookupStrings[6])) : authMsgClass,
            this
        );
        session.bind(
            datastoreMsgClass == null ? (datastoreMsgClass = loadClass(lookupStrings[4])) : datastoreMsgClass,
            this
        );
        registerAssemblers(session, assemblers);
    }

    public void handle(TestAuthenticationServiceMsg testAuthenticationServiceMsg) {
        // A throwaway domain with empty names keeps the test apart from live domains; the finally
        // block always destroys it.
        MftDomain domain = new MftDomain("", "");
        try {
            // The service is started before the domain is initialised; runService throws
            // ErrorResponse if no handler starts it, which the outer catch reports.
            runService(
                domain,
                testAuthenticationServiceMsg.getDescriptor()
            );
            domain.initialize();
            try {
                // Tries a login with the message's credentials against the freshly started
                // service. A ProtocolException gets a fixed error text, while any other problem
                // reaches the outer catch and is logged.
                new ExchangeEvent(
                    domain,
                    testAuthenticationServiceMsg.getLogin(),
                    testAuthenticationServiceMsg.getPassword(),
                    false
                ).throwIfUnhandled();
                sendOk(testAuthenticationServiceMsg.getConnection(), testAuthenticationServiceMsg.getId());
            } catch (ProtocolException e) {
                sendError(testAuthenticationServiceMsg.getConnection(), testAuthenticationServiceMsg.getId(), lookupStrings[1], "");
            }
        } catch (Throwable e) {
            logger.log(Level.WARNING, lookupStrings[0], e);
            sendThrowableError(testAuthenticationServiceMsg.getConnection(), testAuthenticationServiceMsg.getId(), lookupStrings[2], e);
        } finally {
            // Runs on every path, so the domain is torn down and the message marked handled even
            // when sending the reply fails.
            domain.destroy();
            testAuthenticationServiceMsg.setHandled();
        }
    }

    /**
     * Same pattern as the authentication test, but the check is a datastore probe. A
     * HandleException from the probe or service gets its own error text and is not logged.
     */
    public void handle(TestDatastoreServiceMsg testDatastoreServiceMsg) {
        MftDomain domain = new MftDomain("", "");
        try {
            this.runService(domain, testDatastoreServiceMsg.getDescriptor());
            domain.initialize();
            (new DatastoreProbe(domain)).probe();
            this.sendOk(testDatastoreServiceMsg.getConnection(), testDatastoreServiceMsg.getId());
        } catch (HandleException e) {
            this.sendThrowableError(testDatastoreServiceMsg.getConnection(), testDatastoreServiceMsg.getId(), lookupStrings[9], e);
        } catch (Throwable e) {
            this.logger.log(Level.WARNING, lookupStrings[0], e);
            this.sendThrowableError(testDatastoreServiceMsg.getConnection(), testDatastoreServiceMsg.getId(), lookupStrings[2], e);
        } finally {
            domain.destroy();
            testDatastoreServiceMsg.setHandled();
        }
    }

    /**
     * Unlike the two tests above, this initialises the domain before starting the service. The
     * service itself is destroyed only after a successful reply; on failure only the domain is
     * destroyed.
     */
    public void handle(TestLogServiceMsg testLogServiceMsg) {
        MftDomain domain = new MftDomain("", "");
        try {
            domain.initialize();
            AbstractMftComponent service = this.runService(domain, testLogServiceMsg.getDescriptor());
            (new LogServiceProbe(domain)).probe();
            this.sendOk(testLogServiceMsg.getConnection(), testLogServiceMsg.getId());
            service.destroy();
        } catch (HandleException e) {
            this.sendThrowableError(testLogServiceMsg.getConnection(), testLogServiceMsg.getId(), lookupStrings[10], e);
        } catch (Throwable e) {
            this.logger.log(Level.WARNING, lookupStrings[0], e);
            this.sendThrowableError(testLogServiceMsg.getConnection(), testLogServiceMsg.getId(), lookupStrings[2], e);
        } finally {
            domain.destroy();
            testLogServiceMsg.setHandled();
        }
    }

    /**
     * Creates the described resource and closes it at once, so success means creation works. Only
     * CreationException is answered with an error. Any other exception leaves the method, although
     * the finally block still marks the message handled.
     */
    public void handle(TestResourceMsg testResourceMsg) {
        try {
            new CreateResourceRequest(
                eventContext,
                testResourceMsg.getDescriptor()
            ).fire().getResource().close();
            sendOk(testResourceMsg.getConnection(), testResourceMsg.getId());
        } catch (CreateResourceRequest.CreationException e) {
            sendThrowableError(testResourceMsg.getConnection(), testResourceMsg.getId(), lookupStrings[2], e);
        } finally {
            testResourceMsg.setHandled();
        }
    }

    private AbstractMftComponent runService(MftDomain domain, ServiceDescriptor descriptor) throws ErrorResponse {
        // Uses no configurations and remote set to false. execute throws ErrorResponse when no
        // handler answers or a handler fails, so the return is the component a handler set.
        ServiceRequest request = new ServiceRequest(this.eventContext, domain, descriptor, new Configuration[0], false);
        return request.execute().getResponse();
    }

    /**
     * Turns ClassNotFoundException into a NoClassDefFoundError that keeps the original as its
     * cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            NoClassDefFoundError error = new NoClassDefFoundError();
            throw (NoClassDefFoundError) error.initCause(e);
        }
    }

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        // Only a one-character string is changed here, by XOR with 86; longer strings pass through
        // unchanged.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 86);
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a five-character repeating XOR key
    private static String decryptString(char[] chars) {
        // Each character is XORed in place with the key for its position modulo 5, e.g. index 9
        // gives 9 % 5 = 4 and the default key 86. The result is interned.
        for (int i = 0, length = chars.length; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 86;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // The order follows the message types handled above: authentication, datastore, log and
        // resource.
        assemblers = new ManagerMsgAssembler[]{
            new TestAuthenticationServiceMsg.Assembler(),
            new TestDatastoreServiceMsg.Assembler(),
            new TestLogServiceMsg.Assembler(),
            new TestResourceMsg.Assembler()
        };
    }
}
