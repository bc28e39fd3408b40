/*
 * Adds SFTP support to the service framework by answering events from the event context. It builds
 * the transport that starts a service and reports the descriptors of running services. It adds and
 * removes descriptors in each domain's stored service file, rejects services that duplicate a
 * running one or fail port verification, and supplies default and saved configurations. Four
 * insertion-ordered maps hold the registered key exchange, cipher, MAC and host key algorithms.
 * Their preferred entries form the default configuration, and all their keys form the list of
 * available algorithms. Each handler is synchronized on the manager, and the handlers that edit a
 * stored file also lock that domain object.
 */
package com.elrorio.inet.mft.management.server;


import com.elrorio.inet.mft.management.client.gui.ServiceEventHandler;
import com.elrorio.inet.ReadRequest;
import com.elrorio.inet.mft.common.ServiceFailure;
import com.elrorio.inet.mft.management.client.gui.ServiceEventListener;

import com.elrorio.inet.HostKeyProvider;
import com.elrorio.inet.RequestHandler2;
import com.elrorio.inet.SshCipher;
import com.elrorio.inet.SshMac;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpAlgorithms;
import com.elrorio.inet.mft.management.descriptors.SftpConfiguration;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.transport.SecurePassiveSocketTransport;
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

/**
 * Manages services tying into SFTP.
 */
public class SftpServiceManager extends ServiceHandler implements ServiceEventListener, ServiceEventHandler, PermissionRequestHandler {
    /**
     * Built once by the static initializer at the end of the class and returned by getClasses.
     */
    private static final Class[] sharedClasses;
    /**
     * LinkedHashMap keeps names in registration order, which enabledNames and buildAlgorithms
     * preserve. Re-adding an existing name replaces its entry but keeps its original position.
     */
    private final Map kexAlgorithms = new LinkedHashMap();
    private final Map cipherAlgorithms = new LinkedHashMap();
    private final Map macAlgorithms = new LinkedHashMap();
    private final Map hostKeyAlgorithms = new LinkedHashMap();
    /**
     * Lazily filled class caches: each stays null until first use, then holds the class from
     * loadClass for reuse.
     */
    static Class cachedClassT;
    static Class cachedClassU;
    static Class cachedClassV;
    static Class cachedClassW;
    static Class cachedClassX;
    static Class cachedClassY;
    static Class cachedClassZ;
    static Class cachedClassA;
    static Class cachedClassB;
    static Class serviceClass;
    static Class sftpConfigurationClass;
    static Class eventTypeA;
    static Class eventTypeB;
    static Class eventTypeC;
    static Class eventTypeD;
    static Class eventTypeE;
    static Class sftpDescriptorClass;
    static Class cachedClassK;
    static Class cachedClassL;
    static Class cachedClassM;
    /**
     * The indexes are fixed by their uses: 0 names the class cached in serviceClass, 10 the
     * configuration class, 12 the descriptor class, and 3 to 7 the event types bound in
     * registerListeners.
     */
    private static final String[] strings = new String[]{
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
            decode(toChars("")),
            decode(toChars(""))
    };

    /**
     * Constructor.
     *
     * @param context event context
     * @param host    host
     * @param store   data file factory
     */
    public SftpServiceManager(EventContext context, String host, DataFileFactory store) {
        super(context, host, store);
        // This runs after super(...) returns, when the algorithm maps are already initialized.
        registerListeners();
    }

    /**
     * Adds a KEX Algorithm for an SFTP session.
     *
     * @param name      name of the algorithm
     * @param exchange  key exchange for the algorithm
     * @param preferred true to include the algorithm in the default configuration
     */
    public void addKexAlgorithm(String name, RequestHandler2 exchange, boolean preferred) {
        Assert.notNull(name);
        Assert.notNull(exchange);
        // An entry already stored under the same name is replaced. The preferred flag decides
        // whether the name appears in buildConfiguration's defaults.
        kexAlgorithms.put(name, new KexAlgorithmEntry(exchange, preferred));
    }

    /**
     * Removes a KEX Algorithm.
     *
     * @param name name of KEX algorithm to remove
     */
    public void removeKexAlgorithm(String name) {
        // Removing a name that is not registered does nothing.
        kexAlgorithms.remove(name);
    }

    /**
     * Adds a cipher algorithm for an SFTP session.
     *
     * @param name      name of algorithm
     * @param cipher    cipher
     * @param preferred true to include the algorithm in the default configuration
     */
    public void addCipherAlgorithm(String name, SshCipher cipher, boolean preferred) {
        Assert.notNull(name);
        Assert.notNull(cipher);
        cipherAlgorithms.put(name, new CipherAlgorithmEntry(cipher, preferred));
    }

    /**
     * Removes a cipher algorithm.
     *
     * @param name name of algorithm to remove
     */
    public void removeCipherAlgorithm(String name) {
        cipherAlgorithms.remove(name);
    }

    /**
     * Adds a MAC algorithm.
     *
     * @param name      algorithm name
     * @param mac       mac
     * @param preferred true to include the algorithm in the default configuration
     */
    public void addMacAlgorithm(String name, SshMac mac, boolean preferred) {
        Assert.notNull(name);
        Assert.notNull(mac);
        macAlgorithms.put(name, new MacAlgorithmEntry(mac, preferred));
    }

    /**
     * Removes a MAC algorithm.
     *
     * @param name name of algorithm to remove
     */
    public void removeMacAlgorithm(String name) {
        macAlgorithms.remove(name);
    }

    /**
     * Adds a host key algorithm.
     *
     * @param name      name of algorithm
     * @param provider  provider generating the key
     * @param preferred true to include the algorithm in the default configuration
     */
    public void addHostKeyAlgorithm(String name, HostKeyProvider provider, boolean preferred) {
        Assert.notNull(name);
        Assert.notNull(provider);
        hostKeyAlgorithms.put(name, new HostKeyAlgorithmEntry(provider, preferred));
    }

    /**
     * Removes a host key algorithm.
     *
     * @param name name of algorithm to remove
     */
    public void removeHostKeyAlgorithm(String name) {
        hostKeyAlgorithms.remove(name);
    }

    /**
     * Creates the response for a start event.
     *
     * @param event start event
     */
    public synchronized void handleStart(ServiceRequestEvent event) {
        // Descriptors of any other exact class are ignored, and no response is set.
        if (!isSupported(event.getServiceDescriptor())) {
            return;
        }
        try {
            // A PermissionException from checkPermission is answered with a
            // PermissionDeniedResponse rather than an error response.
            checkPermission(event, serviceClass == null ? (serviceClass = loadClass(strings[0])) : serviceClass);

            SftpServiceDescriptor descriptor = (SftpServiceDescriptor) event.getServiceDescriptor();
            // The defaults built from the preferred algorithms are passed alongside the
            // configuration class. The session factory then receives the full algorithm maps, not
            // only the preferred names.
            SftpConfiguration config = (SftpConfiguration) resolveConfiguration(event, sftpConfigurationClass == null ? (sftpConfigurationClass = loadClass(strings[10])) : sftpConfigurationClass, buildConfiguration());
            SftpSessionFactory factory = SftpSessionFactory.create(event.getSession(), config, descriptor, kexAlgorithms, cipherAlgorithms, macAlgorithms, hostKeyAlgorithms);

            SecurePassiveSocketTransport task = new SecurePassiveSocketTransport(event.getSession(), factory);
            event.setResponse(task);
        } catch (PermissionException p) {
            event.setResponse(new PermissionDeniedResponse());
        } catch (Throwable e) {
            // Any other Throwable is logged with strings[11] and reported as an ErrorResponse
            // failure.
            logger2.log(Level.WARNING, strings[11], e);
            event.setFailure(new ErrorResponse(e));
        }
    }

    /**
     * Responds with the descriptor of a running SFTP service.
     *
     * @param event descriptor response
     */
    public synchronized void handleGetAlgorithms(DescriptorResponse event) {
        // Only services whose exact class is the cached service class are answered. A fresh
        // default factory is filled from the running transport, and its descriptor becomes the
        // reply.
        if (!isSftpService(event.getService())) {
            return;
        }

        SecurePassiveSocketTransport handler = (SecurePassiveSocketTransport) event.getService();
        SftpSessionFactory manager = SftpSessionFactory.createDefault();
        handler.fillDescriptor(manager);
        event.setDescriptor(manager.getDescriptor());
    }

    /**
     * Saves a descriptor in a service file.
     *
     * @param event event
     */
    public synchronized void handleEvent(ServiceEvent event) {
        if (!isSupported(event.getDescriptor())) {
            return;
        }
        try {
            MftDomain session = event.getRequest();
            // The read, change and write happen under the domain's lock, which handleDelete also
            // takes for the same file.
            synchronized (session) {
                ServerDataDirectory store = openStorage(session, true);
                ServiceDescriptor[] descriptors = store.readServiceDescriptors();
                if (descriptors != null) {
                    // Arrays.asList is fixed-size, so it is copied into an ArrayList before
                    // adding. Duplicates are not checked: saving an equal descriptor twice stores
                    // it twice.
                    List list = new ArrayList(Arrays.asList(descriptors));
                    list.add(event.getDescriptor());
                    ServiceDescriptor[] newDescriptors = (ServiceDescriptor[]) list.toArray(new ServiceDescriptor[list.size()]);

                    store.writeServiceDescriptors(newDescriptors);
                    if (ServiceHandler.controlFlag != 0) {
                        store.writeServiceDescriptors(new ServiceDescriptor[]{event.getDescriptor()});
                    }
                } else {
                    // With no stored descriptors, the file is written holding just the new one.
                    store.writeServiceDescriptors(new ServiceDescriptor[]{event.getDescriptor()});
                }
            }
            // setHandled is reached only when storage succeeded; any Throwable becomes a
            // ServiceFailure instead.
            event.setHandled();
        } catch (Throwable e) {
            logger2.log(Level.WARNING, strings[8], e);
            event.setFailure(new ServiceFailure(e));
        }
    }

    /**
     * Removes a descriptor from a service file.
     *
     * @param event event
     */
    public synchronized void handleDelete(DeleteServiceEvent event) {
        if (!isSupported(event.getDescriptor())) {
            return;
        }
        try {
            MftDomain session = event.getDomain();
            synchronized (session) {
                ServerDataDirectory store = openStorage(session, false);
                ServiceDescriptor[] descriptors = store.readServiceDescriptors();
                if (descriptors != null) {
                    List list = new ArrayList(Arrays.asList(descriptors));
                    // remove(Object) drops only the first element equal to the descriptor, so
                    // matching depends on the descriptor's equals. When none matches, the file is
                    // rewritten unchanged.
                    list.remove(event.getDescriptor());
                    ServiceDescriptor[] newDescriptors = (ServiceDescriptor[]) list.toArray(new ServiceDescriptor[list.size()]);

                    store.writeServiceDescriptors(newDescriptors);
                    if (ServiceHandler.controlFlag != 0) store.getServiceFile().delete();
                } else {
                    // When no stored list exists, the service file is deleted outright.
                    store.getServiceFile().delete();
                }
            }
            event.setHandled();
        } catch (Throwable e) {
            logger2.log(Level.WARNING, strings[13], e);
            // Unlike handleEvent, this handler sets the raw Throwable as the failure.
            event.setFailure(e);
        }
    }

    /**
     * Responds with all descriptors for a given domain.
     *
     * @param event event
     */
    public synchronized void handleGetDescriptor(GetServiceEvent event) {
        int flag = ServiceHandler.controlFlag;
        try {
            // No isSupported check applies here: descriptors of every stored type for the domain
            // are added to the event.
            MftDomain session = event.getDomain();
            ServerDataDirectory store = openStorage(session, false);
            ServiceDescriptor[] descriptors = store.readServiceDescriptors();
            if (descriptors != null) {
                for (int i = 0; i < descriptors.length; i++) {
                    event.addDescriptor(descriptors[i]);
                    if (flag != 0) break;
                }
            }
        } catch (Throwable e) {
            event.setFailure(e);
        }
    }

    /**
     * Denies the request if a running SFTP service already uses the descriptor.
     *
     * @param event event
     */
    public synchronized void handlePermission(ServicePermissionRequest event) {
        int flag = ServiceHandler.controlFlag;

        if (!isSupported(event.getServiceDescriptor())) {
            return;
        }

        // Each running handler of the service class fills a default factory with its current
        // settings. If the resulting descriptor equals the requested one, the request is denied
        // with a message naming the handler and its session. With several matches, setDenied is
        // called once per match.
        SftpServiceDescriptor descriptor = (SftpServiceDescriptor) event.getServiceDescriptor();
        List list = event.findAllHandlers(serviceClass == null ? (serviceClass = loadClass(strings[0])) : serviceClass);
        for (int i = 0, size = list.size(); i < size; i++) {
            SecurePassiveSocketTransport handler = (SecurePassiveSocketTransport) list.get(i);
            SftpSessionFactory current = SftpSessionFactory.createDefault();
            handler.fillDescriptor(current);

            if (descriptor.equals(current.getDescriptor())) {
                event.setDenied(new PermissionException(new StringBuffer().append(handler).append(strings[9]).append(handler.getSession()).append("").toString()));
            }
            if (flag != 0) break;
        }
    }

    /**
     * Provides the default SFTP configuration and the available algorithms.
     *
     * @param event event
     */
    public synchronized void handleConfigure(ConfigRequest event) {
        // The configuration holds only preferred names, while the algorithms list every registered
        // name. Example: key exchange entries a (preferred) and b (not preferred) give a default
        // of [a] but an available list of [a, b].
        event.setConfiguration(buildConfiguration());
        event.setAlgorithms(buildAlgorithms());
    }

    /**
     * Responds with an SFTP configuration.
     *
     * @param event event
     */
    public synchronized void handleGetConfigurationFor(ConfigQuery event) {
        // Returns the domain's stored configuration, with the preferred-algorithm defaults passed
        // in alongside.
        event.setConfiguration(loadConfiguration(event.getDomain(), buildConfiguration()));
    }

    /**
     * Saves an SFTP configuration.
     *
     * @param event event.
     */
    public synchronized void handleUpdate(DomainConfigurationWriter event) {
        // Uses the same cached configuration class as handleStart, loading it here if no start has
        // happened yet.
        saveConfiguration(event, sftpConfigurationClass == null ? (sftpConfigurationClass = loadClass(strings[10])) : sftpConfigurationClass);
    }

    public synchronized void handleGetServiceClass(ReadRequest event) {
        // Reports the class cached in serviceClass, loading it on first use.
        event.setServiceClass(serviceClass == null ? (serviceClass = loadClass(strings[0])) : serviceClass);
    }

    /**
     * Denies the service if its host and port fail verification.
     *
     * @param event event
     */
    public synchronized void handleVerifyPort(ServicePermissionChecker event) {
        if (!isSupported(event.getServiceDescriptor())) {
            return;
        }

        SftpServiceDescriptor descriptor = (SftpServiceDescriptor) event.getServiceDescriptor();
        // When verification fails, the message is built from strings[2], the host, the port, then
        // strings[1]. A passing port leaves the event untouched.
        boolean result = InetTools.verifyPort(descriptor.getHost(), descriptor.getPort(), false);
        if (!result) {
            event.setDenied(new PermissionException(new StringBuffer().append(strings[2]).append(descriptor.getHost()).append("").append(descriptor.getPort()).append(strings[1]).toString()));
        }
    }

    protected void registerListeners() {
        super.registerListeners();
        // Binds this manager for five further event types after the superclass bindings.
        eventContext.bind(eventTypeA == null ? (eventTypeA = loadClass(strings[5])) : eventTypeA, this);
        eventContext.bind(eventTypeB == null ? (eventTypeB = loadClass(strings[4])) : eventTypeB, this);
        eventContext.bind(eventTypeC == null ? (eventTypeC = loadClass(strings[7])) : eventTypeC, this);
        eventContext.bind(eventTypeD == null ? (eventTypeD = loadClass(strings[6])) : eventTypeD, this);
        eventContext.bind(eventTypeE == null ? (eventTypeE = loadClass(strings[3])) : eventTypeE, this);
    }

    protected boolean isSupported(ServiceDescriptor descriptor) {
        // The comparison is by exact class, so a subclass of the SFTP descriptor class is not
        // supported. A null descriptor throws a NullPointerException at getClass.
        return (sftpDescriptorClass == null ? (sftpDescriptorClass = loadClass(strings[12])) : sftpDescriptorClass).equals(descriptor.getClass());
    }

    private boolean isSftpService(AbstractMftComponent service) {
        return (serviceClass == null ? (serviceClass = loadClass(strings[0])) : serviceClass).equals(service.getClass());
    }

    private SftpConfiguration buildConfiguration() {
        return new SftpConfiguration("", strings[14], "", enabledNames(kexAlgorithms), enabledNames(cipherAlgorithms), enabledNames(macAlgorithms), enabledNames(hostKeyAlgorithms), 300000L, null, null);
    }

    private String[] enabledNames(Map provider) {
        int flag = ServiceHandler.controlFlag;
        List names = new ArrayList();
        // Collects the keys of preferred entries in map order. Example: entries a (preferred), b
        // and c (preferred) give [a, c], and an empty map gives an empty array.
        for (Iterator iterator = provider.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (((AlgorithmEntry) entry.getValue()).isPreferred()) {
                names.add(entry.getKey());
            }
            if (flag != 0) break;
        }
        return (String[]) names.toArray(new String[names.size()]);
    }

    private SftpAlgorithms buildAlgorithms() {
        Collection kexKeys = kexAlgorithms.keySet();
        Collection cipherKeys = cipherAlgorithms.keySet();
        Collection macKeys = macAlgorithms.keySet();
        Collection hostKeys = hostKeyAlgorithms.keySet();
        // Lists every key of each map, preferred or not, in registration order.
        return new SftpAlgorithms((String[]) kexKeys.toArray(new String[kexKeys.size()]), (String[]) cipherKeys.toArray(new String[cipherKeys.size()]), (String[]) macKeys.toArray(new String[macKeys.size()]), (String[]) hostKeys.toArray(new String[hostKeys.size()]));
    }

    static Class loadClass(String s) {
        try {
            try {
                return Class.forName(s);
            } catch (ClassNotFoundException e) {
                // A missing class becomes a NoClassDefFoundError. The outer catch sends every
                // Throwable through rethrow unchanged.
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static Class[] getClasses() {
        // Returns the array built in the static initializer itself, not a copy.
        return sharedClasses;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is flipped here, with key 119. Longer inputs reach decode
            // unchanged.
            chars[0] ^= 119;
        }
        return chars;
    }

    // XORs each character with a rotating five-value key
    private static String decode(char[] chars) {
        int length = chars.length, limit = length;
        char[] result = chars;
        // Example: index 2 uses key 106, and index 9 uses 9 % 5 = 4, which is key 119.
        for (int i = 0; limit > i; result[i] ^= (char) (i % 5 == 0 ? 109 : i % 5 == 1 ? 2 : i % 5 == 2 ? 106 : i % 5 == 3 ? 88 : 119)
            , i++
        )
            ;
        return new String(result).intern();
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because of type erasure, a checked Throwable passes out of this method without any
        // throws clause at the call site.
        throw (T) thrown;
    }

    static {
        // Runs during class initialization, after the strings array field initializer. A class
        // that cannot be found makes loadClass's NoClassDefFoundError propagate, and class
        // initialization fails.
        sharedClasses = new Class[]{
                cachedClassT == null ? (cachedClassT = loadClass(decode(toChars("")))) : cachedClassT,
                cachedClassU == null ? (cachedClassU = loadClass(decode(toChars("")))) : cachedClassU,
                cachedClassV == null ? (cachedClassV = loadClass(decode(toChars("")))) : cachedClassV,
                cachedClassW == null ? (cachedClassW = loadClass(decode(toChars("")))) : cachedClassW,
                cachedClassX == null ? (cachedClassX = loadClass(decode(toChars("")))) : cachedClassX,
                cachedClassY == null ? (cachedClassY = loadClass(decode(toChars("")))) : cachedClassY,
                cachedClassZ == null ? (cachedClassZ = loadClass(decode(toChars("")))) : cachedClassZ,
                cachedClassA == null ? (cachedClassA = loadClass(decode(toChars("")))) : cachedClassA,
                cachedClassB == null ? (cachedClassB = loadClass(decode(toChars("")))) : cachedClassB,
        };
    }
}
