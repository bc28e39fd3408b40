/*
 * Downloads mail from a POP or IMAP mailbox and saves each message and its attachments to
 * configured directories, optionally deleting messages from the server. execute opens an optional
 * append-mode debug stream and picks a POP or IMAP iterator from the protocol property. For each
 * EmailEntry it calls storeMessage, which skips ids already on disk, runs PGP verification and
 * decryption through applyPGP, writes the message, then saves each attachment and fires a download
 * event. Both iterators connect in their constructors and disconnect when hasNext returns false.
 * Every loop polls the shared AbstractRemoteAction.earlyExit flag so a run can stop between steps.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.imap.Imap;

import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.IntegerField;

import com.elrorio.inet.imapssl.ImapSsl;
import com.elrorio.inet.pop.Pop;
import com.elrorio.inet.pop.PopException;
import com.elrorio.inet.popssl.PopSsl;



import com.elrorio.inet.imap.ImapException;
import com.elrorio.inet.MailMessage;
import com.elrorio.inet.mime.FilePart;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.inet.mime.MimePart;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Iterator;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

/**
 * Settings are plain bean properties. DESCRIPTORS lists them in the same order as the instance
 * fields: host, numeric port, protocol choice, connection-type choice, user, password, two key
 * choices, two directories, the delete flag and a debug file, followed by the inherited log
 * descriptor.
 */
public class CheckEmailAction
        extends PGPEmailAction
{

    //~ Static fields/initializers ---------------------------------------------------------------------------------------

    static final String PLAIN;
    private static final String DESCRIPTION;
    static final String START_TLS;
    private static final String POP;
    static final String SSL;
    private static final String IMAP;
    private static final PropertyDescriptor[] DESCRIPTORS;

    /**
     * The protocol and connection-type constants are assigned before DESCRIPTORS is built, because
     * the ChoiceField arrays copy their current values when the descriptor array is created.
     */
    static
    {
        PLAIN = decryptString(toXorChars(""));
        DESCRIPTION = decryptString(toXorChars(""));
        START_TLS = decryptString(toXorChars(""));
        POP = decryptString(toXorChars(""));
        SSL = decryptString(toXorChars(""));
        IMAP = decryptString(toXorChars(""));

        // The port descriptor is numeric: 110 and the 1–65535 TCP port range are passed to
        // IntegerField. The two ChoiceField(true) entries sit at the positions of the decryption
        // and verification key fields.
        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(
                        decryptString(toXorChars("")),
                        true
                ),
                new PropertyDescriptor(
                        decryptString(toXorChars("")),
                        false,
                        new IntegerField(110, 1, 65535, 1)
                ),
                new PropertyDescriptor(
                        decryptString(toXorChars("")),
                        false,
                        new ChoiceField(new String[]{POP, IMAP})
                ),
                new PropertyDescriptor(
                        decryptString(toXorChars("")),
                        false,
                        new ChoiceField(new String[]{PLAIN, SSL, START_TLS})
                ),
                new PropertyDescriptor(
                        decryptString(toXorChars("")),
                        true
                ),
                new PropertyDescriptor(
                        decryptString(toXorChars("")),
                        true,
                        new PasswordField()
                ),
                new PropertyDescriptor(
                        decryptString(toXorChars("")),
                        false,
                        new ChoiceField(true)
                ),
                new PropertyDescriptor(
                        decryptString(toXorChars("")),
                        false,
                        new ChoiceField(true)
                ),
                new PropertyDescriptor(
                        decryptString(toXorChars("")),
                        true,
                        new DirectoryField()
                ),
                new PropertyDescriptor(
                        decryptString(toXorChars("")),
                        true,
                        new DirectoryField()
                ),
                new PropertyDescriptor(
                        decryptString(toXorChars("")),
                        false,
                        new BooleanField(false)
                ),
                new PropertyDescriptor(
                        decryptString(toXorChars("")),
                        false,
                        new FileField()
                ),
                LOG_ACTION_DESCRIPTOR
        };
    }

    /**
     * Tokens used below by index. [0] is the second argument of every StringTools.encode/decode
     * call. [1] prefixes the unknown-protocol error. [2] is the suffix for unnamed attachments.
     * [3] joins the header block to the body. [4] is the MIME type prefix of the ciphertext part.
     * [5] and [7] are matched inside MIME types. [6] is a String.split regex. [8] is the message
     * file suffix. [9] is the fallback MIME type.
     */
    private static final String[] lookupStrings;

    static
    {
        String[] as = new String[10];

        as[0] = decryptString(toXorChars(""));
        as[1] = decryptString(toXorChars(""));
        as[2] = decryptString(toXorChars(""));
        as[3] = decryptString(toXorChars(""));
        as[4] = decryptString(toXorChars(""));
        as[5] = decryptString(toXorChars(""));
        as[6] = decryptString(toXorChars(""));
        as[7] = decryptString(toXorChars(""));
        as[8] = decryptString(toXorChars(""));
        as[9] = decryptString(toXorChars(""));

        lookupStrings = as;
    }

    //~ Instance fields --------------------------------------------------------------------------------------------------

    private String hostname;
    private int port;
    private String protocol;
    private String connectionType;
    private String username;
    private String password;
    private String privateDecryptionKey;
    private String verificationKey;
    private String messageDirectory;
    private String attachmentsDirectory;
    /**
     * When true, execute removes each message from the server right after storeMessage returns for
     * it, including messages skipped because their file already exists.
     */
    private boolean deleteMessages;
    /**
     * Blank or unset disables protocol tracing. Otherwise the trace is appended to this path.
     */
    private String debugFile;

    //~ Methods ----------------------------------------------------------------------------------------------------------

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        return DESCRIPTORS;
    }

    public String getDescription()
    {
        return DESCRIPTION;
    }

    public String getHostname()
    {
        return hostname;
    }

    public void setHostname(String hostname)
    {
        this.hostname = hostname;
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public String getProtocol()
    {
        return protocol;
    }

    public void setProtocol(String protocol)
    {
        this.protocol = protocol;
    }

    public String getConnectionType()
    {
        return connectionType;
    }

    public void setConnectionType(String connectionType)
    {
        this.connectionType = connectionType;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public void setPrivateDecryptionKey(String privateDecryptionKey)
    {
        this.privateDecryptionKey = privateDecryptionKey;
    }

    public String getPrivateDecryptionKey()
    {
        return privateDecryptionKey;
    }

    public void setVerificationKey(String verificationKey)
    {
        this.verificationKey = verificationKey;
    }

    public String getVerificationKey()
    {
        return verificationKey;
    }

    public String getMessageDirectory()
    {
        return messageDirectory;
    }

    public void setMessageDirectory(String messageDirectory)
    {
        this.messageDirectory = messageDirectory;
    }

    public String getAttachmentsDirectory()
    {
        return attachmentsDirectory;
    }

    public void setAttachmentsDirectory(String attachmentsDirectory)
    {
        this.attachmentsDirectory = attachmentsDirectory;
    }

    public boolean getDeleteMessages()
    {
        return deleteMessages;
    }

    public void setDeleteMessages(boolean deleteMessages)
    {
        this.deleteMessages = deleteMessages;
    }

    public String getDebugFile()
    {
        return debugFile;
    }

    public void setDebugFile(String debugFile)
    {
        this.debugFile = debugFile;
    }

    @Override
    protected void execute() throws Exception
    {
        // May be null. The iterators enable tracing only when it is not null.
        PrintStream debug = createDebugStream();
        try
        {
            // Building the iterator connects and logs in, so connection and login errors surface
            // here before any message is read.
            Iterator messages = getMessageIterator(debug);
            while (messages.hasNext())
            {
                // The message is stored before it is removed. If storeMessage throws, the loop
                // ends and that message stays on the server.
                storeMessage((CheckEmailAction.EmailEntry)messages.next());
                if (deleteMessages)
                {
                    messages.remove();
                }
                // Stops after the current message has been stored and, if configured, deleted.
                if (AbstractRemoteAction.earlyExit)
                {
                    break;
                }
            }
        }
        finally
        {
            IOTools.close(debug);
        }
    }

    private PrintStream createDebugStream() throws IOException
    {
        // Opening in append mode keeps traces from earlier runs in the same file.
        return !StringTools.isValidString(debugFile) ? null : new PrintStream(new FileOutputStream(debugFile, true));
    }

    private Iterator getMessageIterator(PrintStream debug) throws Exception
    {
        // protocol is compared by equals against the two constants. Any other value, null
        // included, reaches the IllegalStateException below.
        if (POP.equals(protocol))
        {
            return new CheckEmailAction.POPMessages(hostname, port, username, password, connectionType, debug);
        }
        else if (IMAP.equals(protocol))
        {
            return new CheckEmailAction.IMAPMessages(hostname, port, username, password, connectionType, debug);
        }
        throw new IllegalStateException(lookupStrings[1] + protocol);
    }

    private void storeMessage(CheckEmailAction.EmailEntry entry) throws Exception
    {
        // The file name is the server id plus the [8] suffix. If that file exists, the message
        // counts as already saved and is skipped entirely, with no PGP processing and no
        // attachments. This lets repeated polls of the same mailbox avoid duplicates.
        File messageFile = new File(messageDirectory, entry.id + lookupStrings[8]);
        if (messageFile.exists())
        {
            return;
        }
        // PGP runs before anything is written. When keys are available, the stored file and
        // attachments come from the decrypted message, not the raw one.
        MailMessage message = applyPGP(entry.message);

        store(message.toBytes(), messageFile);
        // Attachments go into a per-message subdirectory named after the id. It is created only
        // when at least one part is present, and an existing directory is reused.
        Enumeration attachments = message.getParts3();
        if (attachments.hasMoreElements())
        {
            File storeLoc = new File(attachmentsDirectory, entry.id);
            storeLoc.mkdirs();
            storeAttachments(attachments, storeLoc);
        }
    }

    private MailMessage applyPGP(MailMessage message) throws Exception
    {
        String type = message.getMimeType();

        // The signature is checked on the message as received, before any decryption. When
        // earlyExit is set, the verified but undecrypted message is returned.
        if (messageSigned(type))
        {
            verifyMessage(message);
            if (AbstractRemoteAction.earlyExit)
            {
                return message;
            }
        }
        if (messageEncrypted(type))
        {
            message = decryptMessage(message);
        }

        return message;
    }

    private boolean messageSigned(String type)
    {
        // Substring match, so the marker may appear anywhere in the MIME type string, parameters
        // included.
        return type.indexOf(lookupStrings[7]) != -1;
    }

    private boolean messageEncrypted(String type)
    {
        return type.indexOf(lookupStrings[5]) != -1;
    }

    private void storeAttachments(Enumeration attachments, File storeLoc) throws Exception
    {
        while (attachments.hasMoreElements())
        {
            FilePart part = (FilePart)attachments.nextElement();
            // A part whose name matches an earlier file in the same directory overwrites it,
            // because store does not append.
            File attachment = getAttachmentFile(storeLoc, part.getFileName());

            store(part.getDecodedBytes(), attachment);
            // The reported size is the length of the decoded bytes, which is what store wrote.
            attachmentReceived(attachment.getName(), storeLoc.getAbsolutePath(), part.getDecodedBytes().length);
            if (AbstractRemoteAction.earlyExit)
            {
                return;
            }
        }
    }

    private File getAttachmentFile(File storeLoc, String name)
    {
        // only the last path element of the sender's file name is used, so the file stays inside storeLoc
        return StringTools.isValidString(name) ?
                new File(storeLoc, new File(name).getName()) :
                new File(storeLoc, System.currentTimeMillis() + lookupStrings[2]);
    }

    /**
     * Creates or truncates the file and writes all bytes at once. The stream is closed even when
     * write fails.
     */
    private void store(byte[] bytes, File file) throws IOException
    {
        OutputStream out = null;
        try
        {
            out = new FileOutputStream(file);
            out.write(bytes);
        }
        finally
        {
            IOTools.close(out);
        }
    }

    private void attachmentReceived(String name, String location, long size)
    {
        // The event carries the inherited domain together with the server host and port, so
        // listeners can tell which mailbox the file came from.
        new ExternalFileDownloadEvent(domain, hostname, port, name, location, size, true).fire();
    }

    private void verifyMessage(MailMessage message) throws Exception
    {
        // With no verification key configured, findVerificationKeys is expected to yield null, and
        // the message is then stored unverified without error.
        PGPPublicKeyRing verifyKey = findVerificationKeys(verificationKey);
        if (verifyKey == null)
        {
            return;
        }
        Enumeration parts = message.getParts();
        // Assumes a two-part signed layout. The first part is serialized in full, headers
        // included, as the signed data, and the second part's raw data is the signature.
        byte[] data = ((MimePart)parts.nextElement()).toBytes();
        byte[] sig = ((MimePart)parts.nextElement()).getData();

        FACTORY.createVerifier(verifyKey).verify(data, sig);
    }

    private MailMessage decryptMessage(MailMessage message) throws Exception
    {
        // Without a decryption key the message is returned unchanged, so it is stored still
        // encrypted.
        PGPSecretKeyRing decryptKey = findDecryptionKeys(privateDecryptionKey);
        if (decryptKey == null)
        {
            return message;
        }
        // The verification key may be null here. It is passed to the decryptor together with the
        // secret key ring.
        PGPPublicKeyRing verifyKey = findVerificationKeys(verificationKey);
        byte[] data = getMessageData(message);
        byte[] messageData = FACTORY.createDecryptor(decryptKey, null, verifyKey).decrypt(data);
        // Order matters. replaceHeaders mutates message by swapping its outer headers for those
        // found in the decrypted text, and createMessage then rebuilds a MailMessage from the head
        // of that mutated message joined to the decrypted body.
        return createMessage(message, replaceHeaders(message, StringTools.decode(messageData, lookupStrings[0])));
    }

    private byte[] getMessageData(MailMessage message) throws Exception
    {
        Enumeration parts = message.getParts();
        while (parts.hasMoreElements())
        {
            MimePart part = (MimePart)parts.nextElement();
            // The first part whose MIME type starts with [4] supplies the ciphertext, and its text
            // is re-encoded to bytes. If no part matches, an empty array is returned and handed to
            // the decryptor.
            if (part.getMimeType().startsWith(lookupStrings[4]))
            {
                return StringTools.encode(part.getText(), lookupStrings[0]);
            }
            if (AbstractRemoteAction.earlyExit)
            {
                break;
            }
        }
        return new byte[0];
    }

    private String replaceHeaders(MailMessage asciiArmor, String crypted) throws Exception
    {
        // The outer headers are dropped even when the decrypted text carries none. In that case
        // only the [9] MIME type is set, and the whole decrypted text becomes the body.
        asciiArmor.clearHeaders();
        String[] split = splitMessageData(crypted);
        if (StringTools.isValidString(split[0]))
        {
            setHeaders(asciiArmor, split[0]);
            return split[1];
        }
        asciiArmor.setMimeType(lookupStrings[9]);
        return crypted;
    }

    private void setHeaders(MailMessage cryptedMsg, String headers) throws Exception
    {
        // Splitting on the [6] regex removes the separators. The inner loop rejoins following
        // pieces without re-adding them until MimeHeader reports a valid header. For example, if
        // piece 0 alone is invalid but pieces 0 and 1 together are valid, i ends at 1, and the for
        // loop resumes at piece 2.
        String[] split = headers.split(lookupStrings[6]);
        for (int i = 0; i < split.length; i++)
        {
            String headerValue = split[i];
            MimeHeader header = new MimeHeader(StringTools.encode(headerValue, lookupStrings[0]));
            // a header may continue over several of the split lines
            while (!header.isValid() && ++i < split.length)
            {
                headerValue += split[i];
                header = new MimeHeader(StringTools.encode(headerValue, lookupStrings[0]));
                if (AbstractRemoteAction.earlyExit)
                {
                    break;
                }
            }
            // If no prefix of the remaining pieces forms a valid header, the text is dropped and
            // those pieces are consumed.
            if (header.isValid())
            {
                cryptedMsg.setHeader(header);
            }
            if (AbstractRemoteAction.earlyExit)
            {
                return;
            }
        }
    }

    private MailMessage createMessage(MailMessage encrypted, String decrypted) throws Exception
    {
        String[] strs = splitMessageData(encrypted);
        // The first element of splitMessageData holds the headers, now the inner ones set by
        // replaceHeaders. [3] separates them from the decrypted body.
        String completeMessage = strs[0] + lookupStrings[3] + decrypted;
        return new MailMessage(StringTools.encode(completeMessage, lookupStrings[0]));
    }

    /**
     * Only a one-character input gets an extra XOR with 12 here. Longer inputs pass unchanged to
     * decryptString.
     */
    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 12;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by i % 5, so the key repeats every five positions.
     * The result is interned, so equal constants share one String instance.
     */
    private static String decryptString(char[] chars)
    {
        for (int i = 0, l = chars.length; i < l; i++)
        {
            chars[i] ^= i % 5 == 0 ? 30 : i % 5 == 1 ? 39 : i % 5 == 2 ? 106 : i % 5 == 3 ? 93 : 12;
        }
        return new String(chars).intern();
    }

    /**
     * Pairs a server-side id, used as the file name stem and directory name, with the parsed
     * message.
     */
    static class EmailEntry
    {

        //~ Instance fields --------------------------------------------------------------------------------------------------

        public final String id;
        public final MailMessage message;

        //~ Constructors -----------------------------------------------------------------------------------------------------

        public EmailEntry(String id, MailMessage message)
        {
            this.id = id;
            this.message = message;
        }
    }

    /**
     * Iterates a snapshot of message ids taken at connect time, so mail arriving during the run is
     * not seen. index starts at -1 because next pre-increments, and remove deletes the id at
     * index, that is, the message last returned by next.
     */
    static class IMAPMessages
            implements Iterator
    {

        //~ Static fields/initializers ---------------------------------------------------------------------------------------

        private static final String[] lookupStrings;

        static
        {
            String[] as = new String[2];

            as[0] = decodeXorChars(toXorChars(""));
            as[1] = decodeXorChars(toXorChars(""));

            lookupStrings = as;
        }

        //~ Instance fields --------------------------------------------------------------------------------------------------

        private final Imap store;
        private final int[] ids;
        private int index;

        //~ Constructors -----------------------------------------------------------------------------------------------------

        public IMAPMessages(
                String hostname, int port,
                String username, String password,
                String connectionType,
                PrintStream debug
        ) throws ImapException
        {
            // Debugging is switched on before connect so that the login exchange is traced too.
            store = getStore(hostname, port, username, password, connectionType);
            if (debug != null)
            {
                store.setDebug(true);
                store.setDebugStream(debug);
            }
            store.connect();
            ids = getMessageIDs();
            index = -1;
        }

        //~ Methods ----------------------------------------------------------------------------------------------------------

        public void remove()
        {
            try
            {
                store.deleteMessage(ids[index]);
            }
            catch (ImapException e)
            {
                // Iterator methods cannot throw checked exceptions, so server errors are wrapped
                // in RuntimeException and propagate out of execute.
                throw new RuntimeException(e);
            }
        }

        public boolean hasNext()
        {
            try
            {
                // With 3 ids, index runs -1, 0, 1, 2. At 2 the check 3 < 3 fails, and that call
                // also disconnects.
                boolean ret = ids.length > 0 && index + 1 < ids.length;
                if (!ret)
                {
                    store.disconnect();
                }
                return ret;
            }
            catch (ImapException e)
            {
                throw new RuntimeException(e);
            }
        }

        public Object next()
        {
            index++;
            try
            {
                int id = ids[index];
                // The entry id is the value from getMessageUid as a decimal string, not the list
                // position id, so the duplicate check in storeMessage keys on it.
                return new CheckEmailAction.EmailEntry(Integer.toString(store.getMessageUid(id)), new MailMessage(store.getMessage(id).getMessage()));
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }

        private Imap getStore(String hostname, int port, String username, String password, String connectionType)
        {
            // A connectionType equal to [0] selects the plain Imap client. Any other value, null
            // included, uses ImapSsl with connection type 0 when it equals [1] and 1 otherwise.
            if (lookupStrings[0].equals(connectionType))
            {
                Imap imap = new Imap(hostname, username, password);
                imap.setPort(port);
                return imap;
            }
            else
            {
                ImapSsl imap = new ImapSsl(hostname, username, password);
                imap.setConnectionType(lookupStrings[1].equals(connectionType) ? 0 : 1);
                imap.setPort(port);
                return imap;
            }
        }

        private int[] getMessageIDs() throws ImapException
        {
            int[] ids = store.getMessageIds();
            // A null id list is treated as an empty mailbox, so hasNext returns false and
            // disconnects at once.
            return ids != null ? ids : new int[0];
        }

        private static char[] toXorChars(String s)
        {
            char[] chars = s.toCharArray();
            if (chars.length == 1)
            {
                chars[0] ^= 31;
            }
            return chars;
        }

        /**
         * Same in-place XOR scheme as the outer class, with this class's own five keys and
         * single-char key.
         */
        private static String decodeXorChars(char[] chars)
        {
            int i = 0;
            for (int j = chars.length; i < j; i++)
            {
                chars[i] ^= i % 5 == 0 ? 76 : i % 5 == 1 ? 6 : i % 5 == 2 ? 38 : i % 5 == 3 ? 67 : 31;
            }
            return new String(chars).intern();
        }
    }

    /**
     * Reads count once at connect. index starts at 0, and next pre-increments, so the store
     * receives positions 1 through count. remove then deletes position index, the message last
     * returned.
     */
    static class POPMessages
            implements Iterator
    {

        //~ Static fields/initializers ---------------------------------------------------------------------------------------

        private static final String[] lookupStrings;

        static
        {
            String[] as = new String[2];

            as[0] = decodeXorChars(toXorChars(""));
            as[1] = decodeXorChars(toXorChars(""));

            lookupStrings = as;
        }

        //~ Instance fields --------------------------------------------------------------------------------------------------

        private final Pop store;
        private final int count;
        private int index;

        //~ Constructors -----------------------------------------------------------------------------------------------------

        public POPMessages(
                String hostname, int port,
                String username, String password,
                String connectionType,
                PrintStream debug
        ) throws PopException
        {
            store = createImpl(hostname, port, username, password, connectionType);
            if (debug != null)
            {
                store.setDebug(true);
                store.setDebugStream(debug);
            }
            store.connect();
            count = store.getMessageCount();
            index = 0;
        }

        //~ Methods ----------------------------------------------------------------------------------------------------------

        public void remove()
        {
            try
            {
                // Valid only after next. Before the first next, index is still 0.
                store.deleteMessage(index);
            }
            catch (PopException e)
            {
                throw new RuntimeException(e);
            }
        }

        public boolean hasNext()
        {
            try
            {
                // With count 2, the calls go hasNext (0 < 2), next at 1, hasNext (1 < 2), next at
                // 2. Then 2 < 2 fails and the store disconnects.
                boolean ret = count > 0 && index < count;
                if (!ret)
                {
                    store.disconnect();
                }
                return ret;
            }
            catch (PopException e)
            {
                throw new RuntimeException(e);
            }
        }

        public Object next()
        {
            index++;
            try
            {
                // The id comes straight from getUid for the current position. As with IMAP, it
                // names the saved file and attachment directory.
                return new CheckEmailAction.EmailEntry(store.getUid(index), new MailMessage(store.getMessage(index).getMessage()));
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }

        private Pop createImpl(String hostname, int port, String username, String password, String connectionType)
        {
            // Here [1] selects the plain Pop client. Any other value uses PopSsl, with connection
            // type 0 when it equals [0] and 1 otherwise.
            if (lookupStrings[1].equals(connectionType))
            {
                Pop pop = new Pop(hostname, username, password);
                pop.setPort(port);
                return pop;
            }
            else
            {
                PopSsl pop = new PopSsl(hostname, username, password);
                pop.setConnectionType(lookupStrings[0].equals(connectionType) ? 0 : 1);
                pop.setPort(port);
                return pop;
            }
        }

        private static char[] toXorChars(String s)
        {
            char[] chars = s.toCharArray();
            if (chars.length == 1)
            {
                chars[0] ^= 15;
            }
            return chars;
        }

        /**
         * Same in-place XOR scheme as the outer class, with this class's own keys.
         */
        private static String decodeXorChars(char[] chars)
        {
            int i = 0;
            for (int j = chars.length; i < j; i++)
            {
                chars[i] ^= i % 5 == 0 ? 40 : i % 5 == 1 ? 102 : i % 5 == 2 ? 119 : i % 5 == 3 ? 25 : 15;
            }
            return new String(chars).intern();
        }
    }
}
