/*
 * Answers resource-creation requests on an event context by building and connecting an SFTP client
 * for SFTP descriptors. The constructor binds this handler to the request class, which is what
 * makes handle run; other descriptor types are ignored and left untouched. getFileTransfer turns
 * the descriptor into SFTP parameters and adds a key pair resolved through the same context when a
 * key is named. It then applies the timeout and sets up debug logging before handle connects.
 * Failures are logged, the debug stream is closed and the error is stored on the request instead
 * of being thrown.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.inet.sftp.SftpParameters;
import com.elrorio.inet.mft.common.KeyPairRequest;
import com.elrorio.RemoteClient;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.NullOutputStream;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.CreateResourceRequest;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.ScheduledWorkflow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.security.KeyPair;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SftpResourceFactory implements CreateResourceRequest.Handler
{

    private final EventContext context;
    private final Logger logger;
    /**
     * Looked up by name on first construction and then reused by every later instance.
     */
    static Class createResourceRequestClass;
    private static final String[] decodedStrings = new String[]{ xorCharsToString(stringToXorChars("")), xorCharsToString(stringToXorChars("")), xorCharsToString(stringToXorChars("")), xorCharsToString(stringToXorChars("")), xorCharsToString(stringToXorChars("")), xorCharsToString(stringToXorChars("")), xorCharsToString(stringToXorChars("")) };

    public SftpResourceFactory(EventContext context)
    {
        Assert.notNull(context);
        this.context = context;
        this.logger = Logger.getLogger(decodedStrings[6]);
        // Registers this handler for the request class; without the bind, handle is never called.
        this.context.bind(createResourceRequestClass == null ? (createResourceRequestClass = classForName(decodedStrings[5])) : createResourceRequestClass, this);
    }

    public void handle(CreateResourceRequest request)
    {
        ResourceDescriptor descriptor = request.getDescriptor();
        // Returning without setting a resource or an error leaves the request for another handler.
        if(!(descriptor instanceof SftpResourceDescriptor)) return;

        RemoteClient remoteClient = null;
        try
        {
            remoteClient = getFileTransfer((SftpResourceDescriptor)descriptor);
            // The client is connected before it is wrapped, so a request only ever receives a
            // connected resource; a failed connect goes to the catch.
            remoteClient.connect();
            request.setResource(new FileTransferResource(descriptor, remoteClient));
        }
        catch(Throwable e)
        {
            // Throwable also catches Errors. remoteClient is still null if building the client
            // failed, and closeLogging allows for that.
            logger.log(Level.WARNING, decodedStrings[0], e);
            closeLogging(remoteClient);
            request.setError(new CreateResourceRequest.CreationException(e));
        }
    }

    private RemoteClient getFileTransfer(SftpResourceDescriptor descriptor) throws Exception
    {
        SftpParameters inet = new SftpParameters(descriptor.getHost(),
            descriptor.getPort(),
            descriptor.getUsername(),
            descriptor.getPassword());

        // The key pair is added only when the key reference passes the string check; otherwise the
        // parameters carry just host, port, username and password.
        if (StringTools.isValidString(descriptor.getKey()))
        {
            KeyPair keyPair = getKeyPair(descriptor.getKey());
            inet.setKeyPair(keyPair);
        }

        ScheduledWorkflow scheduledWorkflow = new ScheduledWorkflow(inet);
        // The long timeout is cast to int, so values above 2147483647 wrap: 3000000000 becomes
        // -1294967296.
        scheduledWorkflow.setTimeout((int)descriptor.getTimeout());
        setupLogging(scheduledWorkflow, descriptor);
        return scheduledWorkflow;
    }

    private KeyPair getKeyPair(String key) throws HandleException {
        KeyPairRequest keyDetails = new KeyPairRequest(context, key);
        keyDetails = keyDetails.resolve();
        // The public key comes from the first certificate of the resolved chain and the private
        // key from the same resolved request.
        return new KeyPair(keyDetails.getCertificates()[0].getPublicKey(), keyDetails.getPrivateKey());
    }

    /**
     * Synchronized on the factory, so concurrent requests create directories and log files one at
     * a time.
     */
    private synchronized void setupLogging(RemoteClient fileTransfer, SftpResourceDescriptor job)
    {
        String logPath = job.getLogDirectory();
        if (!StringTools.isValidString(logPath))
        {
            // With no log directory the client still gets a non-null stream that discards output,
            // and debug stays off.
            fileTransfer.setDebugStream(new PrintStream(new NullOutputStream()));
            fileTransfer.setDebug(false);
            return;
        }

        try
        {
            File logDirectory = createDirectory(logPath);

            // createTempFile gives each connection its own file with the host as prefix. It needs
            // a prefix of at least three characters, so a host such as "ab" throws, and that is
            // caught below.
            File logFile = File.createTempFile(job.getHost() + "", decodedStrings[2], logDirectory);
            PrintStream log = new PrintStream(new FileOutputStream(logFile));
            fileTransfer.setDebugStream(log);
            fileTransfer.setDebug(true);
        }
        catch(Throwable e)
        {
            logger.log(Level.WARNING, decodedStrings[1], e);
        }
    }

    private void closeLogging(RemoteClient fileTransfer)
    {
        if (fileTransfer == null) return;
        if (fileTransfer.getDebugStream() == null) return;

        IOTools.close(fileTransfer.getDebugStream());
    }

    private File createDirectory(String logPath)
    {
        File logDirectory = new File(logPath);
        if (!logDirectory.exists())
        {
            // mkdirs can return false when something else created the directory meanwhile, so
            // exists() is checked again before failing.
            boolean created = logDirectory.mkdirs() || logDirectory.exists();
            Assert.isTrue(created, decodedStrings[4]);

            // Unless the shared flag is set, a newly created path is returned without the
            // isDirectory check; a path that already existed is always checked.
            if (!SftpResourceDescriptor.validateCreatedDirectory) return logDirectory;
        }

        Assert.isTrue(logDirectory.isDirectory(), decodedStrings[3]);
        return logDirectory;
    }

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // Turns the checked lookup failure into an unchecked NoClassDefFoundError that keeps
            // the original as its cause.
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }

    // XOR string decoding helpers
    private static char[] stringToXorChars(String text)
    {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x59;
        }
        return chars;
    }

    private static String xorCharsToString(char[] chars)
    {
        for (int i = 0, length = chars.length; length > i; i++)
        {
            // Same position-modulo-5 XOR scheme as in the descriptor, with this class's own masks;
            // the result is interned.
            chars[i] ^= (i % 5 == 0) ? 0x8 :
                        (i % 5 == 1) ? 0x2 :
                        (i % 5 == 2) ? 0x1e :
                        (i % 5 == 3) ? 0x77 :
                        0x59;
        }
        return new String(chars).intern();
    }
}
