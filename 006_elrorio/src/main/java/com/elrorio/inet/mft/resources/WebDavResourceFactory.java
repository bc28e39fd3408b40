/*
 * Answers CreateResourceRequest events for WebDAV descriptors. The constructor registers the
 * factory on the given EventContext, and handle builds a WebDavTransferClient, connects it, and
 * places a WebDavTransferResource on the request. The client gets a URL built from protocol, host,
 * port and optional path, and a user string that joins the username and domain. Debug output goes
 * to a temp file in the descriptor's log directory when one is set, and to a discarding stream
 * otherwise. Any failure is logged, the debug stream is closed, and a CreationException is stored
 * on the request rather than thrown.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.FileTransferClient;
import com.elrorio.WebDavTransferClient;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.NullOutputStream;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.CreateResourceRequest;
import com.elrorio.util.resources.ResourceDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WebDavResourceFactory implements CreateResourceRequest.Handler {
    private final EventContext context;
    private final Logger logger;
    /**
     * Request type resolved by name on the first construction and cached for later instances.
     */
    static Class createResourceRequestClass;
    /**
     * Text constants by index: 0 and 1 for directory assertions, 2 and 5 for warnings, 3 the
     * logger name, 4 the request class name, 6 the log file suffix, and 7 and 8 the two URL
     * protocols.
     */
    private static final String[] messages = new String[]{xorCharsToString(stringToXorChars("")), xorCharsToString(stringToXorChars("")), xorCharsToString(stringToXorChars("")), xorCharsToString(stringToXorChars("")), xorCharsToString(stringToXorChars("")), xorCharsToString(stringToXorChars("")), xorCharsToString(stringToXorChars("")), xorCharsToString(stringToXorChars("")), xorCharsToString(stringToXorChars(""))};

    public WebDavResourceFactory(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        this.logger = Logger.getLogger(messages[3]);
        // Binding happens inside the constructor, so the factory receives requests as soon as it
        // is built.
        this.context.bind(createResourceRequestClass == null?(createResourceRequestClass = loadClass(messages[4])):createResourceRequestClass, this);
    }

    public void handle(CreateResourceRequest request) {
        ResourceDescriptor descriptor = request.getDescriptor();
        // Other descriptor types leave the request untouched.
        if(!(descriptor instanceof WebDavResourceDescriptor)) {
            return;
        }

        WebDavTransferClient client = null;

        try {
            client = this.getFileTransfer((WebDavResourceDescriptor)descriptor);
            client.connect();
            request.setResource(new WebDavTransferResource(descriptor, client));
        } catch (Throwable e) {
            this.logger.log(Level.WARNING, messages[2], e);
            this.closeLogging(client);
            request.setError(new CreateResourceRequest.CreationException(e));
        }

    }

    private WebDavTransferClient getFileTransfer(WebDavResourceDescriptor descriptor) throws Exception {
        String url = this.createUrl(descriptor);
        // StringBuffer writes a null username or domain as the text "null".
        WebDavTransferClient client = new WebDavTransferClient(url, (new StringBuffer()).append(descriptor.getUsername()).append("").append(descriptor.getDomain()).toString(), descriptor.getPassword());
        this.setupLogging(client, descriptor);
        return client;
    }

    private String createUrl(WebDavResourceDescriptor descriptor) {
        // useSsl selects messages[7]; otherwise messages[8] is used.
        String protocol = descriptor.getUseSsl()?messages[7]:messages[8];
        String path = "";
        // A missing or empty path adds nothing, so the URL ends at the port.
        if(StringTools.isValidString(descriptor.getPath())) {
            path = (new StringBuffer()).append("").append(descriptor.getPath()).toString();
        }

        return (new StringBuffer()).append(protocol).append(descriptor.getHost()).append("").append(descriptor.getPort()).append(path).toString();
    }

    private void setupLogging(FileTransferClient client, WebDavResourceDescriptor descriptor) {
        String logDirectory = descriptor.getLogDirectory();
        if(!StringTools.isValidString(logDirectory)) {
            client.setDebugStream(new PrintStream(new NullOutputStream()));
            client.setDebug(false);
        } else {
            try {
                File directory = this.createDirectory(logDirectory);
                // createTempFile puts a unique part between the host-based prefix and the suffix,
                // so repeated connections to one host get separate log files.
                File logFile = File.createTempFile((new StringBuffer()).append(descriptor.getHost()).append("").toString(), messages[6], directory);
                client.setDebugStream(new PrintStream(new FileOutputStream(logFile)));
                client.setDebug(true);
            } catch (Throwable e) {
                this.logger.log(Level.WARNING, messages[5], e);
            }

        }
    }

    private void closeLogging(FileTransferClient client) {
        // Called only on the failure path, to close the file stream that setupLogging may have
        // opened.
        if(null != client && client.getDebugStream() != null) {
            IOTools.close(client.getDebugStream());
        }
    }

    private File createDirectory(String path) {
        File directory = new File(path);
        if(!directory.exists()) {
            // Accepts exists() after a failed mkdirs, so a directory created concurrently still
            // passes.
            Assert.isTrue(directory.mkdirs() || directory.exists(), messages[1]);
            if(!SftpResourceDescriptor.enabled) {
                return directory;
            }
        }

        // Rejects a path that exists as a regular file.
        Assert.isTrue(directory.isDirectory(), messages[0]);
        return directory;
    }

    /**
     * ClassNotFoundException becomes a NoClassDefFoundError with the original as its cause, and
     * rethrow passes it on unchanged.
     */
    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw (new NoClassDefFoundError()).initCause(e);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Only a one-character array is altered, by XORing its char with 123.
     */
    private static char[] stringToXorChars(String value) {
        char[] chars = value.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 123;
        }

        return chars;
    }

    // Decodes an XOR-masked string constant.
    private static String xorCharsToString(char[] chars) {
        // The key cycles with the index mod 5; for example, index 3 uses 106. The result is
        // interned.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch(index % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 123;
            }

            chars[index] = (char)(chars[index] ^ key);
        }

        return (new String(chars)).intern();
    }

    /**
     * Erasure lets a checked Throwable escape without a throws clause.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
