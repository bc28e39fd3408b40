/*
 * Handles one service type, recognised by exact descriptor class, within a per-domain MFT server.
 * A service request resolves a configuration and turns it into a PassiveSocketService through an
 * FtpTransportBinder. Dispatch and remove events add or delete descriptors in the domain's stored
 * list, and status events read that list back. Bind and port-validation requests are denied when a
 * running service already has an equal descriptor or the host and port are in use. The default SSL
 * socket factory's cipher suites fill in any configuration that lacks them. All entry points
 * synchronize on the handler, and the storage updates also lock on the domain object.
 */
package com.elrorio.inet.mft.management.server;



import com.elrorio.util.service.ServiceException;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.descriptors.FtpConfiguration;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.transport.PassiveSocketService;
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

public class FtpServiceHandler extends AbstractServiceHandler implements ServiceRequestHandler, ServiceDescriptorHandler, ServiceEventHandler3, ConfigEventHandler, ServiceStatusHandler, PermissionListener, ServiceCreateHandler, SessionBindHandler, ConfigurationRequest.Handler, ClassProvideRequest.Handler, PortValidationRequest.Handler {

    /**
     * Passed to FtpTransportBinder.create with every service request.
     */
    private static final Locale[] supportedLocales = new Locale[] {
        Locale.ENGLISH
    };

    /**
     * Read once from the default SSLSocketFactory; used as the fallback wherever a configuration
     * has no cipher suites.
     */
    private static final String[] cipherSuites;
    /**
     * Holds the values 1000 * 60 * 5 = 300000 and 60 * 1000 = 60000 and the default cipher suites.
     * Because the cipher suites are non-null, the null checks below never alter this instance.
     */
    private static final FtpConfiguration defaultConfiguration;

    // Classes resolved by name on first use
    static Class transportClass;
    static Class configurationClass;
    static Class firstBoundClass;
    static Class secondBoundClass;
    static Class thirdBoundClass;
    static Class fourthBoundClass;
    static Class fifthBoundClass;
    static Class descriptorClass;

    // Encoded message texts, decoded once at class load
    private static final String[] STRINGS = {decode(unmask("")),
        decode(unmask("")), decode(unmask("")),
        decode(unmask("")),
        decode(unmask("")),
        decode(unmask("")),
        decode(unmask("")), decode(unmask("")),
        decode(unmask("")), decode(unmask("")),
        decode(unmask("")),
        decode(unmask("")),
        decode(unmask("")), decode(unmask(""))};

    static {
        // Must run before defaultConfiguration is built, since that configuration embeds these
        // suites; static initializers run in textual order.
        cipherSuites = ((SSLSocketFactory) SSLSocketFactory.getDefault()).getDefaultCipherSuites();
        defaultConfiguration = new FtpConfiguration("", "", null, true, 
            false, false, false, 1000 * 60 * 5, 60 * 1000, true, true, cipherSuites, null, null);
    }

    public FtpServiceHandler(final EventContext context, final String serverId, final DataFileFactory dataFileFactory) {
        super(context, serverId, dataFileFactory);
        // Context events are bound during construction, so the handler can receive them as soon as
        // it exists.
        bindEvents();
    }

    /**
     * Descriptors of other classes are ignored so that other handlers can answer. A
     * PermissionException becomes a PermissionDeniedResult without logging, and any other failure
     * is logged and reported as an ErrorResult. The component is set only when the permission
     * check, configuration resolution and binder creation all succeed.
     */
    public synchronized void handleServiceRequest(final ServiceRequest request) {
        if (!isHandled(request.getDescriptor())) {
            return;
        }

        try {
            checkPermission(request, transportClass == null ? (transportClass = classForName(STRINGS[1])) : transportClass);
            final FtpServiceDescriptor descriptor = (FtpServiceDescriptor) request.getDescriptor();
            final FtpConfiguration configuration = resolveConfiguration(request);
            final FtpTransportBinder binder = FtpTransportBinder.create(request.getDomain(),
                supportedLocales, configuration, descriptor);

            request.setComponent(new PassiveSocketService(request.getDomain(), binder));
        } catch (final PermissionException e) {
            request.setError(new PermissionDeniedResult());
        } catch (final Throwable t) {
            logger.log(Level.WARNING, STRINGS[13], t);
            request.setError(new ErrorResult(t));
        }
    }

    /**
     * Works in reverse: writing a running service's settings into a default binder yields the
     * descriptor that describes it.
     */
    public synchronized void handleDescriptorEvent(final ServiceDescriptorEvent2 event) {
        if (!isFtpService(event.getCommand())) {
            return;
        }

        final PassiveSocketService service = (PassiveSocketService) event.getCommand();
        final FtpTransportBinder binder = FtpTransportBinder.createDefault();
        service.writeSettings(binder);
        event.setDescriptor(binder.getDescriptor());
    }

    /**
     * Performs a read-modify-write of the domain's descriptor list. Locking the domain serializes
     * it with any other code that locks the same domain object, while the method's own lock covers
     * only this handler. A null list means nothing is stored yet and becomes a one-element array.
     * The new descriptor is appended without a duplicate check, so dispatching an equal descriptor
     * twice stores it twice. Failures are wrapped in a ServiceException.
     */
    public synchronized void handleServiceDispatch(final ServiceDispatchEvent event) {
        if (!isHandled(event.getDescriptor())) {
            return;
        }

        try {
            final MftDomain domain = event.getRequest();

            synchronized (domain) {
                final ServerDataDirectory storage = getStorage(domain, true);
                final ServiceDescriptor[] oldDescriptors = storage.readServiceDescriptors();

                if (oldDescriptors == null) {
                    storage.writeServiceDescriptors(new ServiceDescriptor[] {
                        event.getDescriptor()
                    });
                } else {
                    final List buffer = new ArrayList(Arrays.asList(oldDescriptors));
                    buffer.add(event.getDescriptor());
                    storage.writeServiceDescriptors((ServiceDescriptor[]) buffer.toArray(
                        new ServiceDescriptor[buffer.size()]));

                    if (singleEntryFlag) {
                        storage.writeServiceDescriptors(new ServiceDescriptor[] {
                            event.getDescriptor()
                        });
                    }
                }
            }

            event.setHandled();
        } catch (final Throwable t) {
            logger.log(Level.WARNING, STRINGS[12], t);

            event.setFailure(new ServiceException(t));
        }
    }

    /**
     * List.remove drops only the first element equal to the descriptor. If none matches, the list
     * is rewritten unchanged. With no stored list, the service file is deleted. Unlike dispatch,
     * failures are passed on unwrapped.
     */
    public synchronized void handleConfigEvent(final ServiceRemoveRequest event) {
        if (!isHandled(event.getDescriptor())) {
            return;
        }

        try {
            final MftDomain domain = event.getDomain();
            synchronized (domain) {
                final ServerDataDirectory storage = getStorage(domain, false);
                final ServiceDescriptor[] oldDescriptors = storage.readServiceDescriptors();

                if (oldDescriptors == null) {
                    storage.getServiceFile().delete();
                } else {
                    final List reducedDescriptors = new ArrayList(Arrays.asList(oldDescriptors));
                    reducedDescriptors.remove(event.getDescriptor());
                    storage.writeServiceDescriptors((ServiceDescriptor[]) reducedDescriptors.toArray(
                        new ServiceDescriptor[reducedDescriptors.size()]));

                    if (singleEntryFlag) {
                        storage.getServiceFile().delete();
                    }
                }
            }

            event.setHandled();
        } catch (final Throwable t) {
            logger.log(Level.WARNING, STRINGS[11], t);

            event.setFailure(t);
        }
    }

    /**
     * Reports every stored descriptor without an isHandled check or a domain lock. An absent list
     * adds nothing, and failures go to the event without logging.
     */
    public synchronized void handleStatusEvent(final ServiceStatusEvent event) {
        try {
            final ServerDataDirectory storage = getStorage(event.getDomain(), false);
            final ServiceDescriptor[] oldDescriptors = storage.readServiceDescriptors();

            if (oldDescriptors != null) {
                for (int i = 0; i < oldDescriptors.length; i++) {
                    event.addDescriptor(oldDescriptors[i]);

                    if (singleEntryFlag) {
                        break;
                    }
                }
            }
        } catch (final Throwable t) {
            event.setFailure(t);
        }
    }

    /**
     * Compares the requested descriptor with the descriptor rebuilt from each running transport
     * component. Any equal one denies the request, and the loop continues, so a later match
     * replaces the earlier denial.
     */
    public synchronized void onEvent(final BindRequest request) {
        if (!isHandled(request.getDescriptor())) {
            return;
        }

        final FtpServiceDescriptor descriptor = (FtpServiceDescriptor) request.getDescriptor();
        final List sockets = request.getComponents(transportClass == null ? (transportClass = classForName(STRINGS[1])) : transportClass);

        for (int i = 0, len = sockets.size(); i < len; i++) {
            final PassiveSocketService service = (PassiveSocketService) sockets.get(i);
            final FtpTransportBinder binder = FtpTransportBinder.createDefault();
            service.writeSettings(binder);

            if (descriptor.equals(binder.getDescriptor())) {
                request.setDenied(new PermissionException(service + STRINGS[9] + service.getContext() + ""));
            }

            if (singleEntryFlag) {
                break;
            }
        }
    }

    /**
     * Hands out the shared default instance itself, not a per-request configuration.
     */
    public synchronized void provideConfiguration(final ConfigurationRequest request) {
        request.setConfiguration(defaultConfiguration);
    }

    /**
     * Starts from the domain's stored configuration, falling back to the default, and fills in
     * cipher suites when they are missing.
     */
    public synchronized void handleConfigEvent(final ServiceCreateRequest request) {
        final FtpConfiguration configuration = (FtpConfiguration) loadConfiguration(request.getDomain(), defaultConfiguration);
        if (configuration.getCipherSuites() == null) {
            configuration.setCipherSuites(cipherSuites);
        }

        request.addConfiguration(configuration);
    }

    public synchronized void handleRequest(final SessionBindRequest request) {
        applyConfiguration(request, configurationClass == null ? (configurationClass = classForName(STRINGS[0])) : configurationClass);
    }

    public synchronized void provideServiceClass(final ClassProvideRequest request) {
        request.setServiceClass(transportClass == null ? (transportClass = classForName(STRINGS[1])) : transportClass);
    }

    /**
     * A port reported as not free denies the request with a message built from host and port; a
     * free port leaves the request untouched.
     */
    public synchronized void validatePort(final PortValidationRequest request) {
        if (!isHandled(request.getDescriptor())) {
            return;
        }

        final FtpServiceDescriptor ftp = (FtpServiceDescriptor) request.getDescriptor();

        final boolean free = InetTools.verifyPort(
            ftp.getHost(),
            ftp.getPort(),
            false);
        if (!free) {
            request.setDenied(new PermissionException(STRINGS[8] + ftp.getHost() + "" + ftp.getPort() + STRINGS[7]));
        }
    }

    /**
     * The superclass bindings are made first, then five more event classes bound to this handler.
     */
    protected void bindEvents() {
        super.bindEvents();
        context.bind(firstBoundClass == null ? (firstBoundClass = classForName(STRINGS[5])) : firstBoundClass, this);
        context.bind(secondBoundClass == null ? (secondBoundClass = classForName(STRINGS[6])) : secondBoundClass, this);
        context.bind(thirdBoundClass == null ? (thirdBoundClass = classForName(STRINGS[2])) : thirdBoundClass, this);
        context.bind(fourthBoundClass == null ? (fourthBoundClass = classForName(STRINGS[3])) : fourthBoundClass, this);
        context.bind(fifthBoundClass == null ? (fifthBoundClass = classForName(STRINGS[4])) : fifthBoundClass, this);
    }

    /**
     * Exact class equality, so a subclass of the handled descriptor class does not match.
     */
    protected boolean isHandled(final ServiceDescriptor descriptor) {
        return (descriptorClass == null ? (descriptorClass = classForName(STRINGS[10])) : descriptorClass).equals(descriptor.getClass());
    }

    /**
     * Same cipher-suite fallback as for created configurations, applied after the superclass picks
     * a configuration of the resolved class or the default.
     */
    protected FtpConfiguration resolveConfiguration(final ServiceRequest request) {
        final FtpConfiguration configuration = (FtpConfiguration) super.resolveConfiguration(
            request, configurationClass == null ? (configurationClass = classForName(STRINGS[0])) : configurationClass,
            defaultConfiguration);
        if (configuration.getCipherSuites() == null) {
            configuration.setCipherSuites(cipherSuites);
        }

        return configuration;
    }

    /**
     * Exact class match on the component, used to skip other component types.
     */
    private boolean isFtpService(final AbstractMftComponent component) {
        return (transportClass == null ? (transportClass = classForName(STRINGS[1])) : transportClass).equals(component.getClass());
    }

    /**
     * Converts a missing class into an unchecked NoClassDefFoundError that keeps the original
     * cause.
     */
    static Class classForName(final String name) {
        try {
            return Class.forName(name);
        } catch (final ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Changes only a one-character input; any other length comes back with its characters as
     * given.
     */
    private static char[] unmask(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1a;
        }
        return chars;
    }

    /**
     * XORs each character with a key chosen by index modulo 5, so the key cycle repeats every five
     * characters, then interns the resulting string.
     */
    private static String decode(final char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 26;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

}
