/*
 * Restores one domain's log from the command line. main parses the arguments and registers the
 * BouncyCastle provider. The constructor starts a transactional FileResourceManager and wires the
 * handlers into this context. start() looks up the domain named by the single option, reads its
 * log and replays each entry through LogEntryRestorer, then runs a LogRemoveRequest and fires
 * ApplicationDestroyedEvent. The resource manager is the state they share: it is started in the
 * constructor and stopped in start's finally block. Printed messages and configured names come
 * from static tables built when the class is initialised.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.audit.logging.AuditTable;
import com.elrorio.inet.mft.audit.logging.LogReadRequest;
import com.elrorio.inet.mft.audit.logging.LogEntryIterator;
import com.elrorio.inet.mft.audit.logging.LogEntryRestorer;
import com.elrorio.inet.mft.audit.logging.LogRemoveRequest;
import com.elrorio.inet.mft.common.DomainLookup;
import com.elrorio.inet.mft.common.LogEntry;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.EmailFileMessageHandler;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.application.ApplicationDestroyedEvent;
import com.elrorio.util.application.ApplicationInitEvent;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;
import org.apache.commons.transaction.util.Jdk14Logger;
import com.elrorio.util.serialization.TransactedFileSource;
import com.elrorio.util.serialization.XmlFile;
import com.elrorio.util.serialization.XmlFileFactory;

import java.io.File;
import java.io.IOException;
import java.security.Security;
import java.text.MessageFormat;

import org.apache.commons.transaction.file.FileResourceManager;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Every handler built in the constructor receives this instance, so they all share one event
 * context.
 */
public final class BackupLogApplication extends CommonEventContext {

    private static final String logDirectoryName;
    private static final String auditLogName;
    private static final String eventLogName;
    private static final String domainLogName;
    private static final String logRootPath;
    private static final String resourceManagerName;

    private static final byte[] xmlKeyBytes = new byte[]{};
    private static final byte[] xmlIvBytes = new byte[]{};

    private static final long STOP_TIMEOUT_MILLIS = 5000L;
    private static final PairOption logOption;
    private static final CommandLine commandLine;

    /**
     * Field initialisers run before the constructor body, so the manager exists before start() is
     * called. It reads the static strings and resourceManagerName, which class initialisation has
     * already set by the time main runs.
     */
    private final FileResourceManager fileResourceManager = new FileResourceManager("",
        resourceManagerName,
        false,
        new Jdk14Logger(java.util.logging.Logger.getLogger(strings[0])));

    /**
     * Order matters here: the manager must be started before the factory and the handlers use it.
     * ApplicationInitEvent is fired last, so every handler is already in place when it fires. The
     * handler objects are built only for their side effects on this context.
     */
    private BackupLogApplication() throws Exception {
        fileResourceManager.start();
        XmlFileFactory xmlFileFactory = new XmlFileFactory(fileResourceManager, xmlKeyBytes, xmlIvBytes);
        new EmailFileMessageHandler(this, new XmlFile(new TransactedFileSource(new File(logRootPath), fileResourceManager)));
        new DirectoryAuditLog(this, auditLogName, false);
        new DBLogService(this, eventLogName, xmlFileFactory, false);
        new FileLogServiceHandler(this, domainLogName, xmlFileFactory);
        new DomainManager(this, logDirectoryName, "");
        new ApplicationInitEvent(this).fire();
    }

    /**
     * Every outcome ends in stopFileManager. A null domain becomes an exception whose message is
     * formatted with domainName, and the Throwable branch catches it and prints it.
     * ApplicationDestroyedEvent fires only on the success path.
     */
    private void start() {
        String domainName = commandLine.getOptionValue(logOption);
        try {
            DomainLookup domainLookup = new DomainLookup(this, domainName);
            MftDomain domain = domainLookup.execute().getDomain();
            if (domain == null) {
                throw new Exception(new MessageFormat(strings[5]).format(new Object[] { domainName }));
            }
            LogReadRequest logServer = new LogReadRequest(domain);
            LogEntryIterator iterator = logServer.execute().getLog();
            // Restore runs before removal. If restoring throws, control jumps to a catch and the
            // removal request is never executed.
            restoreLog(domain, iterator);
            LogRemoveRequest logsCleaner = new LogRemoveRequest(domain);
            logsCleaner.execute();
            new ApplicationDestroyedEvent(this).fire();
        } catch (PermissionException e) {
            System.out.println(strings[6] + e.getMessage());
        } catch (HandleException e) {
            System.out.println(strings[7]);
        } catch (Throwable e) {
            System.out.println(strings[4] + e.getMessage());
        } finally {
            stopFileManager();
        }
    }

    /**
     * A failure to stop is only printed, not rethrown, so start's finally block cannot replace the
     * outcome that start already reported.
     */
    private void stopFileManager() {
        try {
            fileResourceManager.stop(0, STOP_TIMEOUT_MILLIS);
        } catch (Exception e) {
            System.out.println(strings[3]);
        }
    }

    /**
     * The iterator is closed in finally, on normal end, on early return and on any exception.
     */
    private void restoreLog(MftDomain domain, LogEntryIterator iterator) throws IOException,
                                                                                   AuditTable, HandleException {
        LogEntry entry;
        try {
            // The flag is read once, before the loop. When it is true, the method returns right
            // after the first entry is restored.
            boolean initialLoopBreakFlag = com.elrorio.util.event.Event.breakEarly;
            while ((entry = iterator.nextRecord()) != null) {
                LogEntryRestorer entryRestorer = new LogEntryRestorer(domain, entry);
                entryRestorer.execute();
                if (initialLoopBreakFlag) {
                    return;
                }
            }
        } finally {
            iterator.close();
        }
    }

    /**
     * The provider is registered before construction so the handlers can use it. A constructor
     * failure prints a message and stack trace and exits with status 1. start() catches Throwable
     * itself, so its failures do not reach this handler.
     */
    public static void main(String[] args) {
        setupCommandLine(args);
        Security.addProvider(new BouncyCastleProvider());
        try {
            BackupLogApplication backupLogApplication = new BackupLogApplication();
            backupLogApplication.start();
        } catch (Exception e) {
            System.out.println(strings[1]);
            e.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Bad arguments print a message followed by commandLine and exit with status 1, before any
     * other setup runs.
     */
    private static void setupCommandLine(String[] args) {
        try {
            commandLine.setArguments(args);
        } catch (Exception e) {
            System.out.println(strings[2] + commandLine);
            System.exit(1);
        }
    }

    private final static String[] strings = {
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
    };

    static {
        logOption = new PairOption(decodeString(
            xorChars("")),
                                          decodeString(xorChars("")),
                                          true,
                                          Integer.MAX_VALUE);
        // logOption is the only option registered, and start() reads its value as the domain name.
        commandLine = new CommandLine(new Option[]{ logOption });
        logRootPath = decodeString(xorChars(""));
        auditLogName = decodeString(xorChars(""));
        domainLogName = decodeString(xorChars(""));
        logDirectoryName = decodeString(xorChars(""));
        resourceManagerName = decodeString(xorChars(""));
        eventLogName = decodeString(xorChars(""));
    }

    /**
     * Only a one-character input is changed, XORed with 0x15; inputs of any other length come back
     * unchanged.
     */
    private static char[] xorChars(String source) {
        char[] b = source.toCharArray();

        if (b.length == 1) {
            b[0] = (char) (b[0] ^ 0x15);
        }

        return b;
    }

    /**
     * Each character is XORed in place with a key picked by i % 5: 43, 120, 9, 72, 21, and then
     * the cycle repeats. For example, index 7 gives 7 % 5 = 2, so key 9. The result is interned.
     */
    private static String decodeString(char[] b) {
        int n = b.length;
        for (int i = 0; i < n; i++) {
            switch (i % 5) {
            case 0:
                b[i] = (char) (b[i] ^ 43);
                break;
            case 1:
                b[i] = (char) (b[i] ^ 120);
                break;
            case 2:
                b[i] = (char) (b[i] ^ 9);
                break;
            case 3:
                b[i] = (char) (b[i] ^ 72);
                break;
            default:
                b[i] = (char) (b[i] ^ 21);
                break;
            }
        }
        return new String(b).intern();
    }

}
