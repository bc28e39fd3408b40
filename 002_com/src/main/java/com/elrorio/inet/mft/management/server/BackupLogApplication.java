/*
 * Command-line tool that replays a domain's audit log records. main parses the domain option and
 * adds the BouncyCastle provider. The constructor starts a transactional file manager, creates the
 * service handlers on this context with one shared XmlFileFactory, and fires
 * InitApplicationRequest. start looks up the domain, passes each record from a ReadLogRequest
 * iterator to a RestoreLogRecordRequest, finishes the log, fires ApplicationDisposedEvent and
 * always stops the file manager.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.audit.logging.FinishLogRequest;
import com.elrorio.inet.mft.audit.logging.LogException;
import com.elrorio.inet.mft.audit.logging.LogIterator;
import com.elrorio.inet.mft.audit.logging.ReadLogRequest;
import com.elrorio.inet.mft.audit.logging.RestoreLogRecordRequest;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.common.DomainLookup;
import com.elrorio.inet.mft.common.LogRecord;
import com.elrorio.util.application.ApplicationDisposedEvent;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;
import org.apache.commons.transaction.util.Jdk14Logger;
import com.elrorio.util.serialization.TransactedFileSource;
import com.elrorio.util.serialization.XmlFileFactory;

import java.io.IOException;
import java.security.Security;
import java.text.MessageFormat;

import org.apache.commons.transaction.file.FileResourceManager;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * As a CommonEventContext, this object is the context handed to every handler created in the
 * constructor.
 */
public final class BackupLogApplication extends CommonEventContext {

    /**
     * Names under which the constructor creates each component, computed once at class
     * initialization.
     */
    private static final String domainManagerName = decodeString(decodeChars(""));
    private static final String cacheSourceName = decodeString(decodeChars(""));
    private static final String descriptorName = decodeString(decodeChars(""));
    private static final String eventSourceName = decodeString(decodeChars(""));
    private static final String userSourceName = decodeString(decodeChars(""));
    private static final String domainSourceName = decodeString(decodeChars(""));
    private static final String auditSourceName = decodeString(decodeChars(""));
    private static final String transactedSourceName = decodeString(decodeChars(""));
    private static final String transactionDirectory = decodeString(decodeChars(""));
    /**
     * Key and IV material passed to the XmlFileFactory that all file-backed handlers share.
     */
    private static final byte[] keyBytes = new byte[]{

    };
    private static final byte[] ivBytes = new byte[]{

    };

    /**
     * Timeout in milliseconds given to fileManager.stop, so shutdown waits at most 5000 ms.
     */
    private static final long stopTimeoutMillis = 5000;

    /**
     * Its value is read in start() as the name of the domain to restore.
     */
    private static final PairOption domainOption = new PairOption(
            decodeString(decodeChars("")), decodeString(decodeChars("")), true, Integer.MAX_VALUE
    );

    private static final CommandLine commandLine = new CommandLine(new Option[]{
        domainOption
    });


    /**
     * Commons Transaction manager with an empty store directory, transactionDirectory as work
     * directory and no URL encoding of paths. This instance initializer runs after class
     * initialization, so stringTable is already filled.
     */
    private final FileResourceManager fileManager = new FileResourceManager(
            "", transactionDirectory, false, new Jdk14Logger(java.util.logging.Logger.getLogger(stringTable[1]))
    );

    public static void main(String[] args) {

        // Parsing happens first; bad arguments print stringTable[0] followed by the command line's
        // text and exit with status 1.
        setupCommandLine(args);
        // Added to the JCA provider list before construction, so it is available to everything the
        // constructor creates.
        Security.addProvider(new BouncyCastleProvider());

        try {

            new BackupLogApplication().start();

        }
        catch (Exception e) {

            // start() catches every Throwable itself, so only a failure while constructing reaches
            // this block.
            System.out.println(stringTable[7]);
            e.printStackTrace();
            System.exit(1);

        }

    }

    private static void setupCommandLine(String[] args) {
        try {
            commandLine.setArguments(args);
        }
        catch (Exception e) {
            System.out.println(stringTable[0] + commandLine);
            System.exit(1);
        }
    }

    private BackupLogApplication() throws Exception {

        // Must start before the factory and TransactedFileSource below use it.
        fileManager.start();

        XmlFileFactory fileFactory = new XmlFileFactory(fileManager, keyBytes, ivBytes);

        // These instances are not kept; each receives this context at creation.
        new ExecuteWorkflow(this, new TransactedFileSource(transactedSourceName, fileManager));
        new AuditLogStore(this, cacheSourceName, false);
        new DBLogServiceHandler(this, descriptorName, fileFactory, false);
        new FileLogServiceHandler(this, auditSourceName, fileFactory);
        new StatisticsServiceHandler(this, userSourceName, fileFactory);
        new PasswordServiceManager(this, domainSourceName, fileFactory);
        new AccountTemplateServiceManager(this, eventSourceName, fileFactory);
        new DomainManager(this, domainManagerName, "");

        // Fired after every handler exists, so each one can receive it.
        new InitApplicationRequest(this).fire();

    }

    private void start() {

        String domainName = commandLine.getOptionValue(domainOption);

        try {

            DomainLookup domainLookup = new DomainLookup(this, domainName);
            MftDomain domain = domainLookup.lookup().getDomain();

            // A lookup that yields no domain is turned into an exception; the Throwable branch
            // below prints it as stringTable[2] plus the formatted message.
            if (domain == null) {
                throw new Exception(new MessageFormat(stringTable[3]).format(new Object[] { domainName }));
            }

            // Order is restore, then finish, then dispose; if any restore throws, FinishLogRequest
            // and ApplicationDisposedEvent are skipped.
            restoreLog(domain, new ReadLogRequest(domain).execute().getIterator());
            new FinishLogRequest(domain).execute();
            new ApplicationDisposedEvent(this).fire();

        }
        catch (HandleException ignored) {
            System.out.println(stringTable[4]);			
        }
        catch (PermissionException e) {
            System.out.println(stringTable[5] + e.getMessage());		
        }
        catch (Throwable t) {
            System.out.println(stringTable[2] + t.getMessage());
        }
        finally {
            // Runs on success and on every caught error, so transactions are shut down before the
            // program ends.
            stopFileManager();
        }

    }

    private void stopFileManager() {
        try {
            fileManager.stop(0, stopTimeoutMillis);
        }
        catch (Exception ignored) {
            // A stop failure is only reported; it does not change the outcome of start().
            System.out.println(stringTable[6]);
        }
    }

    private void restoreLog(MftDomain domain, LogIterator logIterator) throws IOException, LogException {
        try {

            LogRecord next;
            // The iterator returns null after its last record, which ends the loop.
            while ((next = logIterator.next()) != null) {
                new RestoreLogRecordRequest(domain, next).execute();
            }

        }
        finally {
            // Closed even when a restore request throws partway through.
            logIterator.close();
        }
    }
    
    // Decodes the obfuscated string constants of this class.
    private static char[] decodeChars(String aString) {
        char[] array = aString.toCharArray();
        
        if (array.length == 1){
            // Only one-character input is XORed here, with 21; other lengths pass through
            // unchanged.
            array[0] = (char) (array[0] ^ 21);
        }
        return array;
    }
    
    private static String decodeString(char[] argument) {
        char[] chars = argument;
        int count = chars.length;
        // Key per position is chosen by i % 5 from 18, 68, 127, 94 and 21; for example, i = 6
        // gives 6 % 5 = 1, so key 68. The array is changed in place and the result is interned.
        for (int i = 0; i < count; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;

                case 1:
                    key = 68;
                    break;

                case 2:
                    key = 127;
                    break;

                case 3:
                    key = 94;
                    break;

                default:
                    key = 21;
            }
        
            chars[i] = (char) (chars[i] ^ key);
        }
        
        return new String(chars).intern();
    }    
    
    /**
     * Read only by methods and by the fileManager initializer, all of which run after class
     * initialization has filled it, even though it is declared last.
     */
    private static final String[] stringTable = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),        
    };    
    
}
