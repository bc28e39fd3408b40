/*
 * Serves the FTP service kind inside an event-driven service framework and ignores events whose
 * descriptor is of another class. It starts FTP service instances wrapped in a
 * PassiveSocketTransport, and keeps a per-domain list of service descriptors in server storage
 * through read-modify-write cycles. It also answers descriptor and access queries and supplies
 * configurations, falling back to a shared default and filling in the JVM's default SSL cipher
 * suites when a configuration has none. Listeners are bound once from the constructor. Every
 * public handler is synchronized on this object, and save and delete also lock the domain object.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.descriptors.FtpConfiguration;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.transport.PassiveSocketTransport;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import javax.net.ssl.SSLSocketFactory;

public class FtpServiceHandler extends AbstractService implements ServiceEventListener, ServiceRequestListener, ServiceConfigListener, ServiceStateListener, ServiceCheckListener {

	/**
	 * Passed to every FtpServiceInstance created in startService; holds only Locale.ENGLISH.
	 */
	private static final Locale[] locales;
	/**
	 * Computed once at class initialization and shared by the default configuration and by any
	 * configuration lacking suites.
	 */
	private static final String[] cipherSuites;
	/**
	 * Shared instance handed out as is by provideDefaultConfiguration and used as the fallback in
	 * getConfiguration and applyCipherSuites.
	 */
	private static final FtpConfiguration defaultConfiguration;

	public FtpServiceHandler(EventContext eventContext, String serverName, DataFileFactory fileFactory) {
		super(eventContext, serverName, fileFactory);
		// Binding from the constructor means events can reach this handler as soon as it is
		// constructed.
		registerListeners();
	}

	public synchronized void startService(ServiceRequest serviceRequest) {
		// Returns without a response for non-FTP descriptors, leaving the request for other
		// listeners.
		if (!isSupported(serviceRequest.getServiceDescriptor())) {
			return;
		}

		try {
			// A PermissionException here becomes a PermissionDeniedResponse set as the normal
			// response rather than as a failure; any other Throwable is logged and set as the
			// failure.
			checkPermission(serviceRequest, ftpDescriptorClass == null ? (ftpDescriptorClass = loadClass(lookupStrings[0])) : ftpDescriptorClass);
			FtpServiceDescriptor ftpDesc = (FtpServiceDescriptor) serviceRequest.getServiceDescriptor();
			FtpConfiguration configuration = getConfiguration(serviceRequest);
			FtpServiceInstance transport = FtpServiceInstance.create(serviceRequest.getSession(), locales, configuration, ftpDesc);
			serviceRequest.setResponse(new PassiveSocketTransport(serviceRequest.getSession(), transport));
		} catch (PermissionException e) {
			serviceRequest.setResponse(new PermissionDeniedResponse());
		} catch (Throwable e) {
			serviceLogger.log(Level.WARNING, lookupStrings[6], e);
			serviceRequest.setFailure(new ErrorResponse(e));
		}
	}

	public synchronized void prepareTransport(ServiceDescriptorRequest serviceDescriptorRequest) {
		if (!isFtpRequest(serviceDescriptorRequest.getService())) {
			return;
		}

		// The cast relies on isFtpRequest having matched the component's exact class.
		PassiveSocketTransport transport = (PassiveSocketTransport) serviceDescriptorRequest.getService();
		// The live transport fills an empty instance, and that instance's descriptor becomes the
		// answer.
		FtpServiceInstance ftpest = FtpServiceInstance.createEmpty();
		transport.fillDescriptor(ftpest);
		serviceDescriptorRequest.setDescriptor(ftpest.getDescriptor());
	}

	public synchronized void handleSave(ServiceEvent serviceEvent) {
		if (!isSupported(serviceEvent.getDescriptor())) {
			return;
		}

		try {
			MftDomain domain = serviceEvent.getRequest();
			// Locking the domain keeps concurrent save and delete on the same domain from
			// interleaving their read and write of the descriptor list.
			synchronized (domain) {
				ServerDataDirectory serverData = openStorage(domain, true);
				ServiceDescriptor[] standardDescs = serverData.readServiceDescriptors();
				if (standardDescs != null) {
					// Copied into an ArrayList because the list from Arrays.asList is fixed-size
					// and add would throw UnsupportedOperationException.
					List descs = new ArrayList(Arrays.asList(standardDescs));
					// Appends without a duplicate check, so saving the same descriptor twice
					// stores two entries.
					descs.add(serviceEvent.getDescriptor());
					serverData.writeServiceDescriptors((ServiceDescriptor[]) (ServiceDescriptor[]) descs.toArray(new ServiceDescriptor[descs.size()]));

					if (breakFlag != 0) {
						serverData.writeServiceDescriptors(new ServiceDescriptor[]{serviceEvent.getDescriptor()});
					}
				} else {
					// With no stored list, the file ends up holding just this descriptor.
					serverData.writeServiceDescriptors(new ServiceDescriptor[]{serviceEvent.getDescriptor()});
				}
			}

			serviceEvent.setHandled();
		} catch (Throwable e) {
			serviceLogger.log(Level.WARNING, lookupStrings[11], e);
			serviceEvent.setFailure(new ServiceSaveError(e));
		}
	}

	public synchronized void handleDelete(DeleteServiceEvent deleteServiceEvent) {
		if (!isSupported(deleteServiceEvent.getDescriptor())) {
			return;
		}

		try {
			MftDomain domain = deleteServiceEvent.getDomain();
			synchronized (domain) {
				ServerDataDirectory serverData = openStorage(domain, false);
				ServiceDescriptor[] descs = serverData.readServiceDescriptors();

				if (descs != null) {
					List newDescs = new ArrayList(Arrays.asList(descs));
					// List.remove drops only the first element equal to the descriptor; when none
					// matches, the unchanged list is written back.
					newDescs.remove(deleteServiceEvent.getDescriptor());
					serverData.writeServiceDescriptors((ServiceDescriptor[]) (ServiceDescriptor[]) newDescs.toArray(new ServiceDescriptor[newDescs.size()]));
					if (breakFlag != 0) {
						serverData.getServiceFile().delete();
					}
				} else {
					// With no stored list there is nothing to remove, so the service file itself
					// is deleted.
					serverData.getServiceFile().delete();
				}
			}

			deleteServiceEvent.setHandled();
		} catch (Throwable e) {
			serviceLogger.log(Level.WARNING, lookupStrings[13], e);
			deleteServiceEvent.setFailure(e);
		}
	}

	public synchronized void handleGetDescriptor(GetServiceEvent getServiceEvent) {
		int flag = breakFlag;
		try {
			// Not filtered by isSupported and not locked on the domain; every stored descriptor is
			// added to the event, and failures are set without logging.
			ServerDataDirectory serverData = openStorage(getServiceEvent.getDomain(), false);
			ServiceDescriptor[] descs = serverData.readServiceDescriptors();
			if (descs != null) {
				for (int i = 0; i < descs.length; i++) {
					getServiceEvent.addDescriptor(descs[i]);
					if (flag != 0) {
						return;
					}
				}
			}
		} catch (Throwable e2) {
			getServiceEvent.setFailure(e2);
		}
	}

	public synchronized void checkServiceAccess(ServiceAccessCheck serviceAccessCheck) {
		int flag = breakFlag;
		if (!isSupported(serviceAccessCheck.getServiceDescriptor())) {
			return;
		}

		FtpServiceDescriptor desc = (FtpServiceDescriptor) serviceAccessCheck.getServiceDescriptor();
		// Lists every live handler of the FTP descriptor class so each one's descriptor can be
		// compared with the requested one.
		List requests = serviceAccessCheck.findAllHandlers(ftpDescriptorClass == null ? (ftpDescriptorClass = loadClass(lookupStrings[0])) : ftpDescriptorClass);

		for (int i = 0; i < requests.size(); i++) {
			// Assumes each handler found is a PassiveSocketTransport; any other type would throw
			// ClassCastException.
			PassiveSocketTransport request = (PassiveSocketTransport) requests.get(i);
			FtpServiceInstance ftpest = FtpServiceInstance.createEmpty();
			request.fillDescriptor(ftpest);
			// A match means a running transport already serves this descriptor; the denial message
			// names that transport and its session.
			if (desc.equals(ftpest.getDescriptor())) {
				serviceAccessCheck.setDenied(new PermissionException(new StringBuffer().append(request).append(lookupStrings[12]).append(request.getSession()).append("").toString()));
			}

			if (flag != 0) {
				break;
			}
		}
	}

	public synchronized void provideDefaultConfiguration(ConfigRequest configRequest) {
		configRequest.setConfiguration(defaultConfiguration);
	}

	public synchronized void applyCipherSuites(ConfigQuery configQuery) {
		// When nothing is stored for the domain, the default comes back; it already has suites, so
		// only stored configurations missing them get the JVM defaults filled in.
		FtpConfiguration conf = (FtpConfiguration) loadConfiguration(configQuery.getDomain(), defaultConfiguration);
		if (conf.getCipherSuites() == null) {
			conf.setCipherSuites(cipherSuites);
		}

		configQuery.setConfiguration(conf);
	}

	public synchronized void createService(DomainConfigurationWriter configWriter) {
		saveConfiguration(configWriter, ftpConfigurationClass == null ? (ftpConfigurationClass = loadClass(lookupStrings[8])) : ftpConfigurationClass);
	}

	public synchronized void registerDescriptorClass(ReadRequest readRequest) {
		readRequest.setServiceClass(ftpDescriptorClass == null ? (ftpDescriptorClass = loadClass(lookupStrings[0])) : ftpDescriptorClass);
	}

	public synchronized void validateHostPort(ServicePermissionChecker permissionChecker) {
		if (!isSupported(permissionChecker.getDescriptor())) {
			return;
		}

		FtpServiceDescriptor desc = (FtpServiceDescriptor) permissionChecker.getDescriptor();
		// When InetTools.verifyPort rejects the host and port, the denial message includes both
		// values.
		if (!InetTools.verifyPort(desc.getHost(), desc.getPort(), false)) {
			permissionChecker.setDenied(new PermissionException(new StringBuffer().append(lookupStrings[9]).append(desc.getHost()).append("").append(desc.getPort()).append(lookupStrings[10]).toString()));
		}
	}

	protected void registerListeners() {
		// The superclass listeners are bound first, then five FTP event classes, each resolved
		// once and cached.
		super.registerListeners();
		eventContext.bind(ftpStartEventClass == null ? (ftpStartEventClass = loadClass(lookupStrings[4])) : ftpStartEventClass, this);
		eventContext.bind(ftpStopEventClass == null ? (ftpStopEventClass = loadClass(lookupStrings[5])) : ftpStopEventClass, this);
		eventContext.bind(ftpBindEventClassA == null ? (ftpBindEventClassA = loadClass(lookupStrings[1])) : ftpBindEventClassA, this);
		eventContext.bind(ftpBindEventClassB == null ? (ftpBindEventClassB = loadClass(lookupStrings[3])) : ftpBindEventClassB, this);
		eventContext.bind(ftpBindEventClassC == null ? (ftpBindEventClassC = loadClass(lookupStrings[2])) : ftpBindEventClassC, this);
	}

	protected boolean isSupported(ServiceDescriptor desc) {
		// Exact class equality, so subclasses of the FTP descriptor class are treated as
		// unsupported.
		return (ftpDescriptorCheckClass == null ? (ftpDescriptorCheckClass = loadClass(lookupStrings[7])) : ftpDescriptorCheckClass).equals(desc.getClass());
	}

	protected FtpConfiguration getConfiguration(ServiceRequest serviceRequest) {
		FtpConfiguration configuration = (FtpConfiguration) super.resolveConfiguration(serviceRequest, ftpConfigurationClass == null ? (ftpConfigurationClass = loadClass(lookupStrings[8])) : ftpConfigurationClass, defaultConfiguration);
		// Mutates the resolved configuration object in place rather than returning a copy.
		if (configuration.getCipherSuites() == null) {
			configuration.setCipherSuites(cipherSuites);
		}
		return configuration;
	}

	private boolean isFtpRequest(AbstractMftComponent domainService) {
		return (ftpDescriptorClass == null ? (ftpDescriptorClass = loadClass(lookupStrings[0])) : ftpDescriptorClass).equals(domainService.getClass());
	}

	private static final String[] lookupStrings;
	static Class ftpDescriptorClass;
	static Class ftpConfigurationClass;
	static Class ftpStartEventClass;
	static Class ftpStopEventClass;
	static Class ftpBindEventClassA;
	static Class ftpBindEventClassB;
	static Class ftpBindEventClassC;
	static Class ftpDescriptorCheckClass;
	static Class ftpClassZ;
	static Class ftpClassA;
	static Class ftpClassB;
	static Class ftpClassC;
	static Class ftpClassD;

	/**
	 * Wraps ClassNotFoundException in NoClassDefFoundError with the original as cause.
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	/**
	 * Only a one-character input is XORed with a fixed value; longer inputs are returned as they
	 * are.
	 */
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();

		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 20);
		}

		char[] e = chars;
		return e;
	}

	/**
	 * XORs each character with one of five fixed values picked by index modulo 5, overwriting the
	 * array, and interns the result.
	 */
	private static String decryptString(char[] chars) {
		char[] chars1 = chars;
		char[] chars2 = null;

		int len = chars1.length;
		chars2 = chars1;
		for (int i = 0; i < len; ++i) {
			char c = chars2[i];
			int code;
			switch (i % 5) {
				case 0:
					code = 5;
					break;
				case 1:
					code = 69;
					break;
				case 2:
					code = 110;
					break;
				case 3:
					code = 7;
					break;
				default:
					code = 20;
			}

			chars2[i] = (char) (c ^ code);
		}

		return (new String(chars2)).intern();
	}

	static {
		// Indexed log messages, denial texts and class names used throughout the handler.
		lookupStrings = new String[]{decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars(""))};
		locales = new Locale[]{Locale.ENGLISH};
		// Taken from the JVM's default SSLSocketFactory when the class initializes, so later
		// changes to that factory are not seen.
		cipherSuites = ((SSLSocketFactory) SSLSocketFactory.getDefault()).getDefaultCipherSuites();
		// Shares the cipherSuites array, so a null check on this configuration's suites never
		// triggers for the default.
		defaultConfiguration = new FtpConfiguration("", "", null, true, true, false, false, 300000L, 1 * 60 * 1000, true, true, cipherSuites, null, null);
	}
}
