/*
 * Shares files by email. A user picks files or folders, and the handler either mails each
 * recipient a message with links or returns a generated message body as plain text. Each file
 * behind a link gets a descriptor with a random id, the owner's credentials, an expiry date and
 * the request scheme, and the descriptor is persisted in an EmailFileRepository. A later download
 * request looks the id up, checks expiry and scheme, restores the owner's account on the session
 * and streams the file. Sent and retrieved events are fired for auditing along the way. The
 * repository is the only state shared across requests.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.Hasher;
import com.elrorio.inet.EmailAddressValidator;
import com.elrorio.inet.MessageEvent;
import com.elrorio.inet.mft.DefaultAddressLookup;
import com.elrorio.inet.mft.EmailSender;
import com.elrorio.inet.mft.common.ConfigParameter;
import com.elrorio.inet.mft.datastore.AccountLookup;
import com.elrorio.inet.mft.transport.events.EmailFileRetrievedEvent;
import com.elrorio.inet.mft.transport.events.EmailFileSentEvent;
import com.elrorio.inet.mft.transport.web.common.DownloadListener;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.transfer.StreamCopier;
import com.elrorio.inet.vfs.AccessChecker;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VfsFactory;
import com.elrorio.inet.vfs.VfsSession;
import com.elrorio.inet.vfs.FileEntry;

import com.elrorio.inet.BufferedStreamTransfer;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.PlainTextView;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFileDescriptor;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFileRepository;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFormat;
import com.elrorio.inet.mft.transport.web.storage.http.messages.EmailFileDownloadMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.EmailFileGenerateMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.EmailFileMsg;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.FileSystemException;
import com.elrorio.inet.vfs.LocalVirtualFile;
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

public class EmailFileMessageHandler
        extends AbstractMessageHandler
        implements EmailFileMsg.Handler, EmailFileDownloadMsg.Handler, EmailFileGenerateMsg.Handler {

	//~ Static fields/initializers -------------------------------------------------------------------------------------

	private static final String DEFAULT_PREBODY = decode(toChars(""));
	private static final String DEFAULT_SUBJECT = decode(toChars(""));
	private static final String USERNAME_PATTERN = decode(toChars(""));
	private static final String HEADER_CONTENT_DISPOSITION = decode(toChars(""));
	private static final String ERROR_GENERATE_MSG = decode(toChars(""));
	private static final String ERROR_EMPTY_FILENAME = decode(toChars(""));
	private static final String PARAM_SEND = decode(toChars(""));
	private static final String ERROR_SEND_MSG = decode(toChars(""));
	private static final String CT_APPLICATION_OCTET_STREAM = decode(toChars(""));
	private static final String ERROR_INVALID_TO_ADDRESS = decode(toChars(""));
	private static final String ERROR_INVALID_RECIPIENT_ADDRESS = decode(toChars(""));
	private static final String ERROR_INVALID_FROM_ADDRESS = decode(toChars(""));
	private static final String ERROR_ADHOC_TRANSFER_DISABLED = decode(toChars(""));
	private static final String ERROR_INVALID_SUBJECT = decode(toChars(""));

	/**
	 * Looked up by index below as view paths, session option keys, configuration keys, a charset
	 * name and log messages; each index is fixed, so reordering entries changes behaviour across
	 * the whole class.
	 */
	private static final String[] strings = new String[] {decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars(""))};

	// source of unpredictable data for download ids
	private static final SecureRandom RANDOM = new SecureRandom();

	//~ Instance fields ------------------------------------------------------------------------------------------------

	private final EventContext eventContext;
	/**
	 * Built once from the DataFile and shared by all requests on this handler, so descriptors
	 * stored by a send request are visible to later download requests for the same id.
	 */
	private final EmailFileRepository repository;

	//~ Constructors ---------------------------------------------------------------------------------------------------

	public EmailFileMessageHandler(EventContext eventContext, DataFile dataFile) throws IOException {
		Assert.notNull(eventContext);

		this.eventContext = eventContext;
		// Any IOException from loading the repository propagates out of this constructor, so the
		// handler is never built half-initialised.
		this.repository = new EmailFileRepository(dataFile);
	}

	//~ Methods --------------------------------------------------------------------------------------------------------

	public void handle(MessageEvent e) {
		// Registers this one instance for all three message types on the session, alongside the
		// PARAM_SEND and strings[12] options tied to the send and generate message classes; after
		// this the session routes each message to the matching handle overload.
		Session session = e.getSession();
		session.setOption(PARAM_SEND, EmailFileMsg.class);
		session.bind(EmailFileMsg.class, this);
		session.setOption(strings[12], EmailFileGenerateMsg.class);
		session.bind(EmailFileGenerateMsg.class, this);
		session.bind(EmailFileDownloadMsg.class, this);
	}

	/**
	 * Handles the send form in three outcomes: show the form, report an error, or send. A request
	 * that is not a POST carrying PARAM_SEND only renders the form prefilled through createView.
	 * Recipient, sender and subject are checked in that order, and only the first failure is
	 * reported. When all pass, each recipient gets a separate mail with its own descriptors.
	 */
	public void handle(EmailFileMsg msg) {
		if (!isSendEmail(msg.getRequestContext()))
		{
			createView(EmailFileMessageHandler.strings[17], msg).render(msg.getRequest(), msg.getResponse());
			msg.setHandled();

			return;
		}

		String[] pathes = msg.getPathes();
		String fromAddress = getFromAddress(msg);
		String[] toAddresses = msg.getToAddresses();
		String subject = getSubject(msg);
		ResponseResult result = msg.getResult();

		// A null selection ends here with the error page, before any address validation, because
		// createDescriptors and getPathesPreview iterate the array.
		if (pathes == null)
		{
			result.setErrorKey(ERROR_EMPTY_FILENAME);
			new JstlView(EmailFileMessageHandler.strings[15]).addObject(result)
				.render(msg.getRequest(), msg.getResponse());
			msg.setHandled();

			return;
		}

		if (!isValidEmails(toAddresses))
		{
			result.setErrorKey(ERROR_INVALID_TO_ADDRESS);
		} else if (!isValidEmail(fromAddress)) {
			result.setErrorKey(ERROR_INVALID_FROM_ADDRESS);
		} else if (!StringTools.isValidString(subject)) {
			result.setErrorKey(ERROR_INVALID_SUBJECT);
		} else {
			// sendEmail catches its own failures, so one failed recipient sets the error key but
			// the loop still sends to the remaining addresses; result.isSuccess() below then
			// reports failure for the whole request.
			for (int i = 0; i < toAddresses.length; i++)
			{
				sendEmail(msg, fromAddress, toAddresses[i], subject);
			}
		}

		if (result.isSuccess())
		{
			new JstlView(EmailFileMessageHandler.strings[18]).render(msg.getRequest(), msg.getResponse());
		} else {
			// On failure the form is shown again with the user's entries and the error key, so
			// nothing typed is lost.
			createView(EmailFileMessageHandler.strings[16], msg).render(msg.getRequest(), msg.getResponse());
		}

		msg.setHandled();
	}

	/**
	 * Returns a mail body for the client to send itself, without sending anything here. Checks run
	 * in order: empty selection, invalid recipient, then the ad hoc transfer policy. On any error,
	 * the localized message for the error key and its params is written as plain text instead of a
	 * body.
	 */
	public void handle(EmailFileGenerateMsg msg) {
		String body = null;
		ResponseResult result = msg.getResult();
		String[] pathes = msg.getPathes();
		String recipient = msg.getRecipient();

		if (pathes == null || pathes.length == 0)
		{
			result.setErrorKey(ERROR_EMPTY_FILENAME);
		} else if (!isValidEmail(recipient)) {
			result.setErrorKey(ERROR_INVALID_RECIPIENT_ADDRESS);
		} else if (isEmailFileDenied(msg.getSession())) {
			result.setErrorKey(ERROR_ADHOC_TRANSFER_DISABLED);
		}

		// generateEmail may itself set an error key, in which case it returns null and that null
		// is what gets rendered.
		body = result.isSuccess() ? generateEmail(msg)
									: msg.getRequestContext().getMessage(result.getKey(),
				result.getParams());

		new PlainTextView(body).render(msg.getRequest(), msg.getResponse());
		msg.setHandled();
	}

	/**
	 * Serves a download link and needs no logged-in user, because the account comes from the
	 * stored descriptor.
	 */
	public void handle(EmailFileDownloadMsg msg) {
		Session session = msg.getSession();
		HttpServletRequest request = msg.getRequest();
		String id = msg.getId();

		// A null or invalid id answers 404 without touching the repository.
		if (!StringTools.isValidString(id))
		{
			msg.getResponse()
				.setStatus(HttpServletResponse
					.SC_NOT_FOUND);
			msg.setHandled();

			return;
		}

		EmailFileDescriptor descriptor = repository.get(id);

		// A missing or expired descriptor gets the same page as a scheme mismatch, so a link
		// created over https does not work over http, and the reverse.
		if ((descriptor == null) || descriptor.isExpired()
				|| !request.getScheme().equals(descriptor.getScheme()))
		{
			new JstlView(EmailFileMessageHandler.strings[20]).render(request, msg.getResponse());
			msg.setHandled();

			return;
		}

		String login = descriptor.getLogin();
		Account account = new AccountLookup(msg.getDomain(), login).execute().getAccount();
		// The owner's account is put on the session under the same option key getFromAddress and
		// createMessageBody read, so the permission check and download listener in download act as
		// that owner.
		session.setOption(EmailFileMessageHandler.strings[13], account);
		download(session, msg.getResponse(), descriptor);
		msg.setHandled();
	}

	/**
	 * Sender fallback chain: the address typed into the form, then the logged-in account's email,
	 * then the domain default from DefaultAddressLookup. Example: a blank form field and an
	 * account with no email give the domain default.
	 */
	private String getFromAddress(EmailFileMsg msg) {
		String fromAddress = msg.getFromAddress();

		if (StringTools.isValidString(fromAddress))
		{
			return fromAddress;
		}

		Account account = (Account)msg.getSession().getOption(EmailFileMessageHandler.strings[13]);
		String accountEmail = account.getEmailAddress();

		if (StringTools.isValidString(accountEmail))
		{
			return accountEmail;
		}

		return new DefaultAddressLookup(eventContext).lookup().getAddress();
	}

	/**
	 * The subject from the form wins; otherwise the configured value under strings[7] is used,
	 * with DEFAULT_SUBJECT when that parameter is unset.
	 */
	private String getSubject(EmailFileMsg msg) {
		return StringTools.isValidString(msg.getSubject()) ? msg
																	.getSubject()
				: new ConfigParameter(eventContext, EmailFileMessageHandler.strings[7])
						.load()
						.getValue(DEFAULT_SUBJECT);
	}

	private boolean isSendEmail(RequestContext context) {
		// Both conditions are needed, so a GET carrying the parameter only shows the form.
		return context.isPostMethod() && (context.getParameter(PARAM_SEND) != null);
	}

	/**
	 * An empty list is invalid, and one bad entry rejects the whole list.
	 */
	private boolean isValidEmails(String[] emails) {
		if (emails.length == 0)
		{
			return false;
		}

		for (int i = 0; i < emails.length; i++)
		{
			if (!isValidEmail(emails[i]))
			{
				return false;
			}
		}

		return true;
	}

	private boolean isValidEmail(String email) {
		return (email != null) && new EmailAddressValidator(email).isValid();
	}

	/**
	 * Counts calendar days from now, and Calendar rolls across month ends, so Jan 30 plus 5 gives
	 * Feb 4 at the same time of day.
	 */
	private Date getExpirationDate(String expires) {
		Calendar calendar = Calendar.getInstance();

		calendar.setTime(new Date());
		calendar.add(Calendar.DATE, getExpires(expires));

		return calendar.getTime();
	}

	private int getExpires(String expires) {
		int expiresDays;

		try
		{
			// String.valueOf turns a null into the text "null", which fails to parse, so a missing
			// value also falls back to DEFAULT_EXPIRES_DAYS (5). For example "3" gives 3 and "abc"
			// gives 5.
			expiresDays = Integer.parseInt(String.valueOf(expires));
		}
		catch (NumberFormatException e) {
			expiresDays = DEFAULT_EXPIRES_DAYS;
		}

		return expiresDays;
	}

	/**
	 * Steps run in a fixed order: build descriptors, build the body, send, fire events, then
	 * store. A failure at any step lands in the catch, so descriptors are stored only after the
	 * mail went out and the events were attempted. Descriptors are built per recipient, so two
	 * recipients get different ids for the same file.
	 */
	private void sendEmail(EmailFileMsg msg, String from, String to, String subject) {
		Session session = msg.getSession();
		ResponseResult result = msg.getResult();

		try
		{
			Date expirationDate = getExpirationDate(msg.getExpires());
			VfsSession vfsSession = getVFS(session);
			EmailFileDescriptor[] descriptors =
				createDescriptors(session, msg.getRequest(), vfsSession, msg.getPathes(), expirationDate, to);
			String body =
				createMessageBody(msg.getBody(), descriptors, msg.getRequestContext(), session, msg.getDomain());
			EmailSender emailSender = new EmailSender(eventContext, from, to, subject, body);

			emailSender.send();
			fireFilesSentEvents(session, vfsSession, descriptors);
			storeDescriptors(descriptors);
		}
		catch (Exception e) {
			logger.log(Level.WARNING, EmailFileMessageHandler.strings[8], e);
			result.setErrorKey(ERROR_SEND_MSG);
		}
	}

	/**
	 * Same preparation as sendEmail, but it stores the descriptors right after building the body,
	 * since the mail is sent outside this server. It returns null with ERROR_GENERATE_MSG set on
	 * any failure.
	 */
	private String generateEmail(EmailFileGenerateMsg msg) {
		Session session = msg.getSession();
		ResponseResult result = msg.getResult();
		String body = null;

		try
		{
			Date expirationDate = getExpirationDate(msg.getExpires());
			VfsSession vfsSession = getVFS(session);
			EmailFileDescriptor[] descriptors =
				createDescriptors(session, msg.getRequest(), vfsSession, msg.getPathes(), expirationDate,
					msg.getRecipient());
			body = createMessageBody(msg.getBody(), descriptors, msg.getRequestContext(), session, msg.getDomain());
			storeDescriptors(descriptors);
		}
		catch (Exception e) {
			logger.log(Level.WARNING, EmailFileMessageHandler.strings[27], e);
			result.setErrorKey(ERROR_GENERATE_MSG);
		}

		return body;
	}

	/**
	 * The permission check runs before the stream is opened. response.reset() clears anything
	 * already buffered, such as the status and headers, before setHeaders writes the download
	 * headers. The retrieved event is fired after the flush, so it carries the byte count the
	 * listener saw during the copy. Any exception, including a denied permission, is logged and
	 * answered with status 500.
	 */
	private void download(Session session, HttpServletResponse response, EmailFileDescriptor descriptor) {
		try
		{
			FileEntry file = descriptor.asFile(session);

			checkOperationPermission(session, file);

			InputStream inputStream = file.getInputStream(0L);
			OutputStream outputStream = response.getOutputStream();
			StreamCopier copier = new BufferedStreamTransfer();
			DownloadListener downloadListener = new DownloadListener(session, getAccount(session), file);

			response.reset();
			setHeaders(response, file);
			copier.copy(inputStream, outputStream, downloadListener);
			outputStream.flush();
			fireFileRetrievedEvent(session, file, downloadListener, descriptor);
		}
		catch (Exception e) {
			logger.log(Level.WARNING, EmailFileMessageHandler.strings[28], e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * Each path is resolved again through the VFS to get the current file for the event. A
	 * FileSystemException here propagates to sendEmail, which then skips storeDescriptors.
	 */
	private void fireFilesSentEvents(Session session, VfsSession vfsSession, EmailFileDescriptor[] descriptors)
		throws FileSystemException {
		for (int i = 0; i < descriptors.length; i++)
		{
			EmailFileDescriptor descriptor = descriptors[i];
			FileEntry file = vfsSession.getFile(descriptor.getPath());

			fireFileSentEvent(session, file, descriptor);
		}
	}

	/**
	 * Failures are only logged, so an event problem never fails the send. The domain is taken two
	 * enclosing contexts above the session, and the size reported is the file length at send time.
	 */
	private void fireFileSentEvent(Session session, FileEntry file, EmailFileDescriptor descriptor) {
		try
		{
			MftDomain domain = (MftDomain)session.getEnclosedContext().getEnclosedContext();
			Connection connection = session.getConnection();
			EmailFileSentEvent eventSent =
				new EmailFileSentEvent(domain, connection.getLocalAddress(), connection.getLocalPort(),
					connection.getRemoteAddress(), connection.getRemotePort(), descriptor.getLogin(), file.getName(),
					getParent(file), getLocalPath(file), file.getLength(), descriptor.getRecipient());
			eventSent.fire();
		}
		catch (Exception e) {
			logger.log(Level.WARNING, EmailFileMessageHandler.strings[22], e);
		}
	}

	/**
	 * Unlike the sent event, this reports downloadListener.getTotalBytes(), the bytes actually
	 * copied, rather than the file length.
	 */
	private void fireFileRetrievedEvent(Session session, FileEntry file, DownloadListener downloadListener,
		EmailFileDescriptor descriptor) {
		try
		{
			MftDomain domain = (MftDomain)session.getEnclosedContext().getEnclosedContext();
			Connection connection = session.getConnection();
			EmailFileRetrievedEvent eventRetrieved =
				new EmailFileRetrievedEvent(domain, connection.getLocalAddress(), connection.getLocalPort(),
					connection.getRemoteAddress(), connection.getRemotePort(), descriptor.getLogin(), file.getName(),
					getParent(file), getLocalPath(file), downloadListener.getTotalBytes(), descriptor.getRecipient());
			eventRetrieved.fire();
		}
		catch (Exception e) {
			logger.log(Level.WARNING, EmailFileMessageHandler.strings[19], e);
		}
	}

	/**
	 * Appends VfsFactory's separator to the parent path, so a file in folder /a is reported with a
	 * parent of /a followed by the separator.
	 */
	private String getParent(FileEntry file) {
		return new StringBuffer().append(VfsFactory.getParentPath(file.getPath()))
			.append(VfsFactory.getSeparator())
			.toString();
	}

	private String getLocalPath(FileEntry file) {
		// Only LocalVirtualFile exposes an absolute disk path; any other file type reports an
		// empty string.
		return isLocal(file) ? (((LocalVirtualFile)file).getAbsolutePath2()) : ("");
	}

	private boolean isLocal(FileEntry file) {
		return (file instanceof LocalVirtualFile);
	}

	/**
	 * Adds the descriptors to the shared repository and then persists them; the descriptors are
	 * written out by the store call, after they are added.
	 */
	private void storeDescriptors(EmailFileDescriptor[] descriptors) throws IOException {
		repository.addAll(descriptors);
		repository.store();
	}

	/**
	 * Fills the form view with the request's current values, so a re-render shows what the user
	 * entered. The body defaults to empty, and the expiry goes through the same parsing as
	 * sending.
	 */
	private View createView(String path, EmailFileMsg msg) {
		View view = new JstlView(path);

		view.addObject(msg.getResult());
		view.addObject(EmailFileMessageHandler.strings[4], msg.getToAddresses());
		view.addObject(EmailFileMessageHandler.strings[1], getFromAddress(msg));
		view.addObject(EmailFileMessageHandler.strings[6], getSubject(msg));
		view.addObject(EmailFileMessageHandler.strings[3], (msg.getBody() != null) ? msg.getBody() : "");
		view.addObject(EmailFileMessageHandler.strings[5], new Integer(getExpires(msg.getExpires())));
		view.addObject(EmailFileMessageHandler.strings[0], getPathesPreview(msg));
		view.addObject(EmailFileMessageHandler.strings[2], msg.getPathes());

		return view;
	}

	/**
	 * The preview lists every file the selection expands to. Any failure while listing is logged
	 * and gives an empty list, so the form still renders.
	 */
	private List getPathesPreview(EmailFileMsg msg) {
		try
		{
			return getPathFiles(msg.getPathes(), getVFS(msg.getSession()));
		}
		catch (Exception e) {
			logger.log(Level.WARNING, EmailFileMessageHandler.strings[21], e);

			return Collections.EMPTY_LIST;
		}
	}

	/**
	 * The link host and port come from configuration, falling back to the request's server name
	 * and port. A non-numeric configured port throws NumberFormatException, which is handled by
	 * the caller's catch. replaceAll treats USERNAME_PATTERN as a regular expression and the login
	 * as a replacement string, where $ and \ are special.
	 */
	private String createMessageBody(String body, EmailFileDescriptor[] descriptors, RequestContext context,
		Session session, MftDomain domain) throws HandleException {
		HttpServletRequest request = context.getRequest();
		Account account = (Account)session.getOption(EmailFileMessageHandler.strings[13]);
		String serverName =
			new ConfigParameter(eventContext, EmailFileMessageHandler.strings[25]).load()
				.getValue(request.getServerName());
		String serverPortStr =
			new ConfigParameter(eventContext, EmailFileMessageHandler.strings[26])
					.load()
					.getValue(Integer.toString(request.getServerPort()));
		int serverPort = Integer.parseInt(serverPortStr);
		String prebody = new ConfigParameter(eventContext, EmailFileMessageHandler.strings[24])
				.load()
				.getValue(DEFAULT_PREBODY)
				.replaceAll(USERNAME_PATTERN, account.getLogin());
		EmailFormat formatter =
			new EmailFormat(serverName, serverPort, context.getContextPath(), prebody);

		return formatter.format(body, descriptors, domain);
	}

	/**
	 * A denial surfaces as the PermissionException from check(), which aborts the caller.
	 */
	private void checkOperationPermission(Session session, FileEntry file) throws PermissionException {
		AccessChecker checker = new AccessChecker(session, getAccount(session), file);

		checker.check();
	}

	/**
	 * Expands folders depth-first into the paths of the files inside them; folder paths themselves
	 * are not listed. Example: ["/d"], where /d holds x and sub/y, gives the path of x followed by
	 * the path of y, in the order file.list() returns the children.
	 */
	private List getPathFiles(String[] pathes, VfsSession vfsSession) throws Exception {
		List list = new ArrayList();

		for (int i = 0; i < pathes.length; i++)
		{
			FileEntry file = vfsSession.getFile(pathes[i]);

			if (file.isDirectory())
			{
				list.addAll(getPathFiles(list(file), vfsSession));
			} else {
				list.add(file.getPath());
			}
		}

		return list;
	}

	/**
	 * Mirrors getPathFiles but builds one descriptor for each file found. A permission or security
	 * failure on any single file throws and discards the whole batch, so nothing partial is
	 * stored.
	 */
	private EmailFileDescriptor[] createDescriptors(Session session, HttpServletRequest request,
		VfsSession vfsSession, String[] pathes, Date expirationDate, String recipient)
		throws Exception {
		List result = new ArrayList();

		for (int i = 0; i < pathes.length; i++)
		{
			FileEntry file = vfsSession.getFile(pathes[i]);

			if (file.isDirectory())
			{
				result.addAll(Arrays.asList(createDescriptors(session, request, vfsSession, list(file),
							expirationDate, recipient)));
			} else {
				result.add(newDescriptor(session, request, file, expirationDate, recipient));
			}
		}

		return ((EmailFileDescriptor[])result.toArray(new EmailFileDescriptor[result.size()]));
	}

	/**
	 * Turns the folder's child names into full paths by joining each one to the folder path with
	 * VfsFactory.join.
	 */
	private String[] list(FileEntry file) throws IOException {
		List list = new ArrayList();
		FileInfo[] fileInfos = file.list();

		for (int i = 0; i < fileInfos.length; i++)
		{
			list.add(VfsFactory.join(file.getPath(), fileInfos[i].getName()));
		}

		return ((String[])list.toArray(new String[list.size()]));
	}

	/**
	 * Both checks run first, so no descriptor exists for a file the user cannot operate on. The
	 * login and password are copied from the request's auth token, the size is taken at creation
	 * time, and the scheme is recorded for the matching check in the download handler.
	 */
	private EmailFileDescriptor newDescriptor(Session session, HttpServletRequest request, FileEntry file,
		Date expirationDate, String recipient)
		throws PermissionException {
		checkOperationPermission(session, file);
		checkSecurity(file, request);

		AuthToken authToken = getAuthToken(request);
		String descriptorId = createDescriptorId(authToken, file);
		EmailFileDescriptor descriptor = new EmailFileDescriptor(descriptorId);

		descriptor.setLogin(authToken.getUsername());
		descriptor.setPassword(authToken.getPassword());
		descriptor.setPath(file.getPath());
		descriptor.setSize(file.getLength());
		descriptor.setExpirationDate(expirationDate);
		descriptor.setScheme(request.getScheme());
		descriptor.setRecipient(recipient);

		return descriptor;
	}

	/**
	 * The id hashes the username, the path, the current millis and a SecureRandom long, encoded
	 * with the charset under strings[14]. The random part keeps ids distinct, and hard to predict,
	 * even for the same user, file and millisecond. The hash is hex-formatted with an empty
	 * separator.
	 */
	private String createDescriptorId(AuthToken authToken, FileEntry file) {
		String username = authToken.getUsername();
		String path = file.getPath();
		long time = System.currentTimeMillis();
		String source = new StringBuffer().append(username).append(path).append(time).append(RANDOM.nextLong())
			.toString();
		byte[] id = StringTools.encode(source, strings[14]);

		return HexFormat.formatData(new Hasher().hash(id), "");
	}

	/**
	 * The content length is the file length narrowed to int, and the disposition header value is
	 * strings[23] followed by the file name.
	 */
	private void setHeaders(HttpServletResponse response, FileEntry file)
		throws UnsupportedEncodingException {
		response.setStatus(HttpServletResponse.SC_OK);
		response.setContentType(CT_APPLICATION_OCTET_STREAM);
		response.setHeader(HEADER_CONTENT_DISPOSITION,
			new StringBuffer().append(EmailFileMessageHandler.strings[23])
				.append(file.getName())
				.append("").toString());
		response.setContentLength((int)file.getLength());
	}

	/**
	 * A one-character input is XORed with 0x57; any longer or empty input is returned unchanged.
	 */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();

		if (chars.length == 1)
		{
			chars[0] ^= 0x57;
		}

		return chars;
	}

	// Reverses the XOR masking applied to the string constants.
	private static String decode(char[] chars) {
		// The key cycles through five values by position, index modulo 5.
		for (int i = 0; i < chars.length; i++)
		{
			int key;

			switch (i % 5)
			{
				case 0:
					key = 103;
					break;
				case 1:
					key = 49;
					break;
				case 2:
					key = 16;
					break;
				case 3:
					key = 2;
					break;
				default:
					key = 87;
					break;
			}

			chars[i] = (char)(chars[i] ^ key);
		}

		// Interning makes equal constants share a single String instance.
		return new String(chars).intern();
	}

	//~ Static fields/initializers -------------------------------------------------------------------------------------

	private static final int DEFAULT_EXPIRES_DAYS = 5;
}
