/*
 * Keeps one audit log file per domain in a single directory and serves write, read and delete
 * requests against those files. The constructor checks or creates the directory, registers every
 * existing file whose name matches the prefix and suffix, then binds the instance to the context
 * for a class resolved by name. When handle receives a domain event, it binds the instance to that
 * domain for two or three more classes resolved by name. The three synchronized handlers share the
 * map from domain name to AuditLogFile, so writes, reads and deletes for a domain never overlap.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.audit.logging.AuditDeleteRequest;
import com.elrorio.inet.mft.audit.logging.AuditReadRequest;
import com.elrorio.inet.mft.audit.logging.AuditWriteRequest;

import com.elrorio.inet.mft.audit.logging.AbstractService;
import com.elrorio.inet.mft.audit.logging.AccessDeniedResponse;
import com.elrorio.inet.mft.audit.logging.DataStoreListener;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Event;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stores audit records in per-domain log files.
 */
public class AuditLogStore {

    /**
     * The static block sets filePrefix and fileSuffix before any constructor runs. A log file's
     * name is filePrefix + domain name + fileSuffix. loadExistingLogs cuts both off again to
     * recover the domain: with a 6-char prefix and a 4-char suffix, a 15-char name gives
     * substring(6, 11), a 5-char domain name.
     */
    public static final String filePrefix;                               // file name prefix

    public static final String fileSuffix;                               // file name suffix

    private final File directory;                                        // directory for storing logs

    private final boolean remoteAuditing;                                // whether remote auditing events are handled

    /**
     * Maps a domain name to its open AuditLogFile. The constructor fills it from existing files,
     * handleWrite adds to it and handleDelete removes from it. All access after construction
     * happens inside synchronized methods.
     */
    private final Map loggers;                                           // log files by domain name

    private final Logger logger;                                         // logger for store messages

    /**
     * Each class is resolved by name through loadClass on first use and reused afterwards; the
     * assignment sits inside the ternary expression.
     */
    static Class contextEventClass, remoteEventClass,                    // cached classes of bound events
                 startEventClass, stopEventClass;

    public static int constructedCount;

    /**
     * messages[2] is the logger name and messages[3], [6], [7] and [8] are class names passed to
     * loadClass. The other entries are log and assertion texts.
     */
    private static final String[] messages;                              // encoded messages

    static {
        // Every entry goes through scramble and then unscramble. The final static fields must be
        // assigned here, because the constructor's call to loadExistingLogs already needs
        // filePrefix and fileSuffix.
        String[] values = new String[10];
        filePrefix = unscramble(scramble(""));
        fileSuffix = unscramble(scramble(""));
        values[0] = unscramble(scramble(""));
        values[1] = unscramble(scramble(""));
        values[2] = unscramble(scramble(""));
        values[3] = unscramble(scramble(""));
        values[4] = unscramble(scramble(""));
        values[5] = unscramble(scramble(""));
        values[6] = unscramble(scramble(""));
        values[7] = unscramble(scramble(""));
        values[8] = unscramble(scramble(""));
        values[9] = unscramble(scramble(""));
        messages = values;
    }


    /**
     * Creates a new instance, that stores log files in the specified directory.
     */
    public AuditLogStore(CommonEventContext context, String path, boolean remoteAuditing) {
        int count = constructedCount;

        directory = new File(path);
        // The path must be a directory or not exist at all; an existing regular file fails the
        // assertion.
        Assert.isTrue(directory.isDirectory() || !directory.exists(), messages[4]);
        if (!directory.exists())
            Assert.isTrue(directory.mkdirs(), messages[1]);
        this.remoteAuditing = remoteAuditing;
        loggers = new HashMap();
        // Runs after loggers is created, because openLogFile puts each found file into that map.
        loadExistingLogs();

        logger = Logger.getLogger(messages[2]);
        logger.log(Level.INFO, messages[0]);
        // Registers this instance with the context for the class named by messages[3], caching the
        // class in contextEventClass.
        context.bind(contextEventClass == null ? (contextEventClass = loadClass(messages[3])) : contextEventClass, this);
        if (Event.toggled) {
            count++;
            constructedCount = count;
        }
    }

    /**
     * Binds this store to the domain carried by the event. The class from messages[6] is bound
     * only when remoteAuditing was set at construction, while the classes from messages[8] and
     * messages[7] are always bound. Each event binds again, with no check for an earlier binding.
     */
    public void handle(DomainBusEvent startEvent) {
        MftDomain domain = startEvent.getDomain();
        if (remoteAuditing)
            domain.bind(
                    remoteEventClass == null ? (remoteEventClass = loadClass(messages[6])) : remoteEventClass, this);
        domain.bind(startEventClass == null ? (startEventClass = loadClass(messages[8])) : startEventClass, this);
        domain.bind(stopEventClass == null ? (stopEventClass = loadClass(messages[7])) : stopEventClass, this);
    }

    /**
     * Looks up the domain's file by name and creates it on that domain's first write. setHandled
     * runs only after writeRecord returns, so any Throwable leaves the request unhandled and is
     * only logged. If the AuditLogFile constructor throws, no map entry is added and the next
     * write tries again.
     */
    public synchronized void handleWrite(AuditWriteRequest request) {
        MftDomain domainContext = (MftDomain) request.getContext();
        String domainName = domainContext.getName();
        AuditLogFile logFile = (AuditLogFile) loggers.get(domainName);

        try {
            // open a log file for the domain on its first write
            if (logFile == null) {
                logFile = new AuditLogFile(
                        new File(directory, filePrefix + domainName + fileSuffix));
                loggers.put(domainName, logFile);
            }

            logFile.writeRecord(request.getRecord());       // write an audit record to a file
            request.setHandled();

        } catch (Throwable e) {
            // log the failure into the application log and continue.
            logger.log(Level.WARNING, messages[5], e);
        }
    }

    /**
     * A domain with no file leaves the request untouched, so no records are set. After querying,
     * the file's stream is closed, but the entry stays in the map for later writes and reads.
     */
    public synchronized void handleRead(AuditReadRequest request) {
        MftDomain domainContext = (MftDomain) request.getContext();
        AuditLogFile logFile = (AuditLogFile) loggers.get(domainContext.getName());
        if (logFile != null) {
            request.setRecords(logFile.queryRecords());
            logFile.closeStream();
        }
    }

    public synchronized void handleDelete(AuditDeleteRequest request) {
        MftDomain domainContext = (MftDomain) request.getContext();
        // The entry is removed before deleteFile runs, so it is gone even when deletion fails. A
        // later write then opens a new AuditLogFile at the same path.
        AuditLogFile logFile = (AuditLogFile) loggers.remove(domainContext.getName());
        if (logFile == null) {
            // A domain with no log file counts as deleted.
            request.setHandled();
            return;
        }

        try {
            logFile.deleteFile();
            request.setHandled();
        } catch (Exception e) {
            request.setError(e);
        }
    }

    private void loadExistingLogs() {
        int count = constructedCount;
        // Only names that PrefixSuffixFilenameFilter accepts are listed, so the substring below
        // can strip the prefix and suffix.
        String[] files = directory.list(new PrefixSuffixFilenameFilter(null));
        for (int i = 0; i < files.length; i++) {
            String file = files[i];
            String name = file.substring(filePrefix.length(), file.length() - fileSuffix.length());
            openLogFile(name, file);
            if (count != 0)
                break;
        }
    }

    /**
     * Opens one existing file. A failure is logged with messages[9] and the domain simply stays
     * absent from the map.
     */
    private void openLogFile(String domainName, String location) {
        try {
            loggers.put(domainName, new AuditLogFile(new File(directory, location)));
        } catch (Throwable e) {
            logger.log(Level.WARNING, messages[9], e);
        }
    }

    /**
     * Loads a class by name, reporting a missing class as NoClassDefFoundError.
     *
     * @param qualifiedName class qualified name to load
     * @return loaded class
     */
    static Class loadClass(String qualifiedName) {
        try {
            return Class.forName(qualifiedName);
        } catch (ClassNotFoundException e) {
            // initCause returns Throwable, hence the cast. The unchecked error surfaces at the
            // first use of the class being resolved.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a one-character input is changed, by XOR with 'g'. Longer or empty inputs come back as
     * their plain char array.
     */
    private static char[] scramble(String cry) {
        char[] ac = cry.toCharArray();
        if (ac.length == 1) {
            ac[0] ^= 'g';
        }
        return ac;
    }

    /**
     * XORs each character in place with a key chosen by position modulo 5, cycling 81, 8, 'S',
     * '"', 'g'; for example, position 7 uses 'S'. intern returns the canonical String instance.
     */
    private static String unscramble(char[] ac) {
        for (int i = 0; i < ac.length; i++) {
            ac[i] ^= ((i % 5 == 0 ? 81 : i % 5 == 1 ? 8 : i % 5 == 2 ? 'S' : i % 5 == 3 ? '\"' : 'g'));
        }
        return new String(ac).intern();
    }
}
