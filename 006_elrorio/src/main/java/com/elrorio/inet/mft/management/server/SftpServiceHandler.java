/*
 * Serves SFTP services of MFT domains by answering events bound on the shared EventContext. Four
 * insertion-ordered maps hold named context handlers, command handlers, packet factories and event
 * handlers, each with an enabled flag. Enabled names go into the SftpConfiguration it builds, and
 * all names go into SftpAlgorithms. Service requests become ConfiguredPassiveSocketService
 * components made from SftpSessionSetup. Dispatch and remove events keep each domain's stored
 * descriptor list in a ServerDataDirectory, and bind and port checks deny unusable descriptors.
 * Event methods synchronize on the instance, and edits to a stored list also lock the domain.
 */
package com.elrorio.inet.mft.management.server;


import com.elrorio.inet.CommandHandler5;
import com.elrorio.inet.EventHandlerEntry;
import com.elrorio.inet.PacketFactory;
import com.elrorio.inet.mft.transport.ConfiguredPassiveSocketService;
import com.elrorio.util.service.ServiceException;

import com.elrorio.inet.ContextHandler;

import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpAlgorithms;
import com.elrorio.inet.mft.management.descriptors.SftpConfiguration;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class SftpServiceHandler extends AbstractServiceHandler implements ServiceRequestHandler, ServiceDescriptorHandler, ServiceEventHandler3, ConfigEventHandler, ServiceStatusHandler, PermissionListener, ServiceCreateHandler, SessionBindHandler, ConfigurationRequest.Handler, ClassProvideRequest.Handler, PortValidationRequest.Handler {

    /**
     * Nine classes loaded once during class initialization; a name that cannot be resolved makes
     * initialization of this class fail.
     */
    private static final Class[] REGISTERED_CLASSES;

    /**
     * Each map is keyed by name and keeps insertion order, which fixes the order of names in built
     * configurations. Values are entry wrappers holding the enabled flag.
     */
    private final Map contextHandlers;
    private final Map commandHandlers;
    private final Map packetFactories;
    private final Map eventHandlers;

    // Lazily resolved class references
    static Class firstRegisteredClass;
    static Class secondRegisteredClass;
    static Class thirdRegisteredClass;
    static Class fourthRegisteredClass;
    static Class fifthRegisteredClass;
    static Class sixthRegisteredClass;
    static Class seventhRegisteredClass;
    static Class eighthRegisteredClass;
    static Class ninthRegisteredClass;
    /**
     * componentClass, domainClass and descriptorClass are resolved from STRINGS on first use and
     * shared by all instances.
     */
    static Class componentClass;
    static Class domainClass;
    static Class firstEventClass;
    static Class secondEventClass;
    static Class thirdEventClass;
    static Class fourthEventClass;
    static Class fifthEventClass;
    static Class descriptorClass;
    static Class firstSpareClass;
    static Class secondSpareClass;
    static Class thirdSpareClass;

    /**
     * Filled at class initialization; its indices select event classes, class names, log messages
     * and parts of denial messages used below.
     */
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    static {
        // Each slot uses the same load-once pattern as the other static class fields. Because
        // those fields are still null here, every slot is loaded at this point.
        REGISTERED_CLASSES = new Class[]{
            firstRegisteredClass == null
                ? (firstRegisteredClass = loadClass(decode(toChars("")))) : firstRegisteredClass,
            secondRegisteredClass == null
                ? (secondRegisteredClass = loadClass(decode(toChars("")))) : secondRegisteredClass,
            thirdRegisteredClass == null
                ? (thirdRegisteredClass = loadClass(decode(toChars("")))) : thirdRegisteredClass,
            fourthRegisteredClass == null
                ? (fourthRegisteredClass = loadClass(decode(toChars("")))) : fourthRegisteredClass,
            fifthRegisteredClass == null
                ? (fifthRegisteredClass = loadClass(decode(toChars("")))) : fifthRegisteredClass,
            sixthRegisteredClass == null
                ? (sixthRegisteredClass = loadClass(decode(toChars("")))) : sixthRegisteredClass,
            seventhRegisteredClass == null
                ? (seventhRegisteredClass = loadClass(decode(toChars("")))) : seventhRegisteredClass,
            eighthRegisteredClass == null
                ? (eighthRegisteredClass = loadClass(decode(toChars("")))) : eighthRegisteredClass,
            ninthRegisteredClass == null
                ? (ninthRegisteredClass = loadClass(decode(toChars("")))) : ninthRegisteredClass};
    }

    /**
     * The maps are assigned before bindEvents, so the instance is fully set up when it is bound to
     * the context.
     */
    public SftpServiceHandler(EventContext context, String configDir, DataFileFactory dataFileFactory) {
        super(context, configDir, dataFileFactory);
        contextHandlers = new LinkedHashMap();
        commandHandlers = new LinkedHashMap();
        packetFactories = new LinkedHashMap();
        eventHandlers = new LinkedHashMap();

        bindEvents();
    }

    public void addContextHandler(String key, ContextHandler handler, boolean enabled) {
        Assert.notNull(key);
        Assert.notNull(handler);
        // put replaces an existing entry for the key, and a LinkedHashMap keeps that key in its
        // first position, so re-adding changes only the handler and flag.
        contextHandlers.put(key, new DescriptorEntry(handler, enabled));
    }

    public void removeContextHandler(String key) {
        // Removing an unknown key does nothing.
        contextHandlers.remove(key);
    }

    public void addCommandHandler(String key, CommandHandler5 handler, boolean enabled) {
        Assert.notNull(key);
        Assert.notNull(handler);
        commandHandlers.put(key, new CipherFactoryEntry(handler, enabled));
    }

    public void removeCommandHandler(String key) {
        commandHandlers.remove(key);
    }

    public void addPacketFactory(String key, PacketFactory factory, boolean enabled) {
        Assert.notNull(key);
        Assert.notNull(factory);
        packetFactories.put(key, new MacFactoryEntry(factory, enabled));
    }

    public void removePacketFactory(String key) {
        packetFactories.remove(key);
    }

    public void addEventHandler(String key, EventHandlerEntry handler, boolean enabled) {
        Assert.notNull(key);
        Assert.notNull(handler);
        eventHandlers.put(key, new CompressionFactoryEntry(handler, enabled));
    }

    public void removeEventHandler(String key) {
        eventHandlers.remove(key);
    }

    /**
     * Acts only on descriptors of exactly the handled class. After the permission check, the
     * stored configuration is resolved with a default built from the current maps. The component
     * is a passive socket service using a session setup made from the descriptor, that
     * configuration and all four maps.
     */
    public synchronized void handleServiceRequest(ServiceRequest request) {
        if (!isHandled(request.getDescriptor())) return;

        try {
            checkPermission(request, componentClass == null ? (componentClass = loadClass(STRINGS[5])) : componentClass);

            SftpServiceDescriptor descriptor = (SftpServiceDescriptor) request.getDescriptor();
            SftpConfiguration configuration = (SftpConfiguration) resolveConfiguration(request,
                domainClass == null ? (domainClass = loadClass(STRINGS[7])) : domainClass,
                buildConfiguration());
            SftpSessionSetup settings = SftpSessionSetup.create(request.getDomain(), configuration, descriptor,
                contextHandlers, commandHandlers, packetFactories, eventHandlers);
            request.setComponent(new ConfiguredPassiveSocketService(request.getDomain(),
                settings));

        } catch (PermissionException e) {
            request.setError(new PermissionDeniedResult());

        } catch (Throwable e) {
            logger.log(Level.WARNING, STRINGS[8], e);

            request.setError(new ErrorResult(e));
        }
    }

    /**
     * Turns a component of exactly the SFTP component class back into a descriptor. The component
     * writes its settings into a fresh default setup, and that setup's descriptor becomes the
     * answer.
     */
    public synchronized void handleDescriptorEvent(ServiceDescriptorEvent2 request) {
        if (!isSftpComponent(request.getCommand())) return;

        ConfiguredPassiveSocketService transport =
            (ConfiguredPassiveSocketService) request.getCommand();
        SftpSessionSetup settings = SftpSessionSetup.createDefault();

        transport.writeSettings(settings);

        request.setDescriptor(settings.getDescriptor());
    }

    public synchronized void handleServiceDispatch(ServiceDispatchEvent request) {
        if (!isHandled(request.getDescriptor())) return;
        try {
            MftDomain domain = request.getRequest();

            // Locking the domain makes read, append and write one step for other code that also
            // synchronizes on the same domain.
            synchronized (domain) {
                ServerDataDirectory store = getStorage(domain, true);
                ServiceDescriptor[] services = store.readServiceDescriptors();

                if (services != null) {
                    // Arrays.asList is fixed-size, so it is copied into an ArrayList before
                    // adding. There is no duplicate check, so dispatching an equal descriptor
                    // twice stores it twice.
                    List servicesList = new ArrayList(Arrays.asList(services));
                    servicesList.add(request.getDescriptor());
                    store.writeServiceDescriptors((ServiceDescriptor[]) servicesList.toArray(
                        new ServiceDescriptor[servicesList.size()]));
                    // With the flag set, the list just written is overwritten with one holding
                    // only the new descriptor, e.g. stored [a, b] plus c ends as [c].
                    if (ServerFlags.breakAfterSingleEntry)
                        store.writeServiceDescriptors(new ServiceDescriptor[]{request.getDescriptor()});
                } else {
                    store.writeServiceDescriptors(new ServiceDescriptor[]{request.getDescriptor()});
                }
            }
            // Reached only when storing succeeded; a failure is logged and reported wrapped in a
            // ServiceException instead.
            request.setHandled();

        } catch (Throwable e) {
            logger.log(Level.WARNING, STRINGS[9], e);
            request.setFailure(new ServiceException(e));
        }
    }

    /**
     * List.remove drops only the first element equal to the request's descriptor, so removing a
     * from a stored [a, b, a] leaves [b, a]. An absent descriptor writes the list back unchanged.
     */
    public synchronized void handleConfigEvent(ServiceRemoveRequest request) {
        if (!isHandled(request.getDescriptor())) return;
        try {
            MftDomain domain = request.getDomain();

            synchronized (domain) {
                ServerDataDirectory store = getStorage(domain, false);
                ServiceDescriptor[] services = store.readServiceDescriptors();

                if (services != null) {
                    List servicesList = new ArrayList(Arrays.asList(services));
                    servicesList.remove(request.getDescriptor());
                    store.writeServiceDescriptors((ServiceDescriptor[]) servicesList.toArray(
                        new ServiceDescriptor[servicesList.size()]));
                    // With the flag set, or when nothing was stored, the service file is deleted
                    // instead of keeping the remaining list.
                    if (ServerFlags.breakAfterSingleEntry)
                        store.getServiceFile().delete();
                } else {
                    store.getServiceFile().delete();
                }
            }
            request.setHandled();

        } catch (Throwable e) {
            logger.log(Level.WARNING, STRINGS[13], e);
            request.setFailure(e);
        }
    }

    /**
     * Unlike the other events, status requests are not filtered by descriptor class. Every stored
     * descriptor of the domain is added, or only the first when the flag is set; a null list adds
     * nothing, and a failure is passed on unwrapped.
     */
    public synchronized void handleStatusEvent(ServiceStatusEvent request) {
        try {
            ServerDataDirectory store = getStorage(request.getDomain(), false);
            ServiceDescriptor[] services = store.readServiceDescriptors();

            if (services != null) {
                for (int i = 0; i < services.length; i++) {
                    ServiceDescriptor service = services[i];

                    request.addDescriptor(service);

                    if (ServerFlags.breakAfterSingleEntry) break;
                }
            }
        } catch (Throwable e) {
            request.setFailure(e);
        }
    }

    /**
     * Denies binding a descriptor equal to one recovered from an existing SFTP component of the
     * domain, recovered the same way as in handleDescriptorEvent. The loop goes on after a denial,
     * so each matching component calls setDenied.
     */
    public synchronized void onEvent(BindRequest request) {
        if (!isHandled(request.getDescriptor())) return;
        SftpServiceDescriptor service = (SftpServiceDescriptor) request.getDescriptor();
        List transports = request.getComponents(
            componentClass == null ? (componentClass = loadClass(STRINGS[5])) : componentClass);

        for (int i = 0, size = transports.size(); i < size; i++) {
            ConfiguredPassiveSocketService transport = (ConfiguredPassiveSocketService) transports.get(i);
            SftpSessionSetup settings = SftpSessionSetup.createDefault();

            transport.writeSettings(settings);

            if (service.equals(settings.getDescriptor())) {
                request.setDenied(new PermissionException(transport + STRINGS[14] + transport.getContext() + ""));
            }

            if (ServerFlags.breakAfterSingleEntry) break;
        }
    }

    /**
     * Both objects come from the current maps: the SftpConfiguration lists only enabled names,
     * while SftpAlgorithms lists every registered name.
     */
    public synchronized void provideConfiguration(ConfigurationRequest request) {
        request.setConfiguration(buildConfiguration());
        request.setConfiguration(buildAlgorithms());
    }

    public synchronized void handleConfigEvent(ServiceCreateRequest request) {
        // The freshly built configuration is passed as the default for loading the domain's
        // configuration.
        request.addConfiguration(loadConfiguration(request.getDomain(), buildConfiguration()));
    }

    public synchronized void handleRequest(SessionBindRequest request) {
        applyConfiguration(request, domainClass == null ? (domainClass = loadClass(STRINGS[7])) : domainClass);
    }

    public synchronized void provideServiceClass(ClassProvideRequest request) {
        request.setServiceClass(componentClass == null ? (componentClass = loadClass(STRINGS[5])) : componentClass);
    }

    /**
     * Only handled descriptors are checked. verifyPort gets false as its third argument, and a
     * failed check denies with a message naming host and port.
     */
    public synchronized void validatePort(PortValidationRequest event) {
        if (!isHandled(event.getDescriptor())) return;

        SftpServiceDescriptor descriptor = (SftpServiceDescriptor) event.getDescriptor();

        if (!InetTools.verifyPort(descriptor.getHost(), descriptor.getPort(), false)) {
            event.setDenied(new PermissionException(
                STRINGS[11] + descriptor.getHost() + "" + descriptor.getPort() + STRINGS[10]));
        }
    }

    /**
     * Superclass bindings come first, then five event classes from STRINGS are bound to this
     * instance; this runs from the constructor.
     */
    protected void bindEvents() {
        super.bindEvents();

        context.bind(firstEventClass == null ? (firstEventClass = loadClass(STRINGS[2])) : firstEventClass, this);
        context.bind(secondEventClass == null ? (secondEventClass = loadClass(STRINGS[3])) : secondEventClass, this);
        context.bind(thirdEventClass == null ? (thirdEventClass = loadClass(STRINGS[4])) : thirdEventClass, this);
        context.bind(fourthEventClass == null ? (fourthEventClass = loadClass(STRINGS[1])) : fourthEventClass, this);
        context.bind(fifthEventClass == null ? (fifthEventClass = loadClass(STRINGS[0])) : fifthEventClass, this);
    }

    /**
     * Class objects are compared with equals, so subclasses of the handled descriptor class are
     * not handled.
     */
    protected boolean isHandled(ServiceDescriptor descriptor) {
        return (descriptorClass == null ? (descriptorClass = loadClass(STRINGS[12])) : descriptorClass)
            .equals(descriptor.getClass());
    }

    private boolean isSftpComponent(AbstractMftComponent component) {
        return (componentClass == null ? (componentClass = loadClass(STRINGS[5])) : componentClass)
            .equals(component.getClass());
    }

    private SftpConfiguration buildConfiguration() {
        // The four name arrays reflect the maps at the moment of the call, so changes made later
        // need a new build.
        return new SftpConfiguration("", STRINGS[6], "",
            enabledNames(contextHandlers), enabledNames(commandHandlers), enabledNames(packetFactories),
            enabledNames(eventHandlers), 300000L, null, null);
    }

    /**
     * Collects keys in map order for entries whose flag is set. With breakAfterSingleEntry set
     * only the first entry is examined, so if that entry is disabled the result is empty.
     */
    private String[] enabledNames(Map entries) {
        List enabled = new ArrayList();

        for (Iterator i = entries.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            Entry value = (Entry) entry.getValue();

            if (value.isEnabled()) {
                enabled.add(entry.getKey());
            }

            if (ServerFlags.breakAfterSingleEntry) break;
        }
        return (String[]) enabled.toArray(new String[enabled.size()]);
    }

    private SftpAlgorithms buildAlgorithms() {
        Collection contextHandlersNames = contextHandlers.keySet();
        Collection commandHandlersNames = commandHandlers.keySet();
        Collection packetFactoriesNames = packetFactories.keySet();
        Collection eventHandlersNames = eventHandlers.keySet();

        // Each key set is copied to an array in insertion order, disabled entries included.
        return new SftpAlgorithms((String[]) contextHandlersNames.toArray(new String[contextHandlersNames.size()]),
            (String[]) commandHandlersNames.toArray(new String[commandHandlersNames.size()]),
            (String[]) packetFactoriesNames.toArray(new String[packetFactoriesNames.size()]),
            (String[]) eventHandlersNames.toArray(new String[eventHandlersNames.size()]));
    }

    /**
     * A missing class becomes a NoClassDefFoundError with the cause attached and propagates
     * unchecked through rethrow.
     */
    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns the static array itself, so a change a caller makes to it is seen by every later
     * caller.
     */
    static Class[] getRegisteredClasses() {
        return REGISTERED_CLASSES;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character string has that character XORed with a mask before decode.
        if (chars.length == 1) {
            chars[0] ^= 0x3e;
        }
        return chars;
    }

    // Decodes an entry of the obfuscated string table.
    private static String decode(char[] chars) {
        // Keys cycle by index modulo five, e.g. index 3 uses key 42.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 62;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * The erased cast lets any Throwable escape unchanged without a throws clause.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
