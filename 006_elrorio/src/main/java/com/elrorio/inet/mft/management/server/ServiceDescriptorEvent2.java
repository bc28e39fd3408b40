/*
 * Asks registered ServiceDescriptorHandler instances to supply a service descriptor for a command.
 * dispatch walks the handlers, and a handler answers by calling setDescriptor, which also marks
 * the event handled. assertHandled then checks that one did, and dispatch returns this same event
 * so getDescriptor can be chained.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ServiceDescriptorEvent2 extends Event {


	private final AbstractMftComponent command;
	/**
	 * Null until a handler supplies one, which is why it cannot be final.
	 */
	private ServiceDescriptor descriptor;
	
	public static boolean verbose;


	public ServiceDescriptorEvent2(EventContext context, AbstractMftComponent command) {
		super(context);
		Assert.notNull(command);
		this.command = command;
	}

	public AbstractMftComponent getCommand() {
		return command;
	}

	public ServiceDescriptor getDescriptor() {
		return descriptor;
	}

	/**
	 * A later call replaces any earlier descriptor; setting it is what marks the event handled.
	 */
	public void setDescriptor(ServiceDescriptor descriptor) {
		Assert.notNull(descriptor);
		this.descriptor = descriptor;
		setHandled();
	}

	public ServiceDescriptorEvent2 dispatch()  throws HandleException {
		iterateHandlers();
		assertHandled();
		return this;
	}

	protected void accept(EventHandler handler) {
		// Every handler reached through dispatch must be a ServiceDescriptorHandler, or this cast
		// throws ClassCastException.
		ServiceDescriptorHandler descriptorHandler = (ServiceDescriptorHandler)handler;
		descriptorHandler.handleDescriptorEvent(this);
	}

}
