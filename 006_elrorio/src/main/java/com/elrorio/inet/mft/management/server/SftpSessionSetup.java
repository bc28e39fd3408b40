/*
 * Holds the settings of one SFTP service and turns them into the handler tree a server connection
 * runs on. Instances come from create, which demands every input, or createDefault, which carries
 * only a fresh descriptor for editing host, port and key alias. buildContext binds
 * connection-level handlers on an EventContext and attaches an AlgorithmNegotiator holding the
 * host key, the configured key-exchange, cipher, MAC and compression factories, signature handlers
 * and an authentication handler chosen by the descriptor's type. selectAuthenticationType reads
 * such a tree back and writes the matching type name into the descriptor.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.AuthHandler;
import com.elrorio.inet.AuthRequestHandler;
import com.elrorio.inet.BannerExchange;
import com.elrorio.inet.ContextHandler;
import com.elrorio.inet.DsaSignatureHandler;
import com.elrorio.inet.AlgorithmNegotiator;
import com.elrorio.inet.HandlerRegistry;
import com.elrorio.inet.HandlerRegistry2;
import com.elrorio.inet.HandlerRegistryFactory;
import com.elrorio.inet.IdentificationString;
import com.elrorio.inet.KeyPairHolder2;
import com.elrorio.inet.PublicKeyAuthHandler;
import com.elrorio.inet.ResponseHandler;
import com.elrorio.inet.RsaSignatureHandler;
import com.elrorio.inet.SecureRequestHandler;
import com.elrorio.inet.ServerChannelManager;
import com.elrorio.inet.ServerEventDispatcher;
import com.elrorio.inet.VfsEventHandler;
import com.elrorio.inet.mft.common.KeyPairRequest;
import com.elrorio.util.event.HandleException;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.descriptors.SftpConfiguration;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.security.SecurityEventHandler;
import com.elrorio.inet.mft.transport.CommandEventHandler;
import com.elrorio.inet.mft.transport.CommandReplyEventHandler;
import com.elrorio.inet.mft.transport.ConnectionEventHandler;
import com.elrorio.inet.mft.transport.FileEventHandler;
import com.elrorio.inet.mft.transport.FileTransferPermissionHandler;
import com.elrorio.inet.mft.transport.KeyAuthHandler;
import com.elrorio.inet.mft.transport.LoginEventHandler;
import com.elrorio.inet.mft.transport.PermissionHandler;
import com.elrorio.inet.mft.transport.TransferEventHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

import java.security.KeyPair;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class SftpSessionSetup {
    /**
     * Event-class keys resolved by name on first use and cached for later binds: handlerClass keys
     * the handlers, transportClass the AlgorithmNegotiator, registryClass the VFS registries.
     */
    static Class handlerClass;
    static Class transportClass;
    static Class registryClass;


    /**
     * Every argument is checked with Assert.notNull; the maps are later read by algorithm name,
     * and their values are cast to the entry types used in the bind methods, so other value types
     * end in ClassCastException.
     */
    public static SftpSessionSetup create(MftDomain mftContext,
                                          SftpConfiguration configuration,
                                          SftpServiceDescriptor descriptor,
                                          Map kexFactories,
                                          Map cipherFactories,
                                          Map macFactories,
                                          Map compressionFactories) {
        Assert.notNull(mftContext);
        Assert.notNull(configuration);
        Assert.notNull(descriptor);
        Assert.notNull(kexFactories);
        Assert.notNull(cipherFactories);
        Assert.notNull(macFactories);
        Assert.notNull(compressionFactories);
        return new SftpSessionSetup(mftContext,
                                    configuration,
                                    descriptor,
                                    kexFactories,
                                    cipherFactories,
                                    macFactories,
                                    compressionFactories);
    }


    /**
     * Only the descriptor is set; configuration, mftContext and the maps stay null, so
     * buildContext and the buffer-size getters fail with NullPointerException on such an instance
     * while the descriptor accessors work.
     */
    public static SftpSessionSetup createDefault() {
        return new SftpSessionSetup(null, null, new SftpServiceDescriptor(), null, null, null, null);
    }

    private SftpSessionSetup(MftDomain mftContext,
                             SftpConfiguration configuration,
                             SftpServiceDescriptor descriptor,
                             Map kexFactories,
                             Map cipherFactories,
                             Map macFactories,
                             Map compressionFactories) {
        this.mftContext = mftContext;
        this.configuration = configuration;
        this.descriptor = descriptor;
        this.kexFactories = kexFactories;
        this.cipherFactories = cipherFactories;
        this.macFactories = macFactories;
        this.compressionFactories = compressionFactories;
    }

    /**
     * The field itself is returned, so changes made through it or by selectAuthenticationType are
     * seen by later buildContext calls.
     */
    public SftpServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public String getHost() {
        return descriptor.getHost();
    }

    public void setHost(String host) {
        descriptor.setHost(host);
    }

    public int getPort() {
        return descriptor.getPort();
    }

    public void setPort(int port) {
        descriptor.setPort(port);
    }

    /**
     * bindHostKey reads the alias during buildContext, so it must be set before that call.
     */
    public String getKeyAlias() {
        return descriptor.getKeyAlias();
    }

    public void setKeyAlias(String keyAlias) {
        descriptor.setKeyAlias(keyAlias);
    }

    /**
     * Requires an instance from create. The banner is bound first, then eight handlers sharing
     * mftContext, all under handlerClass; the transport chain is built last and bound to the
     * banner rather than the context, which is where selectAuthenticationType later finds it.
     */
    public BannerExchange buildContext(EventContext context) {
        boolean flag = ServerFlags.active;
        BannerExchange result = new BannerExchange(configuration.getConnectionTimeout(),
                                                   configuration.getStartupBanner(),
                                                   new IdentificationString(2,
                                                                            0,
                                                                            configuration.getSoftwareVersion(),
                                                                            null));
        context.bind(handlerClass == null ? (handlerClass = SftpServiceHandler.loadClass(encodedStrings[8])) : handlerClass, result);
        context.bind(handlerClass == null ? (handlerClass = SftpServiceHandler.loadClass(encodedStrings[8])) : handlerClass, new ConnectionEventHandler(mftContext));
        context.bind(handlerClass == null ? (handlerClass = SftpServiceHandler.loadClass(encodedStrings[8])) : handlerClass, new CommandReplyEventHandler(mftContext));
        context.bind(handlerClass == null ? (handlerClass = SftpServiceHandler.loadClass(encodedStrings[8])) : handlerClass, new PermissionHandler(mftContext));
        context.bind(handlerClass == null ? (handlerClass = SftpServiceHandler.loadClass(encodedStrings[8])) : handlerClass, new CommandEventHandler(mftContext));
        context.bind(handlerClass == null ? (handlerClass = SftpServiceHandler.loadClass(encodedStrings[8])) : handlerClass, new LoginEventHandler(mftContext));
        context.bind(handlerClass == null ? (handlerClass = SftpServiceHandler.loadClass(encodedStrings[8])) : handlerClass, new KeyAuthHandler(mftContext));
        context.bind(handlerClass == null ? (handlerClass = SftpServiceHandler.loadClass(encodedStrings[8])) : handlerClass, new SecurityEventHandler(mftContext));
        context.bind(handlerClass == null ? (handlerClass = SftpServiceHandler.loadClass(encodedStrings[8])) : handlerClass, new TransferEventHandler(mftContext));
        result.bind(transportClass == null ? (transportClass = SftpServiceHandler.loadClass(encodedStrings[4])) : transportClass, createTransportHandlers());
        if (Event.flag) {
            ServerFlags.active = !flag;
        }
        return result;
    }

    /**
     * Reverses createAuthHandler: it takes the handlers bound under transportClass, fetches the
     * auth handler registered under encodedStrings[2] in the first AlgorithmNegotiator, and
     * records the type name that createAuthHandler maps to that handler class. A banner with no
     * such handlers leaves the descriptor unchanged.
     */
    public void selectAuthenticationType(BannerExchange banner) {
        boolean flag = ServerFlags.active;
        List handlers = banner.getHandlers(transportClass == null ? (transportClass = SftpServiceHandler.loadClass(encodedStrings[4])) : transportClass);
        if (null == handlers) { return; }
        for (int i = 0, s = handlers.size(); i < s; i++) {
            Object eventHandler = handlers.get(i);
            if (eventHandler instanceof AlgorithmNegotiator) {
                // Same key createTransportHandlers uses when registering the auth handler.
                AuthHandler authHandler = (AuthHandler) ((AlgorithmNegotiator) eventHandler).getHandler(encodedStrings[2]);
                if (authHandler instanceof ResponseHandler) {
                    descriptor.setAuthenticationType(encodedStrings[1]);
                    if (!flag) { return; }
                }
                if (authHandler instanceof SecureRequestHandler) {
                    descriptor.setAuthenticationType(encodedStrings[6]);
                    if (!flag) { return; }
                }
                if (authHandler instanceof AuthRequestHandler) {
                    descriptor.setAuthenticationType(encodedStrings[5]);
                    if (!flag) { return; }
                }
                if (authHandler instanceof PublicKeyAuthHandler) {
                    descriptor.setAuthenticationType(encodedStrings[0]);
                    if (!flag) { return; }
                }
                // When ServerFlags.active was false at entry, this is reached only if the auth
                // handler matches none of the four classes, a null handler included.
                throw new RuntimeException(encodedStrings[3]);
            }
            if (flag) { break; }
        }
    }

    public Integer getReceiveBufferSize() {
        return configuration.getReceiveBufferSize();
    }

    public Integer getSendBufferSize() {
        return configuration.getSendBufferSize();
    }

    /**
     * Assembly order is host key, then key-exchange, cipher, MAC and compression lists, then RSA
     * and DSA signature handlers, then the auth handler; a host key that cannot be resolved throws
     * before any algorithm is added.
     */
    private AlgorithmNegotiator createTransportHandlers() {
        AlgorithmNegotiator handlerChain = new AlgorithmNegotiator(SftpServiceHandler.getRegisteredClasses());
        bindHostKey(handlerChain);
        bindKexAlgorithms(handlerChain);
        bindCiphers(handlerChain);
        bindMacs(handlerChain);
        bindCompressions(handlerChain);
        handlerChain.bind(handlerClass == null ? (handlerClass = SftpServiceHandler.loadClass(encodedStrings[8])) : handlerClass, new RsaSignatureHandler(encodedStrings[12]));
        handlerChain.bind(handlerClass == null ? (handlerClass = SftpServiceHandler.loadClass(encodedStrings[8])) : handlerClass, new DsaSignatureHandler(encodedStrings[12]));
        // Registered under encodedStrings[2], the key selectAuthenticationType uses to find it
        // again.
        handlerChain.register(encodedStrings[2], createAuthHandler());
        return handlerChain;
    }

    /**
     * Compares the descriptor's type case-insensitively against four names and builds the matching
     * handler with the configuration's auth banner, attaching a new service chain under
     * encodedStrings[10]. A null or unknown type matches no branch, since equalsIgnoreCase(null)
     * is false, and reaches the RuntimeException.
     */
    private ContextHandler createAuthHandler() {
        boolean flag = ServerFlags.active;
        String type = descriptor.getAuthenticationType();
        String authBanner = configuration.getAuthBanner();

        AuthHandler result;
        if (encodedStrings[1].equalsIgnoreCase(type)) {
            result = new ResponseHandler(authBanner);
            if (!flag) {
                result.registerHandler(encodedStrings[10], createAuthHandlerChain());
                return result;
            }
        }
        if (encodedStrings[6].equalsIgnoreCase(type)) {
            result = new SecureRequestHandler(authBanner);
            if (!flag) {
                result.registerHandler(encodedStrings[10], createAuthHandlerChain());
                return result;
            }
        }
        if (encodedStrings[5].equalsIgnoreCase(type)) {
            result = new AuthRequestHandler(authBanner);
            if (!flag) {
                result.registerHandler(encodedStrings[10], createAuthHandlerChain());
                return result;
            }
        }
        if (encodedStrings[0].equalsIgnoreCase(type)) {
            result = new PublicKeyAuthHandler(authBanner);
            if (!flag) {
                result.registerHandler(encodedStrings[10], createAuthHandlerChain());
                return result;
            }
        }
        throw new RuntimeException(encodedStrings[11]);
    }

    /**
     * Each call builds a new dispatcher, channel manager and VFS handler, so no handler objects
     * are shared between auth handlers.
     */
    private ContextHandler createAuthHandlerChain() {
        ServerEventDispatcher result = new ServerEventDispatcher();
        result.addListener(createAuthMethods());
        return result;
    }

    private ContextHandler createAuthMethods() {
        ServerChannelManager result = new ServerChannelManager();
        // The service handlers are added under the name held in encodedStrings[7].
        result.addHandler(encodedStrings[7], createServiceHandlers());
        return result;
    }

    /**
     * Three file-operation handlers sharing mftContext go under handlerClass, then three newly
     * created registries under registryClass.
     */
    private ContextHandler createServiceHandlers() {
        VfsEventHandler result = new VfsEventHandler();
        result.bind(handlerClass == null ? (handlerClass = SftpServiceHandler.loadClass(encodedStrings[8])) : handlerClass, new CommandEventHandler(mftContext));
        result.bind(handlerClass == null ? (handlerClass = SftpServiceHandler.loadClass(encodedStrings[8])) : handlerClass, new FileEventHandler(mftContext));
        result.bind(handlerClass == null ? (handlerClass = SftpServiceHandler.loadClass(encodedStrings[8])) : handlerClass, new FileTransferPermissionHandler(mftContext));
        result.bind(registryClass == null ? (registryClass = SftpServiceHandler.loadClass(encodedStrings[9])) : registryClass, HandlerRegistryFactory.createRegistry());
        result.bind(registryClass == null ? (registryClass = SftpServiceHandler.loadClass(encodedStrings[9])) : registryClass, HandlerRegistry.createRegistry());
        result.bind(registryClass == null ? (registryClass = SftpServiceHandler.loadClass(encodedStrings[9])) : registryClass, HandlerRegistry2.createMessageRegistry());
        return result;
    }

    /**
     * Resolves the key pair named by the descriptor's key alias through mftContext; a
     * HandleException becomes an IllegalStateException with the same message, which aborts
     * buildContext.
     */
    private void bindHostKey(AlgorithmNegotiator handlerChain) {
        KeyPair kp;
        try {
            kp = new KeyPairRequest(mftContext, getKeyAlias()).resolve().getKeyPair();
        } catch (HandleException e) {
            throw new IllegalStateException(e.getMessage());
        }

        // An RSA public key selects encodedStrings[14]; any other key type selects
        // encodedStrings[13].
        String s = kp.getPublic() instanceof RSAPublicKey ? encodedStrings[14] : encodedStrings[13];
        handlerChain.addLogin(s, new KeyPairHolder2(kp));
    }

    /**
     * Keeps the configured order and drops names with no entry in kexFactories: configured {x, y,
     * z} with factories only for x and z registers x and z and sets the names to {x, z}. An empty
     * list, or one with no known names, sets an empty array.
     */
    private void bindKexAlgorithms(AlgorithmNegotiator handlerChain) {
        boolean flag = ServerFlags.active;
        String[] keyExchanges = configuration.getSupportedKexes();
        List supported = new ArrayList();
        for (int i = 0; i < keyExchanges.length; i++) {
            String keyExchange = keyExchanges[i];
            // Values in kexFactories must be DescriptorEntry; another type fails with
            // ClassCastException here.
            DescriptorEntry descriptor = (DescriptorEntry) kexFactories.get(keyExchange);
            if (descriptor != null) {
                handlerChain.addSession(keyExchange, descriptor.getDescriptor());
                supported.add(keyExchange);
            }
            if (flag) {
                break;
            }
        }
        handlerChain.setSessionNames((String[]) supported.toArray(new String[supported.size()]));
    }

    /**
     * Same filtering as bindKexAlgorithms, applied to ciphers against cipherFactories; the kept
     * names go to setCommandNames.
     */
    private void bindCiphers(AlgorithmNegotiator handlerChain) {
        boolean flag = ServerFlags.active;
        String[] ciphers = configuration.getSupportedCiphers();
        List supported = new ArrayList();
        for (int i = 0; i < ciphers.length; i++) {
            String cipher = ciphers[i];
            CipherFactoryEntry descriptor = (CipherFactoryEntry) cipherFactories.get(cipher);
            if (descriptor != null) {
                handlerChain.addCommand(cipher, descriptor.getDescriptor());
                supported.add(cipher);
            }
            if (flag) {
                break;
            }
        }
        handlerChain.setCommandNames((String[]) supported.toArray(new String[supported.size()]));
    }

    /**
     * Same filtering for MACs against macFactories, reported through setResponseNames.
     */
    private void bindMacs(AlgorithmNegotiator handlerChain) {
        boolean flag = ServerFlags.active;
        String[] macs = configuration.getSupportedMacs();
        List supported = new ArrayList();
        for (int i = 0; i < macs.length; i++) {
            String mac = macs[i];
            MacFactoryEntry descriptor = (MacFactoryEntry) macFactories.get(mac);
            if (descriptor != null) {
                handlerChain.addResponse(mac, descriptor.getDescriptor());
                supported.add(mac);
            }
            if (flag) {
                break;
            }
        }
        handlerChain.setResponseNames((String[]) supported.toArray(new String[supported.size()]));
    }

    /**
     * Same filtering for compression names against compressionFactories, reported through
     * setEventNames.
     */
    private void bindCompressions(AlgorithmNegotiator handlerChain) {
        boolean flag = ServerFlags.active;
        String[] compressions = configuration.getSupportedCompressions();
        List supported = new ArrayList();
        for (int i = 0; i < compressions.length; i++) {
            String compression = compressions[i];
            CompressionFactoryEntry descriptor = (CompressionFactoryEntry) compressionFactories.get(compression);
            if (descriptor != null) {
                handlerChain.addEvent(compression, descriptor.getDescriptor());
                supported.add(compression);
            }
            if (flag) {
                break;
            }
        }
        handlerChain.setEventNames((String[]) supported.toArray(new String[supported.size()]));
    }




    /**
     * Set once by the constructor; in a createDefault instance every field except descriptor is
     * null.
     */
    private final MftDomain mftContext;
    private final SftpConfiguration configuration;
    private final SftpServiceDescriptor descriptor;
    private final Map kexFactories;
    private final Map cipherFactories;
    private final Map macFactories;
    private final Map compressionFactories;
    /**
     * Built once at class initialization; entries serve as authentication type names, class names
     * for loadClass, registration keys and exception messages.
     */
    private static final String encodedStrings[] = {
        decodeString(toXorChars("")), decodeString(toXorChars("")),
        decodeString(toXorChars("")), decodeString(toXorChars("")),
        decodeString(toXorChars("")), decodeString(toXorChars("")),
        decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
        decodeString(toXorChars("")), decodeString(toXorChars("")),
        decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };


    private static char[] toXorChars(String s) {
        char[] ac = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 0x45;
        return ac;
    }



    /**
     * XORs each character with one of five constants picked by index modulo 5 and interns the
     * result; toXorChars first XORs a lone character with the fifth constant.
     */
    private static String decodeString(char ac[]) {
        int i=0;
        for(int l=ac.length; l>i; i++) {
            switch(i % 5) {
            case 0: ac[i] ^= 6;
            break;
            case 1: ac[i] ^= 19;
            break;
            case 2: ac[i] ^= 39;
            break;
            case 3: ac[i] ^= 99;
            break;
            default: ac[i] ^= 69;
            break;
            }
        }
        return (new String(ac)).intern();
    }
}
