/*
 * Serves log requests from management sessions and supplies a fixed default log configuration.
 * handle(RequestEvent) binds this object to a connecting session and registers the assemblers for
 * the log request and reply messages. handle(GetLogMsg) then reads the named domain's log and
 * replies with a LogMsg carrying the request's id. registerListeners extends the base registration
 * by binding this object to five event classes on the context. The Class objects used for binding
 * are loaded lazily into static fields shared by all instances.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ServiceListener;

import com.elrorio.inet.mft.audit.logging.DomainLogReader;

import com.elrorio.inet.RequestEvent;

import com.elrorio.inet.Session;
import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.messages.GetLogMsg;
import com.elrorio.inet.mft.management.messages.LogMsg;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFileFactory;

public abstract class AbstractLogManager extends AbstractServiceHandler implements ConnectionHandler2, GetLogMsg.Handler {

    /**
     * Shared by every caller: applyLogConfiguration hands this same instance to each request, and
     * applyLogSettings passes it to resolveConfiguration as the default.
     */
    protected static final LogConfiguration defaultLogConfiguration = new LogConfiguration(false);

    /**
     * Registered on each connecting session so it can handle GetLogMsg requests and LogMsg
     * replies.
     */
    protected static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
        new GetLogMsg.Assembler(),
        new LogMsg.Assembler()
    };

    // Bound classes are resolved by name on first use and cached.
    static Class configurationClass;
    static Class sessionClass;
    static Class firstContextClass;
    static Class secondContextClass;
    static Class thirdContextClass;
    static Class fourthContextClass;
    static Class fifthContextClass;

    /**
     * Texts used by index: 0 names the session binding class, 1 to 5 the context binding classes,
     * 6 is the read-failure message and 7 names the configuration class.
     */
    private static final String[] strings = {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

    protected AbstractLogManager(EventContext context, String name, DataFileFactory dataFileFactory) {
        super(context, name, dataFileFactory);
    }

    public synchronized void applyLogConfiguration(ConfigRequest request) {
        request.setConfiguration(defaultLogConfiguration);
    }

    public synchronized void applyLogSettings(ConfigQuery query) {
        LogConfiguration conf = defaultLogConfiguration;
        // The query's current configuration and the default both go to resolveConfiguration, and
        // its result replaces the query's configuration.
        query.setConfiguration(resolveConfiguration(query.getConfiguration(), conf));
    }

    public synchronized void bindLogClass(DomainConfigurationWriter writer) {
        // Loads the configuration class on the first call, then passes it with the writer to
        // saveConfiguration.
        saveConfiguration(writer, configurationClass == null ? (configurationClass = loadClass(strings[7])) : configurationClass);
    }

    public void handle(RequestEvent event) {

        Session session = event.getSession();

        // Binds this handler under the class named by strings[0], then registers the log message
        // assemblers on the same session.
        session.bind(sessionClass == null ? (sessionClass = loadClass(strings[0])) : sessionClass, this);
        registerAssemblers(session, assemblers);
    }

    public synchronized void handle(GetLogMsg msg) {
        try {
            MftDomain domain = this.getDomain(msg.getDomainName());
            // Looks up the domain by the requested name and reads its log with the line count from
            // the request; the reader's content becomes the reply body.
            String logs = (new DomainLogReader(domain, msg.getLines()).load()).getContent();
            new LogMsg(msg.getSession(), msg.getId(), logs).send();
        } catch (DataStoreListener dataStoreListener) {
            sendEmptyError(msg.getSession(), msg.getId());
        } catch (Exception ex) {
            sendThrowableError(msg.getSession(), msg.getId(), strings[6], ex);
        } finally {
            // Runs after success and after both error paths, so the request is marked handled
            // however it ends.
            msg.setHandled();
        }
    }

    protected void registerListeners() {
        super.registerListeners();
        // The five cached classes are bound in the order of strings 1, 4, 2, 5 and 3, after
        // super.registerListeners() has run.
        context.bind(firstContextClass == null ? (firstContextClass = loadClass(strings[1])) : firstContextClass, this);
        context.bind(secondContextClass == null ? (secondContextClass = loadClass(strings[4])) : secondContextClass, this);
        context.bind(thirdContextClass == null ? (thirdContextClass = loadClass(strings[2])) : thirdContextClass, this);
        context.bind(fourthContextClass == null ? (fourthContextClass = loadClass(strings[5])) : fourthContextClass, this);
        context.bind(fifthContextClass == null ? (fifthContextClass = loadClass(strings[3])) : fifthContextClass, this);
    }

    /**
     * A missing class is rethrown as NoClassDefFoundError with the ClassNotFoundException as its
     * cause, so callers need no checked-exception handling.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Single-character strings carry an extra XOR mask.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character string is XORed with 0x66 here, then with 21 in decode, since position 0
        // uses key 21.
        if (chars.length == 1) {
            chars[0] ^= 0x66;
        }
        return chars;
    }

    // Unmasks a string with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        // Position i uses the key for i % 5; for example, position 7 gives 7 % 5 = 2 and key 84.
        // Applying the same keys again restores the input, and interning makes equal results share
        // one instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 102;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
