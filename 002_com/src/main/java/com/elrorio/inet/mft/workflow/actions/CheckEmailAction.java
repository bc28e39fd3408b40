/*
 * Downloads mail from a POP3 or IMAP mailbox as a configurable workflow action, writing each
 * message body to a file in the message directory and each attachment into a per-message subfolder
 * of the attachments directory. Settings reach the action through bean setters described by
 * DESCRIPTORS, and execute() picks a protocol iterator, stores every entry it yields and, when
 * deleteMessages is set, removes it from the server afterwards. Signed messages are checked and
 * encrypted ones decrypted with OpenPGP key rings before storing. Every loop stops early once
 * AbstractRemoteAction.controlFlag is set, and the class's string constants are built once at
 * class load by the decode helpers.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.header.EventListener2;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;



import com.elrorio.inet.pop3.Pop3sClient;
import com.elrorio.inet.imap.ImapClient;
import com.elrorio.inet.imap.ImapException;
import com.elrorio.inet.ssl2.SslProxyConnection;
import com.elrorio.inet.MailMessage;
import com.elrorio.inet.header.MimeHeader;
import com.elrorio.inet.header.StringUtil;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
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

public class CheckEmailAction extends PGPEmailAction {

    /**
     * getMessageIterator compares the protocol setting against these with equals, so they must
     * match the values the protocol ChoiceField offers.
     */
    private static final String POP = decode(toChars(""));
    private static final String SSL = decode(toChars(""));
    private static final String IMAP = decode(toChars(""));

    /**
     * These are offered as connection-type choices, but the nested iterators compare
     * connectionType against their own strings arrays, not against these fields.
     */
    private static final String PLAIN = decode(toChars(""));
    private static final String START_TLS = decode(toChars(""));
    private static final String DESCRIPTION = decode(toChars(""));
    /**
     * One shared array for every instance, listing each configurable property; the port field is
     * built with 110 and the range 1 to 65535, and the inherited LOG_ACTION_DESCRIPTOR comes last.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = {
        new PropertyDescriptor(decode(toChars("")), true),
        new PropertyDescriptor(decode(toChars("")), false, new IntegerField(110, 1, 65535, 1)),
        new PropertyDescriptor(decode(toChars("")), false, new ChoiceField(new String[]{POP, IMAP})),
        new PropertyDescriptor(decode(toChars("")), false, new ChoiceField(new String[]{PLAIN, SSL, START_TLS})),
        new PropertyDescriptor(decode(toChars("")), true),
        new PropertyDescriptor(decode(toChars("")), true, new PasswordField()),
        new PropertyDescriptor(decode(toChars("")),
            false,
            new ChoiceField(true)),
        new PropertyDescriptor(decode(toChars("")),
            false,
            new ChoiceField(true)),
        new PropertyDescriptor(decode(toChars("")), true, new DirectoryField()),
        new PropertyDescriptor(decode(toChars("")), true, new DirectoryField()),
        new PropertyDescriptor(decode(toChars("")), false, new BooleanField(false)),
        new PropertyDescriptor(decode(toChars("")), false, new FileField()),
        LOG_ACTION_DESCRIPTOR
    };
    /**
     * Filled through the setters below and read only when execute() runs.
     */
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
     * When true, each message is removed from the server right after storeMessage returns for it.
     */
    private boolean deleteMessages;
    /**
     * When this holds a valid string, the protocol clients write their session log to this file.
     */
    private String debugFile;


    /**
     * Returns the shared static array itself, so a caller that changes an element changes it for
     * every instance.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPrivateDecryptionKey() {
        return privateDecryptionKey;
    }

    public void setPrivateDecryptionKey(String privateDecryptionKey) {
        this.privateDecryptionKey = privateDecryptionKey;
    }

    public String getVerificationKey() {
        return verificationKey;
    }

    public void setVerificationKey(String verificationKey) {
        this.verificationKey = verificationKey;
    }

    public String getMessageDirectory() {
        return messageDirectory;
    }

    public void setMessageDirectory(String messageDirectory) {
        this.messageDirectory = messageDirectory;
    }

    public String getAttachmentsDirectory() {
        return attachmentsDirectory;
    }

    public void setAttachmentsDirectory(String attachmentsDirectory) {
        this.attachmentsDirectory = attachmentsDirectory;
    }

    public boolean getDeleteMessages() {
        return deleteMessages;
    }

    public void setDeleteMessages(boolean deleteMessages) {
        this.deleteMessages = deleteMessages;
    }

    public String getDebugFile() {
        return debugFile;
    }

    public void setDebugFile(String debugFile) {
        this.debugFile = debugFile;
    }

    /**
     * Each message is stored before it may be deleted, so a failure in storeMessage throws out of
     * the loop before remove() runs and the message stays on the server.
     */
    protected void execute() throws Exception {
        PrintStream debugStream = createDebugStream();
        try {
            Iterator messages = getMessageIterator(debugStream);
            while (messages.hasNext()) {
                CheckEmailAction.EmailEntry email = (CheckEmailAction.EmailEntry) messages.next();
                storeMessage(email);
                // first store, next delete
                if (this.deleteMessages) {
                    messages.remove();
                }
                // Stops after the current message, leaving all later messages neither stored nor
                // deleted.
                if (AbstractRemoteAction.controlFlag) {
                    break;
                }
            }
        } finally {
            // Runs even when the connection or a store fails; debugStream is null here when no
            // debug file was set.
            IOTools.close(debugStream);
        }
    }

    /**
     * Opens the file in append mode, so repeated runs add to one log instead of replacing it.
     */
    private PrintStream createDebugStream() throws IOException {
        return StringTools.isValidString(debugFile) ? new PrintStream(new FileOutputStream(
            debugFile,
            true)) : null;
    }

    /**
     * Any protocol value other than the two constants, including null, ends in the
     * IllegalStateException below, whose message carries that value.
     */
    private Iterator getMessageIterator(PrintStream debugStream) throws Exception {
        if (POP.equals(this.protocol)) {
            return new CheckEmailAction.POPMessages(
                this.hostname,
                this.port,
                this.username,
                this.password,
                this.connectionType,
                debugStream);
        }
        if (IMAP.equals(this.protocol)) {
            return new CheckEmailAction.IMAPMessages(
                this.hostname,
                this.port,
                this.username,
                this.password,
                this.connectionType,
                debugStream);
        }
        throw new IllegalStateException((new StringBuffer()).append(decode(toChars(""))).append(protocol)
            .toString());
    }

    /**
     * The entry's id names the body file; if that file already exists the message is skipped
     * completely, so its attachments are not written again, though execute() still deletes it when
     * deleteMessages is set.
     */
    private void storeMessage(CheckEmailAction.EmailEntry email) throws Exception {
        File emailFile = resolveChild(this.messageDirectory, (new StringBuffer()).append(email.id)
            .append(decode(toChars(""))).toString());
        if (emailFile.exists()) {
            return;
        }
        MailMessage mailMessage = applyPGP(email.message);
        store(mailMessage.getBody(), emailFile);
        Enumeration headers = mailMessage.getHeaders();
        // The attachments subfolder is only created when the message has at least one header
        // element to store.
        if (headers.hasMoreElements()) {
            File attachmentsFolder = resolveChild(this.attachmentsDirectory, email.id);
            attachmentsFolder.mkdirs();
            storeAttachments(headers, attachmentsFolder);
        }
    }

    /**
     * Rejects names that escape base, e.g. base "/mail" and name "../x" give "/x", which lacks the
     * prefix "/mail/", so an IOException is thrown; the trailing separator keeps a sibling such as
     * "/mailbox" from passing.
     */
    private static File resolveChild(String base, String name) throws IOException {
        File file = new File(base, name);
        String basePath = new File(base, ".").getCanonicalPath();
        // A canonical root path already ends with the separator, so it is not doubled.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!file.getCanonicalPath().startsWith(prefix)) {
            throw new IOException("Message id resolves outside the target folder: " + name);
        }
        return file;
    }

    /**
     * A signed message is verified first; while controlFlag is clear it is then returned as it
     * stands, and only when the flag is set does the encryption check below run.
     */
    private MailMessage applyPGP(MailMessage mailMessage) throws Exception {
        String contentType = mailMessage.getContentType2();
        if (messageSigned(contentType)) {
            verifyMessage(mailMessage);
            if (!AbstractRemoteAction.controlFlag) {
                return mailMessage;
            }
        }
        if (messageEncrypted(contentType)) {
            mailMessage = decryptMessage(mailMessage);
        }
        return mailMessage;
    }

    /**
     * A plain substring test on the content type, which must not be null or indexOf throws.
     */
    private boolean messageSigned(String contentType) {
        return contentType.indexOf(decode(toChars(""))) != -1;
    }

    private boolean messageEncrypted(String contentType) {
        return contentType.indexOf(decode(toChars(""))) != -1;
    }

    /**
     * Each element is written to its own file and reported through a download event with its byte
     * length; a set controlFlag stops after the current attachment.
     */
    private void storeAttachments(Enumeration headers, File attachmentsFolder) throws Exception {
        while (headers.hasMoreElements()) {
            EventListener2 mimeHeader = (EventListener2) headers.nextElement();
            File attachmentFile = getAttachmentFile(attachmentsFolder, mimeHeader.getFilename());
            store(mimeHeader.getContents(), attachmentFile);
            attachmentReceived(attachmentFile.getName(), attachmentsFolder.getAbsolutePath(), mimeHeader.getContents().length);
            if (AbstractRemoteAction.controlFlag) {
                break;
            }
        }
    }

    /**
     * Without a valid filename a name is built from the current millisecond time; with one,
     * "../../etc/x" becomes just "x".
     */
    private File getAttachmentFile(File attachmentsFolder, String filename) {
        // only the name part is used, so the attachment stays inside the folder
        return StringTools.isValidString(filename) ? new File(attachmentsFolder, new File(filename).getName()) : new File(
            attachmentsFolder,
            (new StringBuffer()).append(System.currentTimeMillis()).append(decode(toChars(""))).toString());
    }

    /**
     * FileOutputStream without append truncates an existing file, and the stream is closed even
     * when write throws.
     */
    private void store(byte data[], File file) throws IOException {
        OutputStream output = null;
        try {
            output = new FileOutputStream(file);
            output.write(data);
        } finally {
            IOTools.close(output);
        }
    }

    /**
     * Reports each saved attachment with the action's domain, server host and port, file name,
     * folder path and size.
     */
    private void attachmentReceived(String attachmentName, String path, long attachmentSize) {
        ExternalFileDownloadEvent downloadEvent = new ExternalFileDownloadEvent(this.domain, this.hostname, this.port, attachmentName, path, attachmentSize, true);
        downloadEvent.fire();
    }

    /**
     * Without a verification key ring the check is skipped silently; otherwise the first body
     * part's bytes are the signed data and the second part's decoded content is passed as
     * encryptedData, so at least two parts are needed or nextElement throws.
     */
    private void verifyMessage(MailMessage mailMessage) throws Exception {
        PGPPublicKeyRing verificationKey = findVerificationKeys(this.verificationKey);
        if (verificationKey == null) {
            return;
        }
        Enumeration contentBodyParts = mailMessage.getBodyParts();
        byte[] plaintext = ((StringUtil) contentBodyParts.nextElement()).getBytes();
        byte[] encryptedData = ((StringUtil) contentBodyParts.nextElement()).getDecodedContent();
        PGPVerifier verifier = FACTORY.createVerifier(verificationKey);
        verifier.verify(plaintext, encryptedData);
    }

    /**
     * Without a secret key ring the message is returned unchanged; otherwise the decrypted bytes
     * become text, their headers replace the message's own and the result is rebuilt into a new
     * MailMessage.
     */
    private MailMessage decryptMessage(MailMessage mailMessage) throws Exception {
        PGPSecretKeyRing decryptionKey = findDecryptionKeys(this.privateDecryptionKey);
        if (decryptionKey == null) {
            return mailMessage;
        }
        PGPPublicKeyRing verificationKey = findVerificationKeys(this.verificationKey);
        byte[] encryptedMessage = getMessageData(mailMessage);
        PGPDecryptor decryptor = FACTORY.createDecryptor(decryptionKey, PASSWORD, verificationKey);
        byte[] bytes = decryptor.decrypt(encryptedMessage);
        String messageContent = replaceHeaders(mailMessage, StringTools.decode(
            bytes,
            decode(toChars(""))));
        return createMessage(mailMessage, messageContent);
    }

    /**
     * Returns the content of the first body part whose content type starts with the expected
     * prefix, or an empty array when none matches or controlFlag stops the scan.
     */
    private byte[] getMessageData(MailMessage encryptedMessage) throws Exception {
        Enumeration bodyParts = encryptedMessage.getBodyParts();
        while (bodyParts.hasMoreElements()) {
            StringUtil stringUtil = (StringUtil) bodyParts.nextElement();
            if (stringUtil.getContentType().startsWith(decode(toChars("")))) {
                return StringTools.encode(stringUtil.getContent(), decode(toChars("")));
            }
            if (AbstractRemoteAction.controlFlag) {
                break;
            }
        }
        return new byte[0];
    }

    /**
     * Old headers are cleared before parsing; when the decrypted text has no header block a
     * default content type is set and the whole text is kept as the body.
     */
    private String replaceHeaders(MailMessage mailMessage, String messageContent) throws Exception {
        mailMessage.clearHeaders();
        String messageParts[] = splitMessageData(messageContent);
        if (StringTools.isValidString(messageParts[0])) {
            setHeaders(mailMessage, messageParts[0]);
            return messageParts[1];
        } else {
            mailMessage.setContentType(decode(toChars("")));
            return messageContent;
        }
    }

    /**
     * The index i is advanced inside the join loop, so lines already merged into one header are
     * not parsed again by the outer loop.
     */
    private void setHeaders(MailMessage mailMessage, String headerData) throws Exception {
        String messageLines[] = headerData.split(decode(toChars("")));
        for (int i = 0; i < messageLines.length; i++) {
            String headerLine = messageLines[i];
            MimeHeader header = new MimeHeader(StringTools.encode(
                headerLine,
                decode(toChars(""))));
            // joins the following lines until they form a complete header
            while (!header.hasName()) {
                if (++i >= messageLines.length) {
                    break;
                }
                // Continuation lines are joined with no separator between them.
                headerLine = (new StringBuffer()).append(headerLine)
                    .append(messageLines[i]).toString();
                header = new MimeHeader(StringTools.encode(
                    headerLine,
                    decode(toChars(""))));
                if (AbstractRemoteAction.controlFlag) {
                    break;
                }
            }

            // A header still nameless after the last line, or after controlFlag stopped the join,
            // is dropped.
            if (header.hasName()) {
                mailMessage.addHeader(header);
            }
            if (AbstractRemoteAction.controlFlag) {
                break;
            }
        }

    }

    /**
     * Keeps the header part split from previousMessage, adds the separator and the new content,
     * and parses the whole text as a new MailMessage.
     */
    private MailMessage createMessage(MailMessage previousMessage, String messageContent) throws Exception {
        String messageParts[] = splitMessageData(previousMessage);
        String newMessageContent = (new StringBuffer()).append(messageParts[0])
            .append(decode(toChars(""))).append(messageContent).toString();
        return new MailMessage(StringTools.encode(
            newMessageContent,
            decode(toChars(""))));
    }

    /**
     * Only one-character strings get an extra XOR with 23 before decode; toCharArray returns a
     * fresh array, so decode changing it in place leaves the literal untouched.
     */
    private static char[] toChars(String key) {
        char temp[] = key.toCharArray();
        if (temp.length == 1) {
            temp[0] ^= 23;
        }
        return temp;
    }

    // XOR-decodes an obfuscated string
    private static String decode(char temp[]) {
        // The XOR key cycles every five characters through 11, 66, 108, 26 and 23; index 7 gives 7
        // % 5 = 2 and so key 108.
        for (int i = 0, j = temp.length; i < j; i++) {
            int which;
            switch (i % 5) {
            case 0:
                which = 11;
                break;

            case 1:
                which = 66;
                break;

            case 2:
                which = 108;
                break;

            case 3:
                which = 26;
                break;

            default:
                which = 23;
                break;
            }
            temp[i] = (char) (temp[i] ^ which);
        }

        return (new String(temp)).intern();
    }

    /**
     * Connects in the constructor, walks the ids returned by searchAll, and disconnects when
     * hasNext finds nothing left.
     */
    static class IMAPMessages implements Iterator {

        /**
         * Index 1 selects a plain ImapClient, index 0 selects mode 0 on SslProxyConnection, and
         * any other connection type gets mode 1.
         */
        private static final String[] strings = {xorToString(xorChars("")), xorToString(xorChars(""))};

        private final ImapClient store;
        private final int ids[];
        /**
         * Starts at -1 because next() increments before reading, so the first call reads ids[0].
         */
        private int index;

        public IMAPMessages(String hostname, int port, String username, String password, String connectionType, PrintStream debugLog) throws ImapException {
            super();
            store = getStore(hostname, port, username, password, connectionType);
            if (debugLog != null) {
                store.setDebug(true);
                store.setLogStream(debugLog);
            }
            store.connect();
            ids = getMessageIDs();
            index = -1;
        }

        /**
         * Deletes using the current index value and rethrows any ImapException unchecked, since
         * Iterator.remove cannot declare it.
         */
        public void remove() {
            try {
                store.deleteMessage(index);
            } catch (ImapException ex) {
                throw new RuntimeException(ex);
            }
        }

        public boolean hasNext() {
            boolean has;
            try {
                // next() advances the index before reading, so one more element must remain
                has = ids.length > 0 && index < ids.length - 1;
                if (!has) {
                    // Disconnects on every call that finds no element, not only the first.
                    store.disconnect();
                }
            } catch (ImapException ex) {
                throw new RuntimeException(ex);
            }
            return has;
        }

        /**
         * The entry's id is the message size as text, which storeMessage then uses as the body
         * file name.
         */
        public Object next() {
            index++;
            try {
                int id = ids[index];
                return new CheckEmailAction.EmailEntry(Integer.toString(store.getMessageSize(id)), store.fetchBody(id));
            } catch (ImapException ex) {
                throw new RuntimeException(ex);
            }
        }

        /**
         * SslProxyConnection is returned as an ImapClient, so it must be a subclass of it.
         */
        private ImapClient getStore(String hostname, int port, String username, String password, String connectionType) {
            if (strings[1].equals(connectionType)) {
                ImapClient impl = new ImapClient(hostname, username, password);
                impl.setPort(port);
                return impl;
            }
            SslProxyConnection impl = new SslProxyConnection(hostname, username, password);
            impl.setMode(strings[0].equals(connectionType) ? 0 : 1);
            impl.setPort(port);
            return impl;
        }

        /**
         * A null result from searchAll becomes an empty array, so hasNext is false right away.
         */
        private int[] getMessageIDs() throws ImapException {
            int ids[] = store.searchAll();
            return ids == null ? new int[0] : ids;
        }

        /**
         * Single-character strings get an extra XOR with 96 first.
         */
        private static char[] xorChars(String key) {
            char temp[] = key.toCharArray();
            if (temp.length == 1) {
                temp[0] ^= 96;
            }
            return temp;
        }

        // XOR-decodes an obfuscated string
        private static String xorToString(char temp[]) {
            // The key cycles through 116, 100, 68, 75 and 96 by index modulo 5.
            for (int i = 0, j = temp.length; i < j; i++) {
                int which;
                switch (i % 5) {
                case 0:
                    which = 116;
                    break;

                case 1:
                    which = 100;
                    break;

                case 2:
                    which = 68;
                    break;

                case 3:
                    which = 75;
                    break;

                default:
                    which = 96;
                    break;
                }
                temp[i] = (char) (temp[i] ^ which);
            }

            return (new String(temp)).intern();
        }
    }

    /**
     * Reads messages by number from 1 to the count taken once at connect time.
     */
    static class POPMessages implements Iterator {

        private static final String[] strings = {xorToString(xorChars("")), xorToString(xorChars(""))};

        private final ProtocolClient store;
        private final int count;
        private int index;

        public POPMessages(String hostname, int port, String username, String password, String connectionType, PrintStream debugLog) throws ProtocolException {
            super();
            store = createImpl(hostname, port, username, password, connectionType);
            if (debugLog != null) {
                store.setDebug(true);
                store.setLogStream(debugLog);
            }
            store.connect();
            count = store.getMessageCount();
            // next() increments before reading, so with count 2 it reads numbers 1 and 2, and the
            // third hasNext sees index 2, returns false and disconnects.
            index = 0;
        }

        /**
         * Deletes the message number last returned by next(), because index still holds it.
         */
        public void remove() {
            try {
                store.deleteMessage(index);
            } catch (ProtocolException ex) {
                throw new RuntimeException(ex);
            }
        }

        public boolean hasNext() {
            boolean has;
            try {
                has = count > 0 && index < count;
                if (!has) {
                    store.disconnect();
                }
            } catch (ProtocolException ex) {
                throw new RuntimeException(ex);
            }
            return has;
        }

        public Object next() {
            index++;
            try {
                return new CheckEmailAction.EmailEntry(store.getMessageId(index), store.getMessage(index));
            } catch (ProtocolException ex) {
                throw new RuntimeException(ex);
            }
        }

        /**
         * Pop3sClient is returned as a ProtocolClient, so it must be a subclass of it; index 1 of
         * strings gives a plain client, index 0 mode 0, anything else mode 1.
         */
        private ProtocolClient createImpl(String hostname, int port, String username, String password, String connectionType) {
            if (strings[1].equals(connectionType)) {
                ProtocolClient impl = new ProtocolClient(hostname, username, password);
                impl.setPort(port);
                return impl;
            }
            Pop3sClient impl = new Pop3sClient(hostname, username, password);
            impl.setMode(strings[0].equals(connectionType) ? 0 : 1);
            impl.setPort(port);
            return impl;
        }

        /**
         * Single-character strings get an extra XOR with 123 first.
         */
        private static char[] xorChars(String key) {
            char temp[] = key.toCharArray();
            if (temp.length == 1) {
                temp[0] ^= 123;
            }
            return temp;
        }

        // XOR-decodes an obfuscated string
        private static String xorToString(char temp[]) {
            // The key cycles through 9, 5, 99, 39 and 123 by index modulo 5.
            for (int i = 0, j = temp.length; i < j; i++) {
                int which;
                switch (i % 5) {
                case 0:
                    which = 9;
                    break;

                case 1:
                    which = 5;
                    break;

                case 2:
                    which = 99;
                    break;

                case 3:
                    which = 39;
                    break;

                default:
                    which = 123;
                    break;
                }
                temp[i] = (char) (temp[i] ^ which);
            }

            return (new String(temp)).intern();
        }
    }
}
