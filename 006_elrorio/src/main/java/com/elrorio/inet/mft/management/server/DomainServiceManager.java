/*
 * Replaces the services of one MftDomain as a unit and restores the earlier set if installing the
 * new one fails. The constructor takes a snapshot of the domain's components of the given classes,
 * their descriptors, and the configurations returned by a ServiceCreateRequest. deploy tears that
 * snapshot down, installs the new descriptors through DomainServiceInstaller and dispatches a
 * SessionBindRequest. On a HandleException, rollback reinstalls the snapshot, so each instance
 * restores the state from when it was built.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.ComponentCollector;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.DestroyableTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DomainServiceManager {

    private final EventContext context;
    private final MftDomain domain;
    /**
     * Components found at construction. Every deploy destroys this same array, not whatever an
     * earlier deploy on this instance installed.
     */
    private final AbstractMftComponent[] components;
    /**
     * Descriptors aligned by index with components; they are removed before a deploy and
     * reinstalled by rollback.
     */
    private final ServiceDescriptor[] descriptors;
    /**
     * Configurations present at construction, which rollback applies again together with
     * descriptors.
     */
    private final Configuration[] configurations;
    private final Logger logger;
    /**
     * Both entries are computed once at class initialization: index 1 names the logger and index 0
     * is the warning logged when a deploy fails.
     */
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars(""))};

    public DomainServiceManager(EventContext context, MftDomain domain, Class[] classes) throws HandleException {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(domain);
        this.domain = domain;
        // Components must be collected before toDescriptors runs, since the descriptors array is
        // derived from them and has the same length.
        components = new ComponentCollector(domain).collect().getComponents(classes);
        descriptors = toDescriptors(components);
        configurations = new ServiceCreateRequest(this.context, domain).fire().getConfigurations();
        logger = Logger.getLogger(STRINGS[1]);
    }

    public void deploy(ServiceDescriptor[] descriptors, Configuration[] configurations) throws Throwable {
        // Old components are destroyed and their descriptors removed before anything new is
        // installed, so a failure in these two steps propagates without any rollback.
        DestroyableTools.destroy(components);
        removeDescriptors(domain, this.descriptors);

        DomainServiceInstaller deployServicesTask = new DomainServiceInstaller(context, domain);
        try {
            // The installer records the components it starts, which rollback needs to undo a
            // partial install.
            deployServicesTask.install(descriptors, configurations);
            new SessionBindRequest(context, domain, configurations).dispatch();

        } catch (HandleException e) {
            logger.log(Level.WARNING, STRINGS[0], e);

            rollback(deployServicesTask);
            throw e;
        }
    }

    /**
     * Same as the two-argument deploy with an empty configuration array.
     */
    public void deploy(ServiceDescriptor[] descriptors) throws Throwable {
        deploy(descriptors, new Configuration[0]);
    }

    /**
     * Destroys the components the failed installer reports as started and removes their
     * descriptors. It then reinstalls the constructor's snapshot with the same installer and binds
     * sessions again. Each element of the started list is cast to AbstractMftComponent.
     */
    private void rollback(DomainServiceInstaller task) throws Throwable {
        List started = task.getStarted();
        DestroyableTools.destroy(started);
        removeDescriptors(domain, toDescriptors((AbstractMftComponent[]) started.toArray(
            new AbstractMftComponent[started.size()])));

        task.install(descriptors, configurations);
        new SessionBindRequest(context, domain, configurations).dispatch();
    }

    private ServiceDescriptor[] toDescriptors(AbstractMftComponent[] components) throws HandleException {
        // With ServerFlags.breakAfterSingleEntry set, only the first component is converted; for
        // three components the result is [d0, null, null] because the array is sized to the input.
        boolean breakAfterSingleEntry = ServerFlags.breakAfterSingleEntry;
        ServiceDescriptor[] result = new ServiceDescriptor[components.length];

        for (int i = 0; i < components.length; i++) {
            AbstractMftComponent component = components[i];
            // Each descriptor is obtained by dispatching a ServiceDescriptorEvent2 for the
            // component and reading the descriptor set on it.
            result[i] = new ServiceDescriptorEvent2(context, component).dispatch().getDescriptor();
            if (breakAfterSingleEntry) break;
        }
        return result;
    }

    private void removeDescriptors(MftDomain domain, ServiceDescriptor[] descriptors) throws HandleException {
        boolean breakAfterSingleEntry = ServerFlags.breakAfterSingleEntry;
        // With the flag set only descriptors[0] is removed; an empty array dispatches nothing.
        for (int i = 0; i < descriptors.length; i++) {
            ServiceDescriptor descriptor = descriptors[i];

            new ServiceRemoveRequest(context, domain, descriptor).dispatch();

            if (breakAfterSingleEntry) break;
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character input has that character XORed with a fixed mask before decode; other
        // lengths pass through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x2e;
        }
        return chars;
    }

    // Decodes an entry of the obfuscated string table.
    private static String decode(char[] chars) {
        // Keys cycle by index modulo five, e.g. index 7 gives 7 % 5 = 2 and key 16. intern makes
        // equal results share one String instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 46;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
