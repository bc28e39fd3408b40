package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.MessageReceivedEvent;
import com.elrorio.inet.MessageSentEvent;
import com.elrorio.inet.mft.management.NamedTargetTask;
import com.elrorio.inet.mft.management.ParameterizedTargetTask;
import com.elrorio.inet.mft.management.RefreshTask;
import com.elrorio.inet.mft.management.StatusCheckTask;

import com.elrorio.inet.Job;
import com.elrorio.inet.ReceiveMessageRequest;
import com.elrorio.inet.SendMessageRequest;
import com.elrorio.inet.ftp2.TransferWorkflow;
import com.elrorio.inet.mft.audit.logging.TransferQuotaListener;
import com.elrorio.inet.mft.common.ServiceFailure;
import com.elrorio.inet.mft.management.client.BuildFlags;
import com.elrorio.inet.mft.management.client.gui.SecurityListener;

import com.elrorio.inet.DomainStopper;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.MessageSentHandler;
import com.elrorio.inet.MessageReceivedHandler;
import com.elrorio.inet.Session;
import com.elrorio.inet.ServiceStartHandler;
import com.elrorio.inet.ServiceStartEvent;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.DomainsTask;
import com.elrorio.inet.mft.management.StatisticsFetcher;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.messages.QuitMsg;
import com.elrorio.inet.mft.management.client.ConnectCallback;
import com.elrorio.inet.SyncTask;
import com.elrorio.inet.util.connection.ConsoleConnection;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.application.ApplicationDisposedEvent;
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
                                       ApplicationDisposedEvent.Handler,
                                       ServiceStartHandler,
                                       MessageReceivedHandler,
                                       MessageSentHandler,
                                       Transfer,
                                       ServiceFailure,
                                       ListDomainsHandler,
                                       Workflow,
                                       HelpHandler,
                                       TransferQuotaListener,
                                       StatusCheckHandler,
                                       SecurityListener,
                                       NamedCommandHandler,
                                       ParameterizedCommandHandler {

    private static final String[] strings;
    private static final String optionKey = decode(toChars(""));

    private static final ConsoleCommand commands[] = {new DomainsConsoleCommand(), new StatisticsConsoleCommand(),
                                                      new HelpConsoleCommand(), new QuitConsoleCommand(), new StatusConsoleCommand(),
                                                      new NamedConsoleCommand(), new RefreshConsoleCommand(), new ParameterizedConsoleCommand()};

    private final EventContext context;
    private SyncTask worker;
    private final Logger logger;


    /**
     * Creates management console client executive. This executive will listen
     * incoming events of interest in its domain and will react accordingly. It
     * will also perform initial bindings to self.
     */
    public CommandHandler(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        logger = Logger.getLogger(strings[10]);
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
        ConnectionContext session = new ConnectionContext(context, new ConsoleConnection(), true);
        installOptions(session);
        registerCommands(session);
        registerHandlers(session);
        worker = new SyncTask(session);
        Thread sshThread = new Thread(worker);
        sshThread.setDaemon(false);
        sshThread.start();
    }

    /**
     * Fires the domain stopper and cancels the worker, if any.
     *
     * @param event application disposed event
     */
    public void handle(ApplicationDisposedEvent event) {
        new DomainStopper(context).post();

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
    public void handleServiceStart(ServiceStartEvent event) {
        Session session = event.getSession();

        try {

            (new ConnectCallback(context)).post();

            // welcome the client
            TargetedCommand command = new TargetedCommand(session, new StringResource(context, strings[3]).toString());
            command.send();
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
    public void handle(SendMessageRequest request) {
        Session session = request.getSession();

        try {
            SessionState state = (SessionState) session.getOption(optionKey);
            state.write((TargetedCommand) request.getMessage());                    // will fail if invalid message instance set
            (new MessageSentEvent(session, request.getMessage())).post();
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
    public void handle(ReceiveMessageRequest request) {
        Session session = request.getSession();

        try {
            SessionState state = (SessionState) session.getOption(optionKey);
            Job task = state.read(session);
            (new MessageReceivedEvent(session, task)).post();
            request.setMessage(task);
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[4], e);
            session.close();            // need to close open resources
        }
    }

    /**
     * Writes notice to client console.
     *
     * @param command named command to be executed on session
     */
    public void handleNotice(CountedNamedCommand command) {
        Session session = command.getSession();
        TargetedCommand toSend = new TargetedCommand(session, new StringResource(context, strings[5]).toString());
        toSend.send();
        command.setHandled();
    }

    /**
     * Writes info to client console.
     *
     * @param command named command to be executed on session
     */
    public void handleInfo(TransferWorkflow command) {
        Session session = command.getSession();
        TargetedCommand toSend = new TargetedCommand(session, new StringResource(context, strings[36]).toString());
        toSend.send();
        command.setHandled();
    }

    /**
     * Returns the list of domains to client.
     */
    public void handleListDomains(ArchiveWorkflow command) {
        Session session = command.getSession();
        DomainsTask task = new DomainsTask(context);
        task.run();

        DomainDescriptor[] descriptors = task.getDomains();
        if (descriptors == null || descriptors.length == 0) {
            TargetedCommand toSend = new TargetedCommand(session, new StringResource(context, strings[7]).toString());
            toSend.send();
            command.setHandled();
            return;
        }

        StringBuffer domainsTrace = new StringBuffer();
        for (int i = 0; i < descriptors.length; i++) {
            if (i > 0) domainsTrace.append(strings[8]);
            domainsTrace.append(descriptors[i].getName());
        }

        String message = new StringResource(context, strings[9]).toString(new Object[]{domainsTrace.toString()});
        TargetedCommand toSend = new TargetedCommand(session, message);
        toSend.send();
        command.setHandled();
    }

    /**
     * Returns queried statistics to client.
     */
    public void handleStatistics(StatisticsRequest message) {

        Session session = message.getSession();
        StatisticsFetcher task = new StatisticsFetcher(context, message.getTarget());
        task.run();
        Statistics statistics = task.getStatistics2();

        if (statistics != null) {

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
    public void handleHelp(HelpRequest message) {
        Session session = message.getSession();

        StringBuffer helpTrace = new StringBuffer();
        for (int i = 0; i < commands.length; i++) {
            if (i > 0) helpTrace.append(strings[8]);
            helpTrace.append(commands[i].getUsage());
        }

        TargetedCommand toSend = new TargetedCommand(session, new StringResource(context, strings[31]).toString(helpTrace.toString()));
        toSend.send();
        message.setHandled();
    }


    /**
     * Sends a quit message to the server, says goodbye to the client,
     * closes the client session and exits.
     */
    public void handleQuit(QuitRequest message) {

        try {
            Session quitSession = new BuildFlags(context).post().getSession();

            QuitMsg.createOutgoing(quitSession).send();
            quitSession.close();
        } catch (HandleException e) {
            // nothing to do, proceed with graceful termination
        }

        Session session = message.getSession();
        TargetedCommand toSend = new TargetedCommand(session, new StringResource(context, strings[37]).toString());
        toSend.send();
        session.close();
        message.setHandled();
        System.exit(0);
    }


    /**
     * Runs the status check and reports its outcome to the client.
     *
     * @param message a request sent from client
     */
    public void handleStatusCheck(NoArgCommand message) {
        Session session = message.getSession();

        StatusCheckTask statusTask = new StatusCheckTask(context);
        statusTask.run();

        String resourceCode = (statusTask.isSuccessful() ? strings[33] : strings[32]);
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
    public void handleRefresh(RefreshCommand message) {
        Session session = message.getSession();

        RefreshTask statusTask = new RefreshTask(context);
        statusTask.run();

        String resourceCode = (statusTask.isSuccessful() ? strings[34] : strings[35]);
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
    public void handleNamedCommand(NamedCommand message) {
        Session session = message.getSession();

        NamedTargetTask statusTask = new NamedTargetTask(context, message.getArgument());

        statusTask.run();

        String resourceCode = (statusTask.isSuccessful() ? strings[0] : strings[1]);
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
    public void handleParameterizedCommand(ParameterizedNamedCommand message) {
        Session session = message.getSession();

        ParameterizedTargetTask statusTask = new ParameterizedTargetTask(context, message.getArgument());
        statusTask.run();

        String resourceCode = (statusTask.isSuccessful() ? strings[17] : strings[16]);
        String text = new StringResource(context, resourceCode).toString();
        TargetedCommand toSend = new TargetedCommand(session, text);
        toSend.send();
        message.setHandled();
    }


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
        SessionState state = new SessionState();
        session.setOption(optionKey, state);
    }

    private void registerCommands(Session session) {
        for (int i = 0; i < commands.length; i++) {
            ConsoleCommand pCommand = commands[i];
            session.setOption(pCommand.getName().toUpperCase(), pCommand);
        }
    }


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

    static Class loadClass(String pName) {
        try {
            return Class.forName(pName);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    static {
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
        if (chars.length == 1) {
            chars[0] ^= 0x40;
        }
        return chars;
    }

    // strings are stored XOR-masked with a cycle of five keys
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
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
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }


}
