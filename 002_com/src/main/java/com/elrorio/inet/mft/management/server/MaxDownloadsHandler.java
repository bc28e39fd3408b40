/*
 * Serves the download-quota service. After a permission check, a service request whose descriptor
 * is exactly the class named by keys[3] becomes a DownloadQuota. That quota carries the limit,
 * reset period, transferred bytes and next reset time, and handleDescriptorEvent copies the same
 * four values back into a MaxDownloadsServiceDescriptor, so quota usage survives the round trip.
 * The constructor binds the handler for two context events, handle(BindingEvent) binds it on each
 * domain, and handle(DomainStoppedEvent) calls registerDescriptor for the service class. Classes
 * are looked up by name on first use and cached in static fields shared by all instances.
 */
package com.elrorio.inet.mft.management.server;



import com.elrorio.inet.mft.common.DomainStoppable;

import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.management.descriptors.MaxDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.DownloadQuota;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class MaxDownloadsHandler extends AbstractServiceHandler implements ConfigEventHandler2, DomainStoppable, ServiceRequestHandler, ServiceDescriptorHandler, PermissionListener, RegistrationRequest.Handler {
	static Class serviceClass;
	static Class descriptorClass;
	static Class domainEventClass;
	static Class listenedEventClass;
	static Class otherListenedEventClass;
	
	public MaxDownloadsHandler(EventContext eventContext, String string, DataFileFactory dataFileFactory)
	{
		super(eventContext, string, dataFileFactory);
		bindEvents();
	}
	
	public synchronized void handleServiceRequest(ServiceRequest serviceRequestEvent)
	{
		// Exact class equality makes the descriptor cast below safe and skips subclasses.
		if (!isHandled(serviceRequestEvent.getDescriptor()))
		{
			return;
		}
		
		try
		{
			checkPermission(
				serviceRequestEvent,
				serviceClass == null ? (serviceClass = truncate(keys[0])) : serviceClass);
			
			MaxDownloadsServiceDescriptor msd = (MaxDownloadsServiceDescriptor)serviceRequestEvent.getDescriptor();
			// The argument order must match DownloadQuota's constructor and mirror the getters
			// read back in handleDescriptorEvent.
			serviceRequestEvent.setComponent(
				new DownloadQuota(
					serviceRequestEvent.getDomain(),
					
					msd.getValue(),
					msd.getResetPeriod(),
					
					msd.getTransferredBytes(),
					msd.getNextResetTime()));
		} catch (PermissionException e)
		{
			serviceRequestEvent.setError(new PermissionDeniedResult());
		} catch (Throwable t)
		{
			logger2.log(Level.WARNING, keys[1], t);
			serviceRequestEvent.setError(new ErrorResult(t));
		}
	}
	
	public synchronized void handleDescriptorEvent(ServiceDescriptorEvent2 descriptorResponse)
	{
		if (!isSupportedMessage(descriptorResponse.getCommand()))
		{
			return;
		}
		
		// The cast is guarded by isSupportedMessage, which compares the exact class.
		DownloadQuota downloadLimit = (DownloadQuota)descriptorResponse.getCommand();
		descriptorResponse.setDescriptor(
			new MaxDownloadsServiceDescriptor(
				downloadLimit.getLimit(),
				downloadLimit.getResetPeriod(),
				
				downloadLimit.getTransferredBytes(),
				downloadLimit.getNextResetTime()));
	}
	
	public synchronized void onEvent(BindRequest permissionRequest)
	{
		denyIfMatches(
			permissionRequest,
			descriptorClass == null ? (descriptorClass = truncate(keys[3])) : descriptorClass,
			serviceClass == null ? (serviceClass = truncate(keys[0])) : serviceClass);
	}
	
	public synchronized void handleRegistration(RegistrationRequest commandEvent)
	{
		commandEvent.addClass(serviceClass == null ? (serviceClass = truncate(keys[0])) : serviceClass);
	}
	
	public synchronized void handle(BindingEvent request)
	{
		// Binds this handler on the domain carried by the event, so events of the class named by
		// keys[2] from that domain reach it.
		request.getDomain().bind(
				domainEventClass == null ? (domainEventClass = truncate(keys[2])) : domainEventClass, this);
	}
	
	public synchronized void handle(DomainStoppedEvent domainStoppedEvent)
	{
		try
		{
			// Exceptions are logged with keys[6] and not rethrown; an Error from the class lookup
			// is not caught and still propagates.
			registerDescriptor(
					domainStoppedEvent.getDomain(),
					serviceClass == null ? (serviceClass = truncate(keys[0])) : serviceClass);
		} catch (Exception e)
		{
			logger2.log(Level.WARNING, keys[6], e);
		}
	}
	
	protected void bindEvents()
	{
		// Inherited bindings are made first, then the classes named by keys[5] and keys[4] are
		// bound.
		super.bindEvents();
		context.bind(
				listenedEventClass == null ? (listenedEventClass = truncate(keys[5])) : listenedEventClass, this);
		context.bind(
				otherListenedEventClass == null ? (otherListenedEventClass = truncate(keys[4])) : otherListenedEventClass, this);
	}
	
	protected boolean isHandled(ServiceDescriptor serviceDescriptor)
	{
		return
			(descriptorClass == null ? (descriptorClass = truncate(keys[3])) : descriptorClass)
				.equals(
					serviceDescriptor.getClass());
	}
	
	private boolean isSupportedMessage(AbstractMftComponent request)
	{
		return
			(serviceClass == null ? (serviceClass = truncate(keys[0])) : serviceClass)
				.equals(
					request.getClass());
	}
	
	static Class truncate(String string)
	{
		try
		{
			return Class.forName(string);
		} catch (ClassNotFoundException classNotFoundException)
		{
			// The failure is converted to an unchecked Error that keeps the original cause, so the
			// lazy lookups need no throws clause.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classNotFoundException);
		}
	}
	
	/**
	 * Although declared below the methods that read it, this array is filled during class
	 * initialization, which finishes before any constructor or static lookup runs.
	 */
	private static final String[] keys = new String[]{
		decryptString(toXorChars(
			"")),
		decryptString(toXorChars(
			"")),
		decryptString(toXorChars(
			"")),
		decryptString(toXorChars(
			"")),
			
		decryptString(toXorChars(
			"")),
		decryptString(toXorChars(
			"")),
		decryptString(toXorChars(
			"")),
	};
	
	private static char[] toXorChars(String value)
	{
		char c[] = value.toCharArray();
		// Only a one-character input is XORed here before decryptString; others pass through
		// unchanged.
		if (c.length == 1)
		{
			c[0] = (char)(c[0] ^ 0x75);
		}
		return c;
	}
	
	// Reverses the repeating five-key XOR applied to the string constants.
	private static String decryptString(
			final char key[])
	{
		for (int count = 0, length = key.length; count < length; count++)
		{
			key[count] ^= (char)(
				new byte[]{39,120,76,71,117,}[
				count % 5]);
		}
		return new String(key).intern();
	}
}
