package com.elrorio.inet.mft.management.server;


import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.audit.logging.LogEntryEvent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.messages.GetLogMsg;
import com.elrorio.inet.mft.management.messages.LogMsg;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFileFactory;

/**
 * An abstract base class for a {@link AbstractServiceHandler} that answers
 * {@link GetLogMsg} requests with {@link LogMsg} replies and handles
 * {@link ConfigurationRequest}, {@link ServiceCreateRequest},
 * {@link SessionBindRequest} and {@link RequestEvent} calls.
 */
public abstract class AbstractLogService
		extends AbstractServiceHandler implements SessionBindHandler, ServiceCreateHandler, ConnectionHandler2, GetLogMsg.Handler, ConfigurationRequest.Handler {
	protected static final LogConfiguration defaultConfiguration = new LogConfiguration(false);
	
	/**
	 * Constructor used in the class hierarchy.
	 * @param context A non-null {@link EventContext}.
	 * @param name The name of this service.
	 * @param dataFileFactory A non-null {@link com.elrorio.util.serialization.DataFileFactory} implementation.
	 */
	protected AbstractLogService(EventContext context, String name, DataFileFactory dataFileFactory) {
		super(context, name, dataFileFactory);
	}
	
	public synchronized void provideConfiguration(ConfigurationRequest event) {
		event.setConfiguration(defaultConfiguration);
	}

	public synchronized void handleConfigEvent(ServiceCreateRequest event) {
		event.addConfiguration(loadConfiguration(event.getDomain(), defaultConfiguration));
	}
	
	public synchronized void handleRequest(SessionBindRequest request) {
		applyConfiguration(request, logEventClass != null ? logEventClass : (logEventClass = loadClass(AbstractLogService.encodedStrings[6])));
	}

	public void handle(RequestEvent event) {
		Session session = event.getSession();
		session.bind(msgClass != null ? msgClass : (msgClass = loadClass(AbstractLogService.encodedStrings[0])), this);
		registerAssemblers(session, assemblers);
	}

	public synchronized void handle(GetLogMsg request) {
		try {
			MftDomain component = findSession(request.getDomainName());
			String s = new LogEntryEvent(component, request.getLines()).process().getMessage();
			new LogMsg(request.getSession(), request.getId(), s).send();
		}
		catch (ResourceOperationException e) {
			sendEmptyError(request.getSession(), request.getId());
		}
		catch (Exception e) {
			sendError(request.getSession(), request.getId(), AbstractLogService.encodedStrings[7], e);
		}
		finally {
			request.setHandled();
		}
	}

	protected void bindEvents() {
		super.bindEvents();
		context.bind(auditEventClass != null ? auditEventClass : (auditEventClass = loadClass(AbstractLogService.encodedStrings[5])), this);
		context.bind(logServiceClass != null ? logServiceClass : (logServiceClass = loadClass(AbstractLogService.encodedStrings[4])), this);
		context.bind(handlerClass != null ? handlerClass : (handlerClass = loadClass(AbstractLogService.encodedStrings[3])), this);
		context.bind(requestClass != null ? requestClass : (requestClass = loadClass(AbstractLogService.encodedStrings[1])), this);
		context.bind(responseClass != null ? responseClass : (responseClass = loadClass(AbstractLogService.encodedStrings[2])), this);
	}

	static Class loadClass(final String name) {
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException cause) {
			final NoClassDefFoundError error = new NoClassDefFoundError();
			error.initCause(cause);
			throw error;
		}
	}
	
	protected static final ManagerMsgAssembler[] assemblers = {
		new GetLogMsg.Assembler(),
		new LogMsg.Assembler()
	};
	static Class logEventClass;
	static Class msgClass;
	static Class auditEventClass;
	static Class logServiceClass;
	static Class handlerClass;
	static Class requestClass;
	static Class responseClass;
	
	private static final String[] encodedStrings;
	
	private static char[] toXorChars(final String s) {
		final char[] charArray = s.toCharArray();
		if (charArray.length == 1) {
			final char[] array = charArray;
			final int n = 0;
			array[n] ^= '/';
		}
		return charArray;
	}
	
	private static String decodeString(final char[] array) {
		for (int length = array.length, i = 0; i < length; ++i) {
			switch (i % 5) {
				case 0: {
					final char[] array2 = array;
					final int n = i;
					array2[n] ^= 's';
					continue;
				}
				case 1: {
					final char[] array3 = array;
					final int n2 = i;
					array3[n2] ^= 'p';
					continue;
				}
				case 2: {
					final char[] array4 = array;
					final int n3 = i;
					array4[n3] ^= '\u0004';
					continue;
				}
				case 3: {
					final char[] array5 = array;
					final int n4 = i;
					array5[n4] ^= '1';
					continue;
				}
				default: {
					final char[] array6 = array;
					final int n5 = i;
					array6[n5] ^= '/';
					continue;
				}
			}
		}
		return new String(array).intern();
	}
	
	static {
		encodedStrings = new String[] {
			decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))
		};
	}
}
