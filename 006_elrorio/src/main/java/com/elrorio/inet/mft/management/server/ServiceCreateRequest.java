package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * An <em>event</em> dispatched to {@link ServiceCreateHandler}s to collect
 * the {@link Configuration}s for a service created in a domain.
 */
  public class ServiceCreateRequest
		extends Event {
	/**
	 * Constructs a new ServiceCreateRequest using the specified context and domain.
	 * @param context The {@link EventContext} for this new event.
	 * @param domain The non-null domain of the service being created.
	 */
	public ServiceCreateRequest(EventContext context, MftDomain domain) {
		super(context);
		Assert.notNull(domain);
		this.domain = domain;
		configurations = new ArrayList();
	}
	
	/**
	 * Returns the domain of the service being created.
	 * @return A {@link com.elrorio.inet.mft.common.MftDomain}.
	 */
	public MftDomain getDomain() {
		return domain;
	}
	
	/**
	 * Returns the currently added {@link Configuration}s.
	 * @return A non-null array of configuration descriptors.
	 */
	public Configuration[] getConfigurations() {
		return (Configuration[])configurations.toArray(new Configuration[configurations.size()]);
	}

	/**
	 * Adds a {@link Configuration} to the request.
	 * @param config A non-null configuration for the service type.
	 */
	public void addConfiguration(Configuration config) {
		Assert.notNull(config);
		configurations.add(config);
	}
	
	/**
	 * Dispatches the event to all the interested handlers.
	 */
	public ServiceCreateRequest fire() {
		iterateHandlers();
		return this;
	}
	
	protected void accept(EventHandler eventHandler) {
		((ServiceCreateHandler)eventHandler).handleConfigEvent(this);
	}
	private final MftDomain domain;
	private final List configurations;
}
