/*
 * Handles two web requests: composing and sending an email that carries download links for chosen
 * files, and serving a file when such a link is followed. Sending validates the addresses and
 * subject, then expands directories recursively into one descriptor per file, each with a random
 * hex id, an expiration date and the sender's credentials. It mails a body built from those
 * descriptors, fires a sent event per file and only then saves the descriptors to the repository.
 * Downloading looks a descriptor up by id, loads its owner's account into the session, checks
 * permission and streams the file. handle(RequestEvent) has to run first so the session routes
 * both message types to this instance.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.HeaderValue;
import com.elrorio.inet.mft.AdHocEmailEvent;
import com.elrorio.inet.mft.SettingsWriter;
import com.elrorio.inet.mft.common.PropertyRequest;
import com.elrorio.inet.mft.transport.events.EmailFileRetrievedEvent;
import com.elrorio.inet.mft.transport.events.EmailFileSentEvent;
import com.elrorio.inet.mft.transport.web.common.DownloadListener;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.TransferStrategy;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DownloadPermissionCheck;
import com.elrorio.inet.vfs.LocalFileNode;
import com.elrorio.inet.vfs.FileSystemException;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.inet.vfs.FileSystemSession;

import com.elrorio.inet.CompressedStreamTransfer;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.datastore.AccountGetRequest;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFileDescriptor;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFileRepository;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFormat;
import com.elrorio.inet.mft.transport.web.storage.http.messages.EmailFileDownloadMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.EmailFileMsg;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * One instance serves both message types and holds the shared repository, so descriptors saved
 * while sending are the ones later found by id on download.
 */
public class EmailFileMessageHandler extends AbstractMessageHandler implements EmailFileMsg.Handler, EmailFileDownloadMsg.Handler {

    private static final String PARAM_SEND;
    private static final String HEADER_CONTENT_DISPOSITION;
    private static final String CT_APPLICATION_OCTET_STREAM;
    private static final String ERROR_INVALID_TO_ADDRESS;
    private static final String DEFAULT_PREBODY;
    private static final String USERNAME_PATTERN;
    private static final String ERROR_EMPTY_FILENAME;
    private static final String ERROR_INVALID_FROM_ADDRESS;
    private static final String ERROR_INVALID_SUBJECT;
    private static final String DEFAULT_SUBJECT;
    private static final String ERROR_SEND_MSG;
    /**
     * Used when the requested number of days to keep links does not parse as an integer.
     */
    private static final int DEFAULT_EXPIRES_DAYS = 5;
    /**
     * Number of random bytes behind each descriptor id; the id is their hex form.
     */
    private static final int DESCRIPTOR_ID_BYTES = 32;
    /**
     * Shared by every request; each id draws fresh bytes from it.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private final EventContext eventContext;
    /**
     * Built once from the DataFile given to the constructor; sendEmail adds to it and the download
     * handler reads from it.
     */
    private final EmailFileRepository repository;

    /**
     * Cached on first use by the ternaries in handle(RequestEvent); while null, each of those
     * expressions resolves the class again through classForName.
     */
    static Class emailFileMsgClass;
    static Class emailFileDownloadMsgClass;

    /**
     * Indexed constants used for view names, log messages, property keys and session option names;
     * index 0 is the session option that holds the Account.
     */
    private static final String[] STRINGS;

    // encoded string table
    static {
        // Holds 26 entries; indices 0 through 25 are all filled below before the array is
        // published.
        String[] strings = new String[26];
        PARAM_SEND = decode(toKeyedChars(""));
        HEADER_CONTENT_DISPOSITION = decode(toKeyedChars(""));
        CT_APPLICATION_OCTET_STREAM = decode(toKeyedChars(""));
        ERROR_INVALID_TO_ADDRESS = decode(toKeyedChars(""));
        DEFAULT_PREBODY = decode(toKeyedChars(""));
        USERNAME_PATTERN = decode(toKeyedChars(""));
        ERROR_EMPTY_FILENAME = decode(toKeyedChars(""));
        ERROR_INVALID_FROM_ADDRESS = decode(toKeyedChars(""));
        ERROR_INVALID_SUBJECT = decode(toKeyedChars(""));
        DEFAULT_SUBJECT = decode(toKeyedChars(""));
        ERROR_SEND_MSG = decode(toKeyedChars(""));
        strings[0] = decode(toKeyedChars(""));
        strings[1] = decode(toKeyedChars(""));
        strings[2] = decode(toKeyedChars(""));
        strings[3] = decode(toKeyedChars(""));
        strings[4] = decode(toKeyedChars(""));
        strings[5] = decode(toKeyedChars(""));
        strings[6] = decode(toKeyedChars(""));
        strings[7] = decode(toKeyedChars(""));
        strings[8] = decode(toKeyedChars(""));
        strings[9] = decode(toKeyedChars(""));
        strings[10] = decode(toKeyedChars(""));
        strings[11] = decode(toKeyedChars(""));
        strings[12] = decode(toKeyedChars(""));
        strings[13] = decode(toKeyedChars(""));
        strings[14] = decode(toKeyedChars(""));
        strings[15] = decode(toKeyedChars(""));
        strings[16] = decode(toKeyedChars(""));
        strings[17] = decode(toKeyedChars(""));
        strings[18] = decode(toKeyedChars(""));
        strings[19] = decode(toKeyedChars(""));
        strings[20] = decode(toKeyedChars(""));
        strings[21] = decode(toKeyedChars(""));
        strings[22] = decode(toKeyedChars(""));
        strings[23] = decode(toKeyedChars(""));
        strings[24] = decode(toKeyedChars(""));
        strings[25] = decode(toKeyedChars(""));
        // Assigned only after every slot is set, so no reader sees a partly filled table.
        STRINGS = strings;
    }

    /**
     * A null eventContext fails the assertion. Building the repository from the DataFile can throw
     * IOException, and construction then fails.
     */
    public EmailFileMessageHandler(EventContext eventContext, DataFile emailFiles) throws IOException {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        repository = new EmailFileRepository(emailFiles);
    }

    /**
     * Registers this instance on the session for both message classes and stores the send-message
     * class under the PARAM_SEND option. Each ternary resolves its class only while the cached
     * field is still null.
     */
    public void handle(RequestEvent event) {
        Session session = event.getSession();
        session.setOption(PARAM_SEND, emailFileMsgClass == null
                ? (emailFileMsgClass = classForName(STRINGS[22]))
                : emailFileMsgClass);
        session.bind(emailFileMsgClass == null
                ? (emailFileMsgClass = classForName(STRINGS[22]))
                : emailFileMsgClass, this);
        session.bind(emailFileDownloadMsgClass == null
                ? (emailFileDownloadMsgClass = classForName(STRINGS[21]))
                : emailFileDownloadMsgClass, this);
    }

    /**
     * Handles compose and send in one method. A request that is not a POST carrying PARAM_SEND
     * only renders the form view with prefilled values. Otherwise the paths, addresses and subject
     * are validated in that order, and the first failure sets the error key and skips sending.
     */
    public void handle(EmailFileMsg msg) {
        if (!isSendEmail(msg.getRequestContext())) {
            View view = createView(STRINGS[16], msg);
            view.render(msg.getRequest(), msg.getResponse());
            msg.setHandled();
            return;
        }

        String[] paths = msg.getPaths();

        String from = getFromAddress(msg);
        String to = msg.getToAddress();
        String subj = getSubject(msg);

        ResponseResult result = msg.getResult();
        // Only a null array is caught here; an empty array passes, reaches sendEmail and yields
        // zero descriptors.
        if (paths == null) {
            result.setErrorKey(ERROR_EMPTY_FILENAME);

            // This error view gets only the result, not the prefilled form values that createView
            // adds.
            View view = new JstlView(STRINGS[14]).addObject(result);
            view.render(msg.getRequest(), msg.getResponse());
            msg.setHandled();
            return;
        }

        // The checks form an else-if chain, so only the first invalid field is reported.
        if (!isValidEmail(to)) {
            result.setErrorKey(ERROR_INVALID_TO_ADDRESS);
        } else if (!isValidEmail(from)) {
            result.setErrorKey(ERROR_INVALID_FROM_ADDRESS);
        } else if (!StringTools.isValidString(subj)) {
            result.setErrorKey(ERROR_INVALID_SUBJECT);
        } else {
            sendEmail(msg, from, to, subj, paths);
        }

        // The result fails either through a validation error above or through the catch in
        // sendEmail; on failure the form is shown again with the entered values.
        if (result.isSuccess()) {
            View view = new JstlView(STRINGS[13]);
            view.render(msg.getRequest(), msg.getResponse());

        } else {
            createView(STRINGS[15], msg).render(msg.getRequest(), msg.getResponse());
        }

        msg.setHandled();
    }

    /**
     * Serves a link from an email. A blank id gets a 404 with no lookup.
     */
    public void handle(EmailFileDownloadMsg msg) {
        Session session = msg.getSession();
        HttpServletRequest request = msg.getRequest();

        String id = msg.getId();
        if (!StringTools.isValidString(id)) {
            msg.getResponse().setStatus(404);
            msg.setHandled();
            return;
        }

        EmailFileDescriptor ef = repository.get(id);
        // Missing, expired, and scheme-mismatched descriptors all render the same view. The scheme
        // check means a link created over one scheme, such as https, is refused over another.
        if (ef == null || ef.isExpired() || !request.getScheme().equals(ef.getScheme())) {
            new JstlView(STRINGS[1]).render(request, msg.getResponse());
            msg.setHandled();
            return;
        }

        // The account comes from the login stored in the descriptor, not from whoever is in the
        // session. Placing it under the session option lets later code that reads that option see
        // the link owner's account.
        Account account = new AccountGetRequest(msg.getDomain(), ef.getLogin()).fire().getAccount();

        session.setOption(STRINGS[0], account);

        download(session, msg.getResponse(), ef);

        msg.setHandled();
    }

    /**
     * Fallback chain: the address typed in the message, then the session account's email, then the
     * default address from the settings.
     */
    private String getFromAddress(EmailFileMsg msg) {
        String fromAddress = msg.getFromAddress();
        if (StringTools.isValidString(fromAddress)) {
            return fromAddress;
        }

        Session session = msg.getSession();
        // Expects an Account stored under this option; the cast and the getEmailAddress call
        // assume one is present.
        Account account = (Account) session.getOption(STRINGS[0]);
        fromAddress = account.getEmailAddress();
        if (StringTools.isValidString(fromAddress)) {
            return fromAddress;
        }

        return new SettingsWriter(eventContext).read().getDefaultEmailAddress();
    }

    /**
     * An empty or missing subject is replaced by a property lookup keyed by DEFAULT_SUBJECT.
     */
    private String getSubject(EmailFileMsg msg) {
        return StringTools.isValidString(msg.getSubject())
                ? msg.getSubject()
                : new PropertyRequest(eventContext, STRINGS[23]).send().getProperty(DEFAULT_SUBJECT);
    }

    /**
     * Both conditions are needed: a GET that carries the parameter still only shows the form.
     */
    private boolean isSendEmail(RequestContext context) {
        return context.isPostMethod() && context.getParameter(PARAM_SEND) != null;
    }

    private boolean isValidEmail(String email) {
        // Null is rejected before HeaderValue parses the address.
        return email != null && new HeaderValue(email).isValid();
    }

    /**
     * Adds whole days to the current time. Adding to DAY_OF_MONTH rolls into later months: the
     * 28th of a 30-day month plus 5 days gives the 3rd of the next month.
     */
    private Date getExpirationDate(EmailFileMsg msg) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.DAY_OF_MONTH, getExpires(msg));

        return calendar.getTime();
    }

    /**
     * String.valueOf lets this parse whatever getExpires returns. Text such as abc fails to parse
     * and gives 5, while a negative number parses and gives a date that has already passed.
     */
    private int getExpires(EmailFileMsg msg) {
        try {
            return Integer.parseInt(String.valueOf(msg.getExpires()));
        } catch (NumberFormatException e) {
            return DEFAULT_EXPIRES_DAYS;
        }
    }

    /**
     * Steps run in a fixed order: descriptors (with permission checks) before the body that lists
     * them, the email before the events, and storage last. An exception at any step is logged and
     * becomes ERROR_SEND_MSG; steps after it do not run.
     */
    private void sendEmail(EmailFileMsg msg, String from, String to, String subj, String[] paths) {
        Session session = msg.getSession();
        ResponseResult result = msg.getResult();
        try {
            Date expirationDate = getExpirationDate(msg);

            FileSystemSession vfs = getVFS(session);
            EmailFileDescriptor[] descriptors = createDescriptors(session, msg.getRequest(), vfs, paths, expirationDate, to);
            String messageBody = createMessageBody(msg, descriptors);

            new AdHocEmailEvent(eventContext, from, to, subj, messageBody).send();

            fireFilesSentEvents(session, vfs, descriptors);

            storeDescriptors(descriptors);

        } catch (Exception ex) {
            logger.log(Level.WARNING, STRINGS[17], ex);
            result.setErrorKey(ERROR_SEND_MSG);
        }
    }

    /**
     * Permission is checked before anything is written. response.reset clears any buffered output
     * and headers before the download headers are set. Any exception is logged and the status is
     * set to 500.
     */
    private void download(Session session, HttpServletResponse response, EmailFileDescriptor ef) {
        try {
            FileEntry entry = ef.asFile(session);

            checkOperationPermission(session, entry);

            InputStream in = entry.getInputStream(0L);
            OutputStream out = response.getOutputStream();

            TransferStrategy strategy = new CompressedStreamTransfer();

            DownloadListener listener = new DownloadListener(session, getAccount(session), entry);
            response.reset();
            setHeaders(response, entry);
            // The listener counts the bytes and records any error, and the retrieved event reports
            // both.
            strategy.transfer(in, out, listener);

            // Flushed before the event fires, so the event follows the data actually handed to the
            // response.
            out.flush();

            fireFileRetrievedEvent(session, entry, listener, ef);

        } catch (Exception ex) {
            logger.log(Level.WARNING, STRINGS[3], ex);
            response.setStatus(500);
        }
    }

    /**
     * Each descriptor's path is resolved again to get the entry for its event. A
     * FileSystemException here propagates to sendEmail's catch after the email has already gone
     * out.
     */
    private void fireFilesSentEvents(Session session, FileSystemSession vfs, EmailFileDescriptor[] descriptors) throws FileSystemException {
        for (int i = 0; i < descriptors.length; i++) {
            EmailFileDescriptor ef = descriptors[i];

            FileEntry entry = vfs.resolve(ef.getPath());
            fireFileSentEvent(session, entry, ef);
        }
    }

    /**
     * Builds the event from the connection's endpoints and the descriptor's login and recipient.
     * Failures are only logged, so one bad event does not stop the loop in fireFilesSentEvents.
     */
    private void fireFileSentEvent(Session session, FileEntry entry, EmailFileDescriptor ef) {

        try {
            // The domain is taken from two levels of enclosing context and cast to MftDomain.
            MftDomain ccVfsDomain = (MftDomain) session.getEnclosedContext().getEnclosedContext();

            Connection connection = session.getConnection();
            new EmailFileSentEvent(
                    ccVfsDomain,
                    connection.getLocalAddress(),
                    connection.getLocalPort(),
                    connection.getRemoteAddress(),
                    connection.getRemotePort(),
                    ef.getLogin(),
                    entry.getName(),
                    getParent(entry),
                    getLocalPath(entry),
                    entry.getLength(),
                    ef.getRecipient()
            ).fire();
        } catch (Exception e) {
            logger.log(Level.WARNING, STRINGS[24], e);
        }
    }

    /**
     * Same shape as the sent event, but reports the bytes the listener counted and a success flag
     * that is true only when the listener recorded no error.
     */
    private void fireFileRetrievedEvent(Session session, FileEntry entry, DownloadListener listener, EmailFileDescriptor ef) {
        try {
            MftDomain ccVfsDomain = (MftDomain) session.getEnclosedContext().getEnclosedContext();
            Connection connection = session.getConnection();

            new EmailFileRetrievedEvent(
                    ccVfsDomain,
                    connection.getLocalAddress(),
                    connection.getLocalPort(),
                    connection.getRemoteAddress(),
                    connection.getRemotePort(),
                    ef.getLogin(),
                    entry.getName(),
                    getParent(entry),
                    getLocalPath(entry),
                    listener.getTotalBytes(),
                    ef.getRecipient(),
                    listener.getError() == null
            ).fire();
        } catch (Exception e) {
            logger.log(Level.WARNING, STRINGS[25], e);
        }
    }

    private String getParent(FileEntry entry) {
        // Normalizes the entry's own path and appends the path separator.
        return new StringBuffer().append(PathUtils.normalize(entry.getPath())).append(PathUtils.separator()).toString();
    }

    private String getLocalPath(FileEntry entry) {
        // Only LocalFileNode entries have an absolute local path; any other entry reports an empty
        // string.
        return isLocal(entry) ? ((LocalFileNode) entry).getAbsolutePath2() : "";
    }

    private boolean isLocal(FileEntry entry) {
        return entry instanceof LocalFileNode;
    }

    private void storeDescriptors(EmailFileDescriptor[] descriptors) throws IOException {

        // Descriptors are added in memory first; store then writes the whole repository, and an
        // IOException from it propagates.
        repository.addAll(descriptors);
        repository.store();
    }

    /**
     * Builds the form model. A null to-address or body becomes an empty string, the from-address
     * and subject go through their fallbacks, and the expiry is the parsed value or 5.
     */
    private View createView(String name, EmailFileMsg msg) {
        View view = new JstlView(name);
        view.addObject(msg.getResult());
        view.addObject(STRINGS[6], msg.getToAddress() != null ? msg.getToAddress() : "");
        view.addObject(STRINGS[9], getFromAddress(msg));
        view.addObject(STRINGS[12], getSubject(msg));
        view.addObject(STRINGS[8], msg.getBody() != null ? msg.getBody() : "");
        view.addObject(STRINGS[11], new Integer(getExpires(msg)));
        view.addObject(STRINGS[10], getPathesPreview(msg));
        view.addObject(STRINGS[7], msg.getPaths());

        return view;
    }

    /**
     * Any failure, including a null path array, yields an empty list, so the form still renders
     * without a preview.
     */
    private List getPathesPreview(EmailFileMsg msg) {
        try {
            Session session = msg.getSession();
            FileSystemSession vfs = getVFS(session);
            return getPathFiles(msg.getPaths(), vfs);

        } catch (Exception e) {
            logger.log(Level.WARNING, STRINGS[2], e);
            return Collections.EMPTY_LIST;
        }
    }

    /**
     * The host and port come from property lookups keyed by the request's server name and port,
     * and the port text must parse as an integer or a NumberFormatException reaches sendEmail's
     * catch. Every USERNAME_PATTERN match in the prebody is replaced with the sender's login.
     */
    private String createMessageBody(EmailFileMsg msg, EmailFileDescriptor[] descriptors) throws HandleException {
        HttpServletRequest request = msg.getRequest();

        Session session = msg.getSession();
        Account account = (Account) session.getOption(STRINGS[0]);

        String url = new PropertyRequest(eventContext, STRINGS[19]).send().getProperty(request.getServerName());

        int port = Integer.parseInt(new PropertyRequest(eventContext, STRINGS[18]).send().getProperty(Integer.toString(request.getServerPort())));

        // replaceAll treats the pattern as a regular expression and the login as a replacement
        // string.
        String prebody = new PropertyRequest(eventContext, STRINGS[20]).send().getProperty(DEFAULT_PREBODY).replaceAll(USERNAME_PATTERN, account.getLogin());

        EmailFormat emailFormat = new EmailFormat(url, port, msg.getRequestContext().getContextPath(), prebody);
        return emailFormat.format(msg.getBody(), descriptors, msg.getDomain());
    }

    private void checkOperationPermission(Session session, FileEntry entry) throws PermissionException {
        new DownloadPermissionCheck(session, getAccount(session), entry).check();
    }

    /**
     * Flattens directories recursively so that only file paths are returned. For /a holding b.txt
     * and a folder c with d.txt, the result is the paths of b.txt and c/d.txt; the directories
     * themselves are not listed.
     */
    private List getPathFiles(String[] paths, FileSystemSession vfs) throws Exception {
        List result = new ArrayList();
        for (int i = 0; i < paths.length; i++) {
            FileEntry entry = vfs.resolve(paths[i]);
            if (entry.isDirectory()) {
                String[] files = list(entry);
                result.addAll(getPathFiles(files, vfs));

            } else {
                result.add(entry.getPath());
            }
        }

        return result;
    }

    /**
     * Same recursion as getPathFiles, but builds one descriptor per file. Every descriptor shares
     * the same expiration date and recipient. A check that throws for any file aborts the whole
     * batch.
     */
    private EmailFileDescriptor[] createDescriptors(
            Session session,
            HttpServletRequest request,
            FileSystemSession vfs,
            String[] paths,
            Date expirationDate,
            String recipient)
            throws Exception {
        List result = new ArrayList();
        for (int i = 0; i < paths.length; i++) {

            FileEntry entry = vfs.resolve(paths[i]);
            if (entry.isDirectory()) {
                String[] files = list(entry);
                EmailFileDescriptor[] descriptors = createDescriptors(session, request, vfs, files, expirationDate, recipient);
                result.addAll(Arrays.asList(descriptors));

            } else {
                result.add(createDescriptor(session, request, entry, expirationDate, recipient));
            }
        }
        return (EmailFileDescriptor[]) result.toArray(new EmailFileDescriptor[result.size()]);
    }

    /**
     * Builds each child path from the directory's own path and the child's name, so the result can
     * be resolved again through the same file system session.
     */
    private String[] list(FileEntry directory) throws IOException {
        List result = new ArrayList();
        FileInfo[] files = directory.list();
        for (int i = 0; i < files.length; i++) {
            String path = PathUtils.resolve(directory.getPath(), files[i].getName());
            result.add(path);
        }

        return (String[]) result.toArray(new String[result.size()]);
    }

    /**
     * The permission and security checks run before an id is drawn. The token's username and
     * password are copied into the descriptor; the download handler later loads the account by
     * that login.
     */
    private EmailFileDescriptor createDescriptor(Session session, HttpServletRequest request, FileEntry entry, Date expirationDate, String recipient) throws PermissionException {
        checkOperationPermission(session, entry);
        checkSecurity(entry, request);

        AuthToken token = getAuthToken(request);
        // The id is random bytes alone, so two links to the same file get different ids.
        String id = createDescriptorId(token, entry);

        EmailFileDescriptor ef = new EmailFileDescriptor(id);
        ef.setLogin(token.getUsername());
        ef.setPassword(token.getPassword());
        ef.setPath(entry.getPath());
        ef.setSize(entry.getLength());
        ef.setExpirationDate(expirationDate);
        ef.setScheme(request.getScheme());
        ef.setRecipient(recipient);

        return ef;
    }

    private String createDescriptorId(AuthToken token, FileEntry entry) {
        byte[] data = new byte[DESCRIPTOR_ID_BYTES];
        RANDOM.nextBytes(data);

        return HexFormat.formatData(data);
    }

    /**
     * Marks the body as a binary download. The disposition value is STRINGS[5] followed by the
     * file name. The length is cast to int, which sets the Content-Length header.
     */
    private void setHeaders(HttpServletResponse response, FileEntry entry) throws UnsupportedEncodingException {
        response.setStatus(200);
        response.setContentType(CT_APPLICATION_OCTET_STREAM);
        response.setHeader(HEADER_CONTENT_DISPOSITION, new StringBuffer().append(STRINGS[5]).append(entry.getName()).append("")
            .toString());
        response.setContentLength((int) entry.getLength());
    }

    /**
     * Turns a missing class into an unchecked NoClassDefFoundError and keeps the
     * ClassNotFoundException as its cause.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // first decoding step: single-character values get an extra xor
    private static char[] toKeyedChars(String value) {
        char[] chars = value.toCharArray();
        // Only values of length one get this extra xor with 0x45; longer values pass through
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x45;
        }
        return chars;
    }

    // second decoding step: xor with a five-character repeating key
    private static String decode(char[] chars) {
        // The key depends only on the position modulo 5; for example, index 7 gives 7 % 5 = 2 and
        // so uses key 100. The array is changed in place.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the canonical instance, so equal decoded strings share one object.
        return new String(chars).intern();
    }
}
