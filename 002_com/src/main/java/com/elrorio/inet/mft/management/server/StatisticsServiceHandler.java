/*
 * Offers a statistics service to management clients. When a session connects, handle(RequestEvent)
 * binds the handler to it and registers assemblers for the request and reply messages. Each
 * GetStatisticsMsg then looks up the named domain, collects its statistics and sends a
 * StatisticsMsg on the same connection with the request's id. Service requests for the exact
 * statistics descriptor class get a new StatisticsService after a permission check, and duplicate
 * checks go to the inherited denyIfMatching. Classes named in the strings table are loaded on
 * first use and cached in static fields.
 */
package com.elrorio.inet.mft.management.server;


import com.elrorio.inet.mft.management.messages.GetStatisticsMsg;
import com.elrorio.inet.mft.management.messages.StatisticsMsg;

import com.elrorio.inet.mft.management.client.gui.ServiceDescriptorRequest;

import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.common.StatisticsJob;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class StatisticsServiceHandler extends AbstractService implements ConnectionHandler2, GetStatisticsMsg.Handler, ServiceRequestHandler {

		/**
		 * The same two assemblers are registered on every session that connects.
		 */
		protected static final ManagerMsgAssembler[] assemblers = { new GetStatisticsMsg.Assembler(), new StatisticsMsg.Assembler() };

		static Class statisticsMsgClass;
		static Class statisticsDescriptorClass;
		static Class requestEventClass;
		static Class serviceBindClass;

		/**
		 * Built at class initialisation; indices 0, 1, 4 and 5 name classes, while 2 and 3 are
		 * texts for the warning log and for error replies.
		 */
		private static final String[] strings = {
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars(""))
		};

	public StatisticsServiceHandler(EventContext eventContext, String path, DataFileFactory dataFileFactory) {
		super(eventContext, path, dataFileFactory);
		// Binding in the constructor registers the handler with the context as soon as it exists.
		registerListeners();
	}

	public synchronized void handleServiceRequest(ServiceRequest request) {
		// Only the exact descriptor class is served; other requests are returned untouched.
		if (!isSupported(request.getServiceDescriptor())) {
			return;
		}

		try {
			// A failed check ends in a denial without creating the service; other throwables,
			// including a failed class load, are logged and returned as an error response.
			checkPermission(request, statisticsMsgClass == null ? (statisticsMsgClass = truncate(strings[1])) : statisticsMsgClass);
			request.setResponse(new com.elrorio.inet.mft.audit.StatisticsService(request.getSession()));
		}
		catch (PermissionException e) {
			request.setFailure(new PermissionDeniedResponse());
		}
		catch (Throwable e) {
			logger2.log(Level.WARNING, strings[2], e);
			request.setFailure(new ErrorResponse(e));
		}
	}

	public synchronized void handleCreate(ServiceDescriptorRequest request) {
		if (!acceptsMessage(request.getService())) {
			return;
		}

		// The new descriptor is returned empty; the service copies no settings into it.
		request.setServiceDescriptor(new StatisticsServiceDescriptor());
	}

	public synchronized void checkDuplicate(ServiceAccessCheck check) {
		// Both classes are resolved on first use and passed to the inherited duplicate check.
		denyIfMatching(check, statisticsDescriptorClass == null ? (statisticsDescriptorClass = truncate(strings[0])) : statisticsDescriptorClass, statisticsMsgClass == null ? (statisticsMsgClass = truncate(strings[1])) : statisticsMsgClass);
	}

	public void handle(RequestEvent event) {
		Session session = event.getSession();
		// The session is bound to this handler before the assemblers are registered on it.
		session.bind(requestEventClass == null ? (requestEventClass = truncate(strings[5])) : requestEventClass, this);
		registerAssemblers(session, assemblers);
	}

	public synchronized void handle(GetStatisticsMsg message) {
		try {
			// An unknown domain name throws DomainNotFoundException, which gets its own reply
			// instead of a generic error.
			MftDomain domain = findDomain(message.getDomainName());
			StatisticsJob job = new StatisticsJob(domain).collect();
			// The reply reuses the request's connection and id.
			new StatisticsMsg(message.getConnection(), message.getId(), job.getStatistics())
					.send();
		}
		catch (DomainNotFoundException e) {
			sendDomainNotFound(message.getConnection(), message.getId());
		}
		catch (Exception e) {
			// Any other failure, including one while collecting or sending, is reported back with
			// the text at index 3.
			sendError(message.getConnection(), message.getId(), strings[3], e);
		}
		finally {
			// Marked handled on every path, even when sending the error reply throws.
			message.setHandled();
		}
	}

	protected void registerListeners() {
		super.registerListeners();
		// Parent listeners are registered first, then this handler is bound under the class at
		// index 4.
		context.bind(serviceBindClass == null ? (serviceBindClass = truncate(strings[4])) : serviceBindClass, this);
	}

	protected boolean isSupported(ServiceDescriptor serviceDescriptor) {
		// Exact class equality; subclasses of the descriptor are not served.
		return (statisticsDescriptorClass == null ? (statisticsDescriptorClass = truncate(strings[0])) : statisticsDescriptorClass).equals(serviceDescriptor.getClass());
	}

	private boolean acceptsMessage(com.elrorio.inet.mft.common.AbstractMftComponent itemMsg) {
		// Compares the exact class of the service with the class that is also used for the
		// permission check.
		return (statisticsMsgClass == null ? (statisticsMsgClass = truncate(strings[1])) : statisticsMsgClass).equals(itemMsg.getClass());
	}

	/**
	 * Turns a missing class into an unchecked NoClassDefFoundError with the original cause, so the
	 * lazy lookups need no throws clause.
	 */
	static Class truncate(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	private static char[] toXorChars(String encoded) {
		char[] chars = encoded.toCharArray();
		// Only single-character inputs are changed here, by XOR with 73.
		if (chars.length == 1) chars[0] ^= 73;
		return chars;
	}

	// Decodes an XOR-obfuscated string with a five-byte repeating key.
	private static String decryptString(char[] chars) {
		char[] decoded = chars;
		for (int i = 0, n = decoded.length; i < n; i++) {
			int key;
			switch(i % 5) {
				case 0:
					key = 88;
					break;
				case 1:
					key = 35;
					break;
				case 2:
					key = 45;
					break;
				case 3:
					key = 60;
					break;
				case 4:
					key = 73;
					break;
				default:
					key = 73;
			}
			decoded[i] = (char) (decoded[i] ^ key);
		}

		// The array was changed in place; the result is interned.
		return new String(decoded).intern();
	}
}
