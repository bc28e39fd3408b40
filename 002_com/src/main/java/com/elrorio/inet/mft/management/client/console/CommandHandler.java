/*
 * Answers console commands arriving on one console session by running management tasks and sending
 * the resulting text back to the client as TargetedCommand messages. The constructor binds this
 * handler to two event classes in the application context. On the application start event it wraps
 * a ConsoleConnection in a ConnectionEventContext, stores a SessionState under optionKey,
 * registers every command descriptor, binds this handler to the session's command events, and runs
 * a SessionTask on its own thread. The QueryEvent and ReceivedEvent handlers read and write
 * through that shared SessionState, so it must be installed before the worker starts.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.ConnectionCleanupTask;
import com.elrorio.inet.ConnectionEventContext;
import com.elrorio.inet.MessageDispatcher;
import com.elrorio.inet.QueryEvent;
import com.elrorio.inet.ReceivedEvent;
import com.elrorio.inet.RequestEvent2;
import com.elrorio.inet.ResponseSender;
import com.elrorio.inet.Session;
import com.elrorio.inet.SessionTask;
import com.elrorio.inet.command.Command;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.GetDomainsTask;
import com.elrorio.inet.mft.management.NamedTargetTask;
import com.elrorio.inet.mft.management.ParameterizedTargetTask;
import com.elrorio.inet.mft.management.RefreshTask;
import com.elrorio.inet.mft.management.StatusCheckTask;
import com.elrorio.inet.mft.management.client.ClientSession;
import com.elrorio.inet.mft.management.client.ConnectRequestEvent;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.messages.QuitMsg;
import com.elrorio.inet.util.connection.ConsoleConnection;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.application.ApplicationDestroyedEvent;
import com.elrorio.util.application.ApplicationStartedEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.StringResource;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This application-level object sets up the console session and handles
 * the client user interaction with the management server, answering the
 * console commands and the message requests of the session.
 */

public class CommandHandler implements ApplicationStartedEvent.Handler,
                                       ApplicationDestroyedEvent.Handler,
                                       RequestEvent2.Handler,
                                       QueryEvent.Handler,
                                       ReceivedEvent.Handler,
                                       CountedNamedCommand.Handler,
                                       ParameterizedCommand.Handler,
                                       SimpleCommand.Handler,
                                       StatisticsRequest.Handler,
                                       HelpRequest.Handler,
                                       QuitRequest.Handler,
                                       NoArgCommand.Handler,
                                       RefreshCommand.Handler,
                                       NamedCommand.Handler,
                                       ParameterizedNamedCommand.Handler {

    /**
     * Table of 38 entries indexed by the handlers: resource keys for StringResource, the logger
     * name (10), class names for loadClass (11, 12, 18 to 30) and list separators (8, 14). It is
     * assigned in the static block, which Java runs after the field initializers above it, so none
     * of those initializers may read it.
     */
    private static final String[] strings;
    /**
     * Session option key under which installOptions stores the SessionState that the QueryEvent
     * and ReceivedEvent handlers fetch back.
     */
    private static final String optionKey = decode(toChars(""));

    /**
     * Shared by all sessions: registerCommands stores each entry under its upper-cased key, and
     * the help reply lists the descriptions in this array order.
     */
    private static final CommandDescriptor commands[] = {new NoArgCommandDescriptor(), new ParameterizedCommandDescriptor(),
                                                      new PrimaryCommandDescriptor(), new SecondaryCommandDescriptor(), new TertiaryCommandDescriptor(),
                                                      new NamedCommandFactory(), new RefreshCommandFactory(), new ParameterizedNamedCommandFactory()};

    /**
     * Application-level context used for the two initial bindings, as the parent of the session
     * context, and for tasks and string resources.
     */
    private final EventContext context;
    /**
     * Null until the start event and again after the destroy event, which cancels it.
     */
    private SessionTask worker;
    private final Logger logger;


    /**
     * Creates management console client executive. This executive will listen
     * incoming events of interest in its domain and will react accordingly. It
     * will also perform initial bindings to self.
     */
    public CommandHandler(EventContext context) {
        // Checks the context before anything is bound to it.
        Assert.notNull(context);
        this.context = context;
        logger = Logger.getLogger(strings[10]);
        // Loads the class named by strings[12] once, caches it in firstEventClass and binds this
        // handler to it; a missing class ends construction with NoClassDefFoundError from
        // loadClass.
        this.context.bind((firstEventClass == null ? (firstEventClass = CommandHandler.loadClass(strings[12])) : firstEventClass), this);
        this.context.bind((CommandHandler.secondEventClass == null ? (secondEventClass = CommandHandler.loadClass(strings[11])) : secondEventClass), this);
    }


    /**
     * Implementation of <code>ApplicationStartedEvent.Handler</code> interface.
     * Opens the console session, installs its state, commands and handlers
     * and starts the worker thread for it.
     *
     * @param request a request causing handler to be invoked
     */
    public void handle(ApplicationStartedEvent request) {
        // The console session is a child of the application context, so session-level handlers and
        // application-level events share one dispatch tree.
        ConnectionEventContext session = new ConnectionEventContext(context, new ConsoleConnection(), true);
        // State, then commands, then handlers, all before the worker thread starts, so the first
        // QueryEvent already finds a SessionState under optionKey.
        installOptions(session);
        registerCommands(session);
        registerHandlers(session);
        worker = new SessionTask(session);
        Thread sshThread = new Thread(worker);
        // Non-daemon, so the JVM keeps running while the session task runs, even after main has
        // returned.
        sshThread.setDaemon(false);
        sshThread.start();
    }

    /**
     * Fires the domain stopper and cancels the worker, if any.
     *
     * @param event application disposed event
     */
    public void handle(ApplicationDestroyedEvent event) {
        // Cleanup runs before the worker is cancelled and runs even when no worker was ever
        // started.
        new ConnectionCleanupTask(context).execute();

        // Guards against a destroy event that arrives before any start event, or a second destroy
        // event.
        if (worker != null) {
            worker.cancel();
            worker = null;
        }

    }


    /**
     * Runs the connect step for the incoming client session and invites the
     * client to issue commands. On failure the client gets an error notice.
     *
     * @param event server session connection event
     */
    public void handle(RequestEvent2 event) {
        Session session = event.getSession();

        try {

            // Any Throwable from the connect step, including errors, jumps to the catch block, so
            // the welcome text is sent only after a successful connect.
            new ConnectRequestEvent(context).dispatch();

            // welcome the client
            TargetedCommand command = new TargetedCommand(session, new StringResource(context, strings[3]).toString());
            command.send();
            // Only the success path marks the event handled; the failure path sends the strings[2]
            // notice and leaves it unhandled.
            event.setHandled();

        } catch (Throwable e) {
            TargetedCommand command = new TargetedCommand(session, new StringResource(context, strings[2]).toString());
            command.send();
        }
    }

    /**
     * Writes a <code>TargetedCommand</code> instance through the session
     * state and fires a message sent event. Upon fail closes session.
     *
     * @param request specifies handler to be involved and carries reference to message to be sent
     */
    public void handle(ReceivedEvent request) {
        Session session = request.getSession();

        try {
            // A missing option or a message that is not a TargetedCommand throws here; like any
            // other Throwable it is logged under strings[6] and the session is closed.
            SessionState state = (SessionState) session.getOption(optionKey);
            state.write((TargetedCommand) request.getMessage());                    // will fail if invalid message instance set
            // The dispatcher fires only after the write has succeeded, so listeners never see a
            // message that was not written.
            new MessageDispatcher(session, request.getMessage()).fire();
            request.setHandled();
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[6], e);
            session.close();
        }
    }

    /**
     * Reads the next message from the session state, posts it as new
     * receive message event and hands it to the request. Upon fail
     * closes session.
     *
     * @param request specifies handler to be involved and carries reference to receive message slot
     */
    public void handle(QueryEvent request) {
        Session session = request.getSession();

        try {
            SessionState state = (SessionState) session.getOption(optionKey);
            // The next command comes from the shared SessionState. It is fired through
            // ResponseSender before it is placed on the request.
            Command task = state.read(session);
            new ResponseSender(session, task).fire();
            request.setMessage(task);
        } catch (Throwable e) {
            // On failure the request gets no message and the session is closed.
            logger.log(Level.WARNING, strings[4], e);
            session.close();            // need to close open resources
        }
    }

    /**
     * Writes notice to client console.
     *
     * @param command named command to be executed on session
     */
    public void handle(CountedNamedCommand command) {
        Session session = command.getSession();
        // Sends a fixed notice from resource strings[5]; no task runs.
        TargetedCommand toSend = new TargetedCommand(session, new StringResource(context, strings[5]).toString());
        toSend.send();
        command.setHandled();
    }

    /**
     * Writes info to client console.
     *
     * @param command named command to be executed on session
     */
    public void handle(ParameterizedCommand command) {
        Session session = command.getSession();
        // Sends a fixed text from resource strings[36]; no task runs.
        TargetedCommand toSend = new TargetedCommand(session, new StringResource(context, strings[36]).toString());
        toSend.send();
        command.setHandled();
    }

    /**
     * Returns the list of domains to client.
     */
    public void handle(SimpleCommand command) {
        Session session = command.getSession();
        // The domain query runs synchronously on the thread that delivered the command.
        GetDomainsTask task = new GetDomainsTask(context);
        task.run();

        DomainDescriptor[] descriptors = task.getDescriptors();
        // A null or empty result sends the strings[7] notice and returns before any list is built.
        if (descriptors == null || descriptors.length == 0) {
            TargetedCommand toSend = new TargetedCommand(session, new StringResource(context, strings[7]).toString());
            toSend.send();
            command.setHandled();
            return;
        }

        // Names are joined with strings[8] between them only, so domains A, B and C give A,
        // separator, B, separator, C, which is two separators for three names.
        StringBuffer domainsTrace = new StringBuffer();
        for (int i = 0; i < descriptors.length; i++) {
            if (i > 0) domainsTrace.append(strings[8]);
            domainsTrace.append(descriptors[i].getName());
        }

        // The joined list is the only format argument of the strings[9] resource.
        String message = new StringResource(context, strings[9]).toString(new Object[]{domainsTrace.toString()});
        TargetedCommand toSend = new TargetedCommand(session, message);
        toSend.send();
        command.setHandled();
    }

    /**
     * Returns queried statistics to client.
     */
    public void handle(StatisticsRequest message) {

        Session session = message.getSession();
        // Fully qualified to tell the management task apart from this package's StatisticsRequest
        // command. The command's target is passed through unchanged.
        com.elrorio.inet.mft.management.StatisticsRequest task = new com.elrorio.inet.mft.management.StatisticsRequest(context, message.getTarget());
        task.run();
        Statistics statistics = task.getStatistics2();

        // A null result means no statistics were obtained; the client then gets the strings[13]
        // notice.
        if (statistics != null) {

            // Ten format arguments in fixed order: start and stop dates (an empty string when
            // null), current and total sessions, users joined by strings[14], then bytes and files
            // uploaded, bytes and files downloaded, and files deleted.
            String report = new StringResource(context, strings[15]).toString(new Object[]{((statistics.getStartDate() != null) ? statistics.getStartDate().toString() : ""), ((statistics.getStopDate() != null) ? statistics.getStopDate().toString() : ""),
                                                                                                             new Integer(statistics.getCurrentSessions()),
                                                                                                             new Integer(statistics.getTotalSessions()),
                                                                                                             StringTools.combine(statistics.getUsers(), strings[14]),
                                                                                                             new Long(statistics.getBytesUploaded()),
                                                                                                             new Long(statistics.getFilesUploaded()),
                                                                                                             new Long(statistics.getBytesDownloaded()),
                                                                                                             new Long(statistics.getFilesDownloaded()),
                                                                                                             new Long(statistics.getFilesDeleted())});
            TargetedCommand toSend = new TargetedCommand(session, report);
            toSend.send();
            message.setHandled();

        } else {
            TargetedCommand toSend = new TargetedCommand(session, new StringResource(context, strings[13]).toString());
            toSend.send();
            message.setHandled();
        }
    }


    /**
     * Returns list of interactive management console commands.
     *
     * @param message a request sent from client
     */
    public void handle(HelpRequest message) {
        Session session = message.getSession();

        StringBuffer helpTrace = new StringBuffer();
        // Descriptions follow the order of the commands array. The eight descriptors give seven
        // strings[8] separators.
        for (int i = 0; i < commands.length; i++) {
            if (i > 0) helpTrace.append(strings[8]);
            helpTrace.append(commands[i].getDescription());
        }

        // The joined help text is the single format argument of resource strings[31].
        TargetedCommand toSend = new TargetedCommand(session, new StringResource(context, strings[31]).toString(helpTrace.toString()));
        toSend.send();
        message.setHandled();
    }


    /**
     * Sends a quit message to the server, says goodbye to the client,
     * closes the client session and exits.
     */
    public void handle(QuitRequest message) {

        try {
            // Opens a separate client session to the server only to deliver the quit message. Only
            // HandleException is caught, so the goodbye below still runs when that event cannot be
            // handled.
            Session quitSession = new ClientSession(context).fire().getSession();

            QuitMsg.createOutgoing(quitSession).send();
            quitSession.close();
        } catch (HandleException e) {
            // nothing to do, proceed with graceful termination
        }

        Session session = message.getSession();
        // The goodbye text is sent before the console session is closed, while it can still carry
        // output.
        TargetedCommand toSend = new TargetedCommand(session, new StringResource(context, strings[37]).toString());
        toSend.send();
        session.close();
        message.setHandled();
        // Terminates the JVM with status 0 after the event is marked handled; no caller code after
        // this dispatch runs.
        System.exit(0);
    }


    /**
     * Runs the status check and reports its outcome to the client.
     *
     * @param message a request sent from client
     */
    public void handle(NoArgCommand message) {
        Session session = message.getSession();

        StatusCheckTask statusTask = new StatusCheckTask(context);
        statusTask.run();

        // Success selects resource strings[33] and failure strings[32].
        String resourceCode = (statusTask.isSuccess() ? strings[33] : strings[32]);
        String text = new StringResource(context, resourceCode).toString();
        TargetedCommand toSend = new TargetedCommand(session, text);
        toSend.send();
        message.setHandled();
    }

    /**
     * Runs the refresh task and reports its outcome to the client.
     *
     * @param message a request sent from client
     */
    public void handle(RefreshCommand message) {
        Session session = message.getSession();

        RefreshTask statusTask = new RefreshTask(context);
        statusTask.run();

        // Here success maps to strings[34] and failure to strings[35], the reverse index order of
        // the status check.
        String resourceCode = (statusTask.isSuccess() ? strings[34] : strings[35]);
        String text = new StringResource(context, resourceCode).toString();
        TargetedCommand toSend = new TargetedCommand(session, text);
        toSend.send();
        message.setHandled();
    }

    /**
     * Runs the task for the command's argument and reports its outcome to the client.
     *
     * @param message a request sent from client
     */
    public void handle(NamedCommand message) {
        Session session = message.getSession();

        // The command's value is passed as the task's target.
        NamedTargetTask statusTask = new NamedTargetTask(context, message.getValue());

        statusTask.run();

        // Success selects strings[0] and failure strings[1].
        String resourceCode = (statusTask.isSuccess() ? strings[0] : strings[1]);
        String text = new StringResource(context, resourceCode).toString();
        TargetedCommand toSend = new TargetedCommand(session, text);
        toSend.send();
        message.setHandled();
    }


    /**
     * Runs the task for the command's argument and reports its outcome to the client.
     *
     * @param message a request sent from client
     */
    public void handle(ParameterizedNamedCommand message) {
        Session session = message.getSession();

        ParameterizedTargetTask statusTask = new ParameterizedTargetTask(context, message.getValue());
        statusTask.run();

        // Success selects strings[17] and failure strings[16].
        String resourceCode = (statusTask.isSuccess() ? strings[17] : strings[16]);
        String text = new StringResource(context, resourceCode).toString();
        TargetedCommand toSend = new TargetedCommand(session, text);
        toSend.send();
        message.setHandled();
    }


    /**
     * Binds this handler on the session rather than the application context, so these thirteen
     * command events are handled per session. Each class is named by strings[18] to strings[30]
     * and cached after its first load.
     */
    private void registerHandlers(Session pSession) {
        pSession.bind((CommandHandler.thirdEventClass == null ? (thirdEventClass = CommandHandler.loadClass(strings[19])) : thirdEventClass), this);
        pSession.bind((CommandHandler.fourthEventClass == null ? (fourthEventClass = CommandHandler.loadClass(strings[30])) : fourthEventClass), this);
        pSession.bind((CommandHandler.fifthEventClass == null ? (fifthEventClass = CommandHandler.loadClass(strings[21])) : fifthEventClass), this);
        pSession.bind((CommandHandler.sixthEventClass == null ? (sixthEventClass = CommandHandler.loadClass(strings[26])) : sixthEventClass), this);
        pSession.bind((CommandHandler.seventhEventClass == null ? (seventhEventClass = CommandHandler.loadClass(strings[27])) : seventhEventClass), this);
        pSession.bind((CommandHandler.eighthEventClass == null ? (eighthEventClass = CommandHandler.loadClass(strings[25])) : eighthEventClass), this);
        pSession.bind((CommandHandler.ninthEventClass == null ? (ninthEventClass = CommandHandler.loadClass(strings[24])) : ninthEventClass), this);
        pSession.bind((CommandHandler.tenthEventClass == null ? (tenthEventClass = CommandHandler.loadClass(strings[22])) : tenthEventClass), this);
        pSession.bind((CommandHandler.eleventhEventClass == null ? (eleventhEventClass = CommandHandler.loadClass(strings[18])) : eleventhEventClass), this);
        pSession.bind((CommandHandler.twelfthEventClass == null ? (twelfthEventClass = CommandHandler.loadClass(strings[29])) : twelfthEventClass), this);
        pSession.bind((CommandHandler.thirteenthEventClass == null ? (thirteenthEventClass = CommandHandler.loadClass(strings[23])) : thirteenthEventClass), this);
        pSession.bind((CommandHandler.fourteenthEventClass == null ? (fourteenthEventClass = CommandHandler.loadClass(strings[28])) : fourteenthEventClass), this);
        pSession.bind((CommandHandler.fifteenthEventClass == null ? (fifteenthEventClass = CommandHandler.loadClass(strings[20])) : fifteenthEventClass), this);
    }

    private void installOptions(Session session) {
        // Each session gets its own SessionState, while the command descriptors are shared through
        // the static array.
        SessionState state = new SessionState();
        session.setOption(optionKey, state);
    }

    private void registerCommands(Session session) {
        for (int i = 0; i < commands.length; i++) {
            CommandDescriptor pCommand = commands[i];
            // Keys are upper-cased before storing; two descriptors whose keys differ only in case
            // would share one slot, and the later one in the array would replace the earlier.
            session.setOption(pCommand.getKey().toUpperCase(), pCommand);
        }
    }


    /**
     * Lazy caches for loadClass, null until the first binding that uses them.
     */
    static Class firstEventClass;
    static Class secondEventClass;
    static Class thirdEventClass;
    static Class fourthEventClass;
    static Class fifthEventClass;
    static Class sixthEventClass;
    static Class seventhEventClass;
    static Class eighthEventClass;
    static Class ninthEventClass;
    static Class tenthEventClass;
    static Class eleventhEventClass;
    static Class twelfthEventClass;
    static Class thirteenthEventClass;
    static Class fourteenthEventClass;
    static Class fifteenthEventClass;

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, keeping it as the cause,
     * so the constructor and binding methods need no throws clause.
     */
    static Class loadClass(String pName) {
        try {
            return Class.forName(pName);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    static {
        // All 38 slots are filled before the array is published to strings; the handlers index it
        // up to 37.
        String values[] = new String[38];
        values[0] = decode(toChars(""));
        values[1] = decode(toChars(""));
        values[2] = decode(toChars(""));
        values[3] = decode(toChars(""));
        values[4] = decode(toChars(""));
        values[5] = decode(toChars(""));
        values[6] = decode(toChars(""));
        values[7] = decode(toChars(""));
        values[8] = decode(toChars(""));
        values[9] = decode(toChars(""));
        values[10] = decode(toChars(""));
        values[11] = decode(toChars(""));
        values[12] = decode(toChars(""));
        values[13] = decode(toChars(""));
        values[14] = decode(toChars(""));
        values[15] = decode(toChars(""));
        values[16] = decode(toChars(""));
        values[17] = decode(toChars(""));
        values[18] = decode(toChars(""));
        values[19] = decode(toChars(""));
        values[20] = decode(toChars(""));
        values[21] = decode(toChars(""));
        values[22] = decode(toChars(""));
        values[23] = decode(toChars(""));
        values[24] = decode(toChars(""));
        values[25] = decode(toChars(""));
        values[26] = decode(toChars(""));
        values[27] = decode(toChars(""));
        values[28] = decode(toChars(""));
        values[29] = decode(toChars(""));
        values[30] = decode(toChars(""));
        values[31] = decode(toChars(""));
        values[32] = decode(toChars(""));
        values[33] = decode(toChars(""));
        values[34] = decode(toChars(""));
        values[35] = decode(toChars(""));
        values[36] = decode(toChars(""));
        values[37] = decode(toChars(""));
        strings = values;
    }

    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        // A single-character text is XORed with 0x40 here and with key 83 at index 0 in decode, a
        // combined mask of 0x13. Longer texts pass through unchanged. The array is a fresh copy
        // from toCharArray, so decode may change it in place.
        if (chars.length == 1) {
            chars[0] ^= 0x40;
        }
        return chars;
    }

    // strings are stored XOR-masked with a cycle of five keys
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends on position modulo 5: indexes 0 to 4 use 83, 70, 45, 37 and 64, then
            // the cycle repeats, so index 7 (7 % 5 = 2) uses 45.
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 64;
                    break;
            }
            // XOR is its own inverse, so applying the same key cycle restores the text that was
            // masked with it.
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns one shared instance for equal decoded texts.
        return new String(chars).intern();
    }


}
