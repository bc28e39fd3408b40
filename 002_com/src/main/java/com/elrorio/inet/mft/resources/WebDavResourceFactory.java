/*
 * Answers resource-creation requests on an event context by building and connecting a WebDAV
 * client for WebDAV descriptors. The constructor binds this handler to the request class;
 * descriptors of other types are left untouched. getFileTransfer builds a URL from the descriptor,
 * creates the client with a combined username and domain plus the password, and sets up debug
 * logging. handle then connects and stores the wrapped resource, or on failure logs, closes the
 * debug stream and stores the error on the request.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.DeleteWorkflow;
import com.elrorio.RemoteClient;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.NullOutputStream;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.CreateResourceRequest;
import com.elrorio.util.resources.ResourceDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WebDavResourceFactory implements CreateResourceRequest.Handler
{

    private final EventContext context;
    private final Logger logger;
    static Class createResourceRequestClass;
    private static final String[] decodedStrings = new String[]{ xorCharsToString(stringToXorChars("")), xorCharsToString(stringToXorChars("")), xorCharsToString(stringToXorChars("")), xorCharsToString(stringToXorChars("")), xorCharsToString(stringToXorChars("")), xorCharsToString(stringToXorChars("")), xorCharsToString(stringToXorChars("")), xorCharsToString(stringToXorChars("")), xorCharsToString(stringToXorChars("")) };

    public WebDavResourceFactory(EventContext context)
    {
        Assert.notNull(context);
        this.context = context;
        this.logger = Logger.getLogger(decodedStrings[6]);
        // Without this bind, handle is never called for any request.
        this.context.bind(createResourceRequestClass == null ? (createResourceRequestClass = classForName(decodedStrings[7])) : createResourceRequestClass, this);
    }

    public void handle(CreateResourceRequest request)
    {
        ResourceDescriptor descriptor = request.getDescriptor();
        if(!(descriptor instanceof WebDavResourceDescriptor)) return;

        DeleteWorkflow webDavTransfer = null;
        try
        {
            webDavTransfer = getFileTransfer((WebDavResourceDescriptor)descriptor);
            // Connecting before wrapping means only connected clients reach the request; a failed
            // connect lands in the catch.
            webDavTransfer.connect();
            request.setResource(new WebDavTransferResource(descriptor, webDavTransfer));
        }
        catch(Throwable e)
        {
            // webDavTransfer is still null if building it threw, which closeLogging checks.
            logger.log(Level.WARNING, decodedStrings[8], e);
            closeLogging(webDavTransfer);
            request.setError(new CreateResourceRequest.CreationException(e));
        }
    }

    private DeleteWorkflow getFileTransfer(WebDavResourceDescriptor descriptor) throws Exception
    {
        String url = createUrl(descriptor);
        // The login is built from username and domain together; a null part is appended as the
        // text null.
        DeleteWorkflow webDavTransfer = new DeleteWorkflow(url,
            descriptor.getUsername() + "" + descriptor.getDomain(),
            descriptor.getPassword());

        setupLogging(webDavTransfer, descriptor);
        return webDavTransfer;
    }

    private String createUrl(WebDavResourceDescriptor descriptor)
    {
        // The URL prefix is picked from the decoded table by the TLS flag.
        String sslIndicator = descriptor.getUseSsl() ? decodedStrings[1] : decodedStrings[0];
        // The path is added only when it passes the string check, so a null path yields a URL of
        // prefix, host and port alone.
        String path = StringTools.isValidString(descriptor.getPath()) ? "" + descriptor.getPath() : "";
        return sslIndicator + descriptor.getHost() + "" + descriptor.getPort() + path;
    }

    private void setupLogging(RemoteClient fileTransfer, WebDavResourceDescriptor job)
    {
        String logPath = job.getLogDirectory();
        if (!StringTools.isValidString(logPath))
        {
            fileTransfer.setDebugStream(new PrintStream(new NullOutputStream()));
            fileTransfer.setDebug(false);
            return;
        }

        try
        {
            File logDirectory = createDirectory(logPath);

            // Each connection gets its own temp file with the host as prefix; hosts shorter than
            // three characters make createTempFile throw, which the catch reports.
            File logFile = File.createTempFile(job.getHost() + "", decodedStrings[5], logDirectory);
            PrintStream log = new PrintStream(new FileOutputStream(logFile));
            fileTransfer.setDebugStream(log);
            fileTransfer.setDebug(true);
        }
        catch(Throwable t)
        {
            logger.log(Level.WARNING, decodedStrings[4], t);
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
            // A false result from mkdirs is accepted when the directory exists anyway.
            boolean created = logDirectory.mkdirs() || logDirectory.exists();
            Assert.isTrue(created, decodedStrings[2]);

            // The static flag on SftpResourceDescriptor governs this factory too, so one switch
            // controls the check for both protocols.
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
            // The checked lookup failure is rethrown unchecked with the original cause attached.
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }

    // XOR string decoding helpers
    private static char[] stringToXorChars(String text)
    {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x1e;
        }
        return chars;
    }

    private static String xorCharsToString(char[] chars)
    {
        for (int i = 0, length = chars.length; length > i; i++)
        {
            // Each character is XORed with a mask chosen by position modulo 5, then the string is
            // interned.
            chars[i] ^= (i % 5 == 0) ? 0x58 :
                        (i % 5 == 1) ? 0x1c :
                        (i % 5 == 2) ? 0x6e :
                        (i % 5 == 3) ? 0x3b :
                        0x1e;
        }
        return new String(chars).intern();
    }
}
