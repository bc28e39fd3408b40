package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DirectoryCreateEvent2;
import com.elrorio.inet.vfs.DirectoryCreateHandler;
import com.elrorio.inet.vfs.DirectoryListEvent;
import com.elrorio.inet.vfs.DirectoryListHandler;
import com.elrorio.inet.vfs.FileCopyEvent;
import com.elrorio.inet.vfs.FileCopyHandler;
import com.elrorio.inet.vfs.FileSystemSession;
import com.elrorio.inet.vfs.FileWriteEvent;
import com.elrorio.inet.vfs.FileWriteHandler;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.SessionCopyEvent;
import com.elrorio.inet.vfs.SessionLookup;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.HandleException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class VfsEventHandler extends CommonEventContext implements ContextHandler, FileWriteHandler, DirectoryCreateHandler, FileCopyHandler, DirectoryListHandler, SessionLookup.Handler, SessionCopyEvent.Handler, RequestEvent2.Handler {

	private static final String rootOptionKey = decryptString(decodeChars(""));
	private static final String groupOptionKey = decryptString(decodeChars(""));
	private static final String accountOptionKey = decryptString(decodeChars(""));
	final protected static LongCodec timeoutOption = new LongCodec();
	final protected Logger log = Logger.getLogger(strings[8]);

	public boolean handle(Session session) {
		bindHandlers(session);
		return true;
	}

	public void handle(RequestEvent2 requestEvent) {
		Session session = requestEvent.getSession();
		RequestEvent event = new RequestEvent(this, session);
		event.fire();
		session.setOption(new Integer(timeoutOption.getTypeId()), timeoutOption);
		try {
			IndexedMessage request = (IndexedMessage) new QueryEvent(session).fire().getMessage();
			new ResponseSender(session, request).fire();
			processWithRetry(session, request);
			requestEvent.setHandled();
		}
		catch (Exception e) {
			log.log(Level.WARNING, strings[9], e);
			session.close();
		}
	}

	public void process(FileWriteEvent event) {
		Account account = (Account) event.getContext().getOption(accountOptionKey);
		if (account != null) {
			event.setAccount(account);
		}
	}

	public void process(DirectoryCreateEvent2 event) {
		Account account = event.getAccount();
		event.getContext().setOption(accountOptionKey, account);
		event.setHandled();
	}

	public void process(FileCopyEvent event) {
		Group group = (Group) event.getContext().getOption(groupOptionKey);
		if (group != null) {
			event.setGroup(group);
		}
	}

	public void process(DirectoryListEvent event) {
		Group group = event.getGroup();
		event.getContext().setOption(groupOptionKey, group);
		event.setHandled();
	}

	public void process(SessionLookup event) {
		Object option = event.getContext().getOption(rootOptionKey);
		if (option != null) {
			event.setFileSystem((FileSystemSession) option);
		}
	}

	public void process(SessionCopyEvent event) {
		FileSystemSession root = event.getFileSystem();
		event.getContext().setOption(rootOptionKey, root);
		event.setHandled();
	}

	protected void bindHandlers(Session session) {
		session.bind(clientClass == null ? (clientClass = loadClass(strings[5])) : clientClass, this);
		session.bind(sessionClass == null ? (sessionClass = loadClass(strings[6])) : sessionClass, this);
		session.bind(eventClass == null ? (eventClass = loadClass(strings[2])) : eventClass, this);
		session.bind(requestClass == null ? (requestClass = loadClass(strings[0])) : requestClass, this);
		session.bind(responseClass == null ? (responseClass = loadClass(strings[3])) : responseClass, this);
		session.bind(listenerClass == null ? (listenerClass = loadClass(strings[4])) : listenerClass, this);
		session.bind(cacheClass == null ? (cacheClass = loadClass(strings[1])) : cacheClass, this);
	}

	// counts down from the request's value until one attempt is handled
	protected void processWithRetry(Session session, IndexedMessage request) throws Exception {
		int retryCount = request.getCount();
		while (retryCount > 0) {
			try {
				SessionOpenEvent task = new SessionOpenEvent(this, session, retryCount);
				task.execute();
				return;
			}
			catch (HandleException e) {
				--retryCount;
			}
		}
		throw new Exception(strings[7]);
	}

	private static final String[] strings;
	static Class clientClass;
	static Class sessionClass;
	static Class eventClass;
	static Class requestClass;
	static Class responseClass;
	static Class listenerClass;
	static Class cacheClass;
	static {
		final String[] str = new String[10];
		str[0] = decryptString(decodeChars(""));
		str[1] = decryptString(decodeChars(""));
		str[2] = decryptString(decodeChars(""));
		str[3] = decryptString(decodeChars(""));
		str[4] = decryptString(decodeChars(""));
		str[5] = decryptString(decodeChars(""));
		str[6] = decryptString(decodeChars(""));
		str[7] = decryptString(decodeChars(""));
		str[8] = decryptString(decodeChars(""));
		str[9] = decryptString(decodeChars(""));
		strings = str;
	}
	private static char[] decodeChars(String str){
		char[] value = str.toCharArray();
		if (value.length == 1) {
			value[0] ^= 29;
		}
		return value;
	}
	// XOR-decodes an obfuscated string literal
	private static String decryptString(char[] value){
		char[] temp = value;
		for (int i = 0, length = value.length; i < length; i++) {
			char prefix = '\u001D';
			switch (i % 5) {
				case 0:
					prefix = 'M';
					break;
				case 1:
					prefix = '%';
					break;
				case 2:
					prefix = '/';
					break;
				case 3:
					prefix = '\u000B';
					break;
			}
			value[i] = (char) (temp[i] ^ prefix);
		}
		return new String(value).intern();
	}
	static Class loadClass(String str){
		try {
			return Class.forName(str);
		}
		catch (ClassNotFoundException ex) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
		}
	}

}
