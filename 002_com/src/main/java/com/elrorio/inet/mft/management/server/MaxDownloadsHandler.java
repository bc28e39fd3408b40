package com.elrorio.inet.mft.management.server;



import com.elrorio.inet.mft.common.DomainStoppable;
import com.elrorio.inet.CommandVisitor;
import com.elrorio.inet.CommandEvent;
import com.elrorio.inet.mft.common.DomainStopListener;
import com.elrorio.inet.mft.management.client.gui.EventBindingRequest;
import com.elrorio.util.events.EventListener2;

import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.Service;
import com.elrorio.inet.mft.management.descriptors.MaxDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.DownloadQuota;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class MaxDownloadsHandler extends ServiceHandler implements EventListener2, PermissionRequestHandler, CommandVisitor, DomainStoppable {
	static Class serviceClass;
	static Class descriptorClass;
	static Class domainEventClass;
	static Class listenedEventClass;
	static Class otherListenedEventClass;
	
	public MaxDownloadsHandler(EventContext eventContext, String string, DataFileFactory dataFileFactory)
	{
		super(eventContext, string, dataFileFactory);
		registerListeners();
	}
	
	public synchronized void onRequest(ServiceRequestEvent serviceRequestEvent)
	{
		if (!isSupported(serviceRequestEvent.getServiceDescriptor()))
		{
			return;
		}
		
		try
		{
			checkPermission(
				serviceRequestEvent,
				serviceClass == null ? (serviceClass = truncate(keys[0])) : serviceClass);
			
			MaxDownloadsServiceDescriptor msd = (MaxDownloadsServiceDescriptor)serviceRequestEvent.getServiceDescriptor();
			serviceRequestEvent.setResponse(
				new DownloadQuota(
					serviceRequestEvent.getSession(),
					
					msd.getValue(),
					msd.getResetPeriod(),
					
					msd.getTransferredBytes(),
					msd.getNextResetTime()));
		} catch (PermissionException e)
		{
			serviceRequestEvent.setResponse(new PermissionDeniedResponse());
		} catch (Throwable t)
		{
			logger.log(Level.WARNING, keys[1], t);
			serviceRequestEvent.setFailure(new ErrorResponse(t));
		}
	}
	
	public synchronized void onResponse(DescriptorResponse descriptorResponse)
	{
		if (!isRequestType(descriptorResponse.getService()))
		{
			return;
		}
		
		DownloadQuota downloadLimit = (DownloadQuota)descriptorResponse.getService();
		descriptorResponse.setDescriptor(
			new MaxDownloadsServiceDescriptor(
				downloadLimit.getLimit(),
				downloadLimit.getResetPeriod(),
				
				downloadLimit.getTransferredBytes(),
				downloadLimit.getNextResetTime()));
	}
	
	public synchronized void handlePermission(ServicePermissionRequest permissionRequest)
	{
		denyIfMatching(
			permissionRequest,
			descriptorClass == null ? (descriptorClass = truncate(keys[3])) : descriptorClass,
			serviceClass == null ? (serviceClass = truncate(keys[0])) : serviceClass);
	}
	
	public synchronized void visit(CommandEvent commandEvent)
	{
		commandEvent.addServiceClass(serviceClass == null ? (serviceClass = truncate(keys[0])) : serviceClass);
	}
	
	public synchronized void handle(EventBindingRequest request)
	{
		request.getContext().bind(
				domainEventClass == null ? (domainEventClass = truncate(keys[2])) : domainEventClass, this);
	}
	
	public synchronized void handle(DomainStoppedEvent domainStoppedEvent)
	{
		try
		{
			saveDescriptor(
					domainStoppedEvent.getDomain(),
					serviceClass == null ? (serviceClass = truncate(keys[0])) : serviceClass);
		} catch (Exception e)
		{
			logger.log(Level.WARNING, keys[6], e);
		}
	}
	
	protected void registerListeners()
	{
		super.registerListeners();
		context.bind(
				listenedEventClass == null ? (listenedEventClass = truncate(keys[5])) : listenedEventClass, this);
		context.bind(
				otherListenedEventClass == null ? (otherListenedEventClass = truncate(keys[4])) : otherListenedEventClass, this);
	}
	
	protected boolean isSupported(ServiceDescriptor serviceDescriptor)
	{
		return
			(descriptorClass == null ? (descriptorClass = truncate(keys[3])) : descriptorClass)
				.equals(
					serviceDescriptor.getClass());
	}
	
	private boolean isRequestType(Service request)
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
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classNotFoundException);
		}
	}
	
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
