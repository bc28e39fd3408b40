/*
 * Replaces the set of deployed services in one domain, and writes the previous set back if the
 * replacement fails. The constructor loads the running services from the registry and asks the
 * event context for each service's descriptor. It also queries the domain's configurations. These
 * three snapshots are what deploy tears down and what rollback writes back. Deploy destroys the
 * old services, deletes their stored descriptors, then writes the new descriptors and
 * configurations through ServiceConfigurationWriter and DomainConfigurationWriter.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.common.ServiceRegistry;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.DestroyableTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Responsible for redeploying services.
 */
public class ServiceDeployer {
    private final EventContext context;
    private final MftDomain store;
    /**
     * These three arrays are set only in the constructor. Deploy and rollback read them but never
     * reassign them.
     */
    private final AbstractMftComponent[] services;
    private final ServiceDescriptor[] descriptors;
    private final Configuration[] configurations;
    private final Logger logger;
    private static final String[] strings = new String[]{
            decode(toChars("")),
            decode(toChars(""))
    };

    /**
     * Constructor.
     *
     * @param context        context
     * @param store          loads services from store
     * @param serviceClasses service classes to load
     * @throws HandleException if there is an issue loading a service
     */
    public ServiceDeployer(EventContext context, MftDomain store, Class[] serviceClasses) throws HandleException {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(store);
        this.store = store;
        // Descriptors are derived from the loaded services, so the registry must be read before
        // createDescriptors runs.
        this.services = new ServiceRegistry(store).open().loadServices(serviceClasses);
        this.descriptors = createDescriptors(this.services);
        this.configurations = new ConfigQuery(this.context, store).fire().getConfigurations();
        this.logger = Logger.getLogger(strings[0]);
    }

    /**
     * Destroys old services, deploys new services and restores the old ones on failure.
     *
     * @param descriptors    service descriptors
     * @param configurations configuration files
     * @throws Throwable destroy or deploy error
     */
    public void deploy(ServiceDescriptor[] descriptors, Configuration[] configurations) throws Throwable {
        // Old services are stopped and their descriptors deleted before anything new is written.
        // While writing is under way, the store holds neither the old set nor the complete new
        // one.
        DestroyableTools.destroy(services);
        removeDescriptors(store, this.descriptors);

        ServiceConfigurationWriter writer = new ServiceConfigurationWriter(context, store);
        try {
            writer.write(descriptors, configurations);
            new DomainConfigurationWriter(context, store, configurations).fire();
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[1], e);
            rollback(writer);
            throw e;
        }
    }

    /**
     * Deploys the descriptors with no configuration.
     *
     * @param descriptors service descriptors
     * @throws Throwable deploy error
     */
    public void deploy(ServiceDescriptor[] descriptors) throws Throwable {
        // Passes an empty configuration array rather than null, so only descriptors are written.
        deploy(descriptors, new Configuration[0]);
    }

    private void rollback(ServiceConfigurationWriter writer) throws Throwable {
        // The writer reports the services it created before failing. These are destroyed and their
        // descriptors deleted to clear the partial deployment. Then the descriptors and
        // configurations captured at construction are written back.
        List services = writer.getServices();
        DestroyableTools.destroy(services);
        removeDescriptors(store, createDescriptors((AbstractMftComponent[]) services.toArray(new AbstractMftComponent[services.size()])));

        writer.write(descriptors, configurations);
        new DomainConfigurationWriter(context, store, configurations).fire();
    }

    private ServiceDescriptor[] createDescriptors(AbstractMftComponent[] services) throws HandleException {
        boolean stopLoops = ManagementFlags.stopLoops;
        ServiceDescriptor[] descriptors = new ServiceDescriptor[services.length];
        for (int i = 0; i < services.length; i++) {
            AbstractMftComponent service = services[i];
            // Each descriptor is obtained by firing a DescriptorResponse event for the service.
            // Slot i of the result belongs to services[i].
            descriptors[i] = new DescriptorResponse(context, service).fire().getDescriptor();
            if (stopLoops) break;
        }
        return descriptors;
    }

    private void removeDescriptors(MftDomain store, ServiceDescriptor[] descriptors) throws HandleException {
        boolean stopLoops = ManagementFlags.stopLoops;
        for (int i = 0; i < descriptors.length; i++) {
            ServiceDescriptor descriptor = descriptors[i];
            // Each deletion is a DeleteServiceEvent fired on the context, so whichever listener is
            // bound for that event type edits the store.
            new DeleteServiceEvent(context, store, descriptor).fire();
            if (stopLoops) break;
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is flipped here, with key 83. Longer inputs reach decode
            // unchanged.
            chars[0] ^= 83;
        }
        return chars;
    }

    // XORs each character with a rotating five-value key
    private static String decode(char[] chars) {
        int length = chars.length, limit = length;
        char[] result = chars;
        // Example: index 3 uses key 82 because 3 % 5 = 3, and indices 0 and 5 share key 21.
        for (int i = 0; limit > i; result[i] ^= (char) (i % 5 == 0 ? 21 : i % 5 == 1 ? 79 : i % 5 == 2 ? 63 : i % 5 == 3 ? 82 : 83)
            , i++
        )
            ;
        return new String(result).intern();
    }

}
