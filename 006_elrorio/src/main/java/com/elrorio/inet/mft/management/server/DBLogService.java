/*
 * Creates, describes and guards LogManager components whose settings come from a
 * DBLogServiceDescriptor. handleServiceRequest builds a LogManager for a matching descriptor after
 * a permission check, combining the stored LogConfiguration, the descriptor and the dbEnabled flag
 * given at construction into DBLogSettings. handleDescriptorEvent goes the other way, copying a
 * manager's settings into fresh default DBLogSettings and returning the resulting descriptor, and
 * onEvent uses the same round trip to compare a descriptor being bound with existing managers.
 * Class objects used for type matching are resolved by name on first use and cached in static
 * fields shared by all instances.
 */
package com.elrorio.inet.mft.management.server;


import com.elrorio.inet.mft.audit.logging.LogManager;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.List;
import java.util.logging.Level;

public class DBLogService
		extends AbstractLogService implements ServiceRequestHandler, ServiceDescriptorHandler, PermissionListener, ServiceClassRequest.Handler {
	private final boolean dbEnabled;
	
	public DBLogService(EventContext context, String name, DataFileFactory dataFileFactory, boolean dbEnabled) {
		super(context, name, dataFileFactory);
		this.dbEnabled = dbEnabled;
		// Bindings are registered only after dbEnabled is assigned, so no dispatched event can
		// reach this handler before its state is complete.
		bindEvents();
	}
	
	public synchronized void handleServiceRequest(ServiceRequest request) {

		// isHandled compares exact classes with equals, so descriptors of any other class,
		// including subclasses, are left for other handlers.
		if (!isHandled(request.getDescriptor()))
			return;
		
		try {
			// A PermissionException thrown by this check skips component creation and is reported
			// as a PermissionDeniedResult rather than a generic error.
			checkPermission(request, DBLogService.logServiceClass2 != null ? DBLogService.logServiceClass2 : (DBLogService.logServiceClass2 = resolveClass(DBLogService.encodedStrings3[0])));
			DBLogServiceDescriptor descriptor = (DBLogServiceDescriptor)request.getDescriptor();

			// The stored configuration for this request is looked up with defaultConfiguration
			// passed as the fallback argument.
			LogConfiguration configuration = (LogConfiguration)resolveConfiguration(request, DBLogService.configClass != null ? DBLogService.configClass : (DBLogService.configClass = resolveClass(DBLogService.encodedStrings3[3])), defaultConfiguration);
			DBLogSettings strategy = DBLogSettings.of(configuration, descriptor, dbEnabled);
			LogManager logManager = new LogManager(request.getDomain(), strategy);
			request.setComponent(logManager);
		}
		catch (PermissionException permit) {
			request.setError(new PermissionDeniedResult());
		}
		catch (Throwable e) {
			logger2.log(Level.WARNING, DBLogService.encodedStrings3[4], e);
			request.setError(new ErrorResult(e));
		}
	}
	
	public synchronized void handleDescriptorEvent(ServiceDescriptorEvent2 event) {
		// Commands whose runtime class is not exactly the one cached in logServiceClass2 are
		// ignored, which also keeps the cast below from failing.
		if (!isSupportedRequest(event.getCommand()))
			return;
		LogManager l = (LogManager)event.getCommand();
		// storeSettings fills the freshly created default settings from the manager, and the
		// descriptor built from them is what the event receives.
		DBLogSettings strategy = DBLogSettings.createDefault();
		l.storeSettings(strategy);
		event.setDescriptor(strategy.getDescriptor());
	}
	
	public synchronized void onEvent(BindRequest event) {
		boolean flag = AbstractServiceHandler.singleEntryFlag;
		if (!isHandled(event.getDescriptor()))
			return;
		DBLogServiceDescriptor descriptor = (DBLogServiceDescriptor)event.getDescriptor();
		// Each registered manager is turned back into a descriptor the same way
		// handleDescriptorEvent does, so it can be compared with the descriptor being bound.
		List managers = event.getComponents(DBLogService.logServiceClass2 != null ? DBLogService.logServiceClass2 : (DBLogService.logServiceClass2 = resolveClass(DBLogService.encodedStrings3[0])));
		for (int i = 0, length = managers.size(); i < length; ++i) {
			LogManager manager = (LogManager)managers.get(i);
			DBLogSettings strategy = DBLogSettings.createDefault();
			manager.storeSettings(strategy);
			// Equal descriptors mean a running manager already uses these settings, so the bind is
			// denied with a message naming that manager and its domain.
			if (descriptor.equals(strategy.getDescriptor())) {
				PermissionException cause =
				                              new PermissionException(manager + DBLogService.encodedStrings3[2] + manager.getDomain() + "");
				event.setDenied(cause);
			}
			if (flag)
				break;
		}
	}
	
	/**
	 * Reports the cached manager class as a service class this handler can supply.
	 */
	public synchronized void handle(ServiceClassRequest req) {
		req.addClass(DBLogService.logServiceClass2 != null ? DBLogService.logServiceClass2 : (DBLogService.logServiceClass2 = resolveClass(DBLogService.encodedStrings3[0])));
	}
	
	protected boolean isHandled(ServiceDescriptor logServiceDescriptor) {
		Class clazz = logServiceDescriptor.getClass();
		return (DBLogService.authClass != null ? DBLogService.authClass : (DBLogService.authClass = resolveClass(DBLogService.encodedStrings3[1]))).equals(clazz);
	}
	
	private boolean isSupportedRequest(AbstractMftComponent obj) {
		Class clazz = obj.getClass();
		return (DBLogService.logServiceClass2 != null ? DBLogService.logServiceClass2 : (DBLogService.logServiceClass2 = resolveClass(DBLogService.encodedStrings3[0]))).equals(clazz);
	}
	
	/**
	 * Turns a missing class into an unchecked NoClassDefFoundError carrying the original exception
	 * as its cause, so the lazy lookups above need no checked-exception handling.
	 */
	static Class resolveClass(final String s) {
		try {
			return Class.forName(s);
		}
		catch (ClassNotFoundException cause) {
			final NoClassDefFoundError error = new NoClassDefFoundError();
			error.initCause(cause);
			throw error;
		}
	}
	static Class logServiceClass2;
	static Class configClass;
	static Class authClass;
	private static final String[] encodedStrings3;
	
	/**
	 * A one-character input is XORed once here, and decodeString then applies its own position-0
	 * key to that character as well.
	 */
	private static char[] toXorChars(final String s) {
		final char[] charArray = s.toCharArray();
		if (charArray.length == 1) {
			final char[] array = charArray;
			final int n = 0;
			array[n] ^= ':';
		}
		return charArray;
	}
	
	/**
	 * Each character is XORed with one of five key characters chosen by its index modulo 5, and
	 * the result is interned.
	 */
	private static String decodeString(final char[] array) {
		for (int length = array.length, i = 0; i < length; ++i) {
			switch (i % 5) {
				case 0: {
					final char[] array2 = array;
					final int n = i;
					array2[n] ^= '!';
					continue;
				}
				case 1: {
					final char[] array3 = array;
					final int n2 = i;
					array3[n2] ^= '~';
					continue;
				}
				case 2: {
					final char[] array4 = array;
					final int n3 = i;
					array4[n3] ^= 'B';
					continue;
				}
				case 3: {
					final char[] array5 = array;
					final int n4 = i;
					array5[n4] ^= 'i';
					continue;
				}
				default: {
					final char[] array6 = array;
					final int n5 = i;
					array6[n5] ^= ':';
					continue;
				}
			}
		}
		return new String(array).intern();
	}
	
	static {
		// Built once during class initialisation; the indices used by the methods above refer to
		// positions in this array.
		encodedStrings3 = new String[] {
			decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")) };
	}
}
