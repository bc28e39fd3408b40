/*
 * Builds the server side of an SFTP service. bindServices creates a SocketRequestHandler, binds
 * connection, login, access-control and file-transfer event handlers for the domain to the event
 * context, and attaches a dispatcher chain. That chain holds the host key and the negotiated
 * algorithms, then an authentication handler, a key exchange handler, a request router and finally
 * a session handler with its registries. Algorithms are chosen by matching the names listed in
 * SftpConfiguration against the factory maps given to create, in configuration order. The
 * authentication type is read from the descriptor when the chain is built, and
 * configureAuthentication maps a built chain back to that type string.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.CompressionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.MacFactory;
import com.elrorio.inet.ssh.util.keyreader.CipherFactory;

import com.elrorio.inet.AbstractSessionHandler2;
import com.elrorio.inet.AuthHandler2;
import com.elrorio.inet.AuthRequestHandler;
import com.elrorio.inet.AuthenticationHandler2;
import com.elrorio.inet.ChannelRegistryFactory;
import com.elrorio.inet.DefaultHandlerRegistryFactory;
import com.elrorio.inet.DsaSignatureHandler;
import com.elrorio.inet.KeyExchangeHandler;
import com.elrorio.inet.KeyPairAuthentication;
import com.elrorio.inet.PacketRegistry2;
import com.elrorio.inet.ProtocolVersion;
import com.elrorio.inet.RequestDispatcher2;
import com.elrorio.inet.RequestHandler2;
import com.elrorio.inet.RequestProcessor;
import com.elrorio.inet.RequestRouter;
import com.elrorio.inet.RsaSignatureHandler;
import com.elrorio.inet.SecureLoginHandler;
import com.elrorio.inet.SessionHandler2;
import com.elrorio.inet.SocketRequestHandler;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.common.KeyPairLookup;
import com.elrorio.inet.mft.management.descriptors.SftpConfiguration;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.security.AccessControlHandler;
import com.elrorio.inet.mft.transport.ChannelOpenHandler;
import com.elrorio.inet.mft.transport.ConnectionAcceptHandler;
import com.elrorio.inet.mft.transport.ConnectionCloseHandler;
import com.elrorio.inet.mft.transport.ConnectionLimitHandler;
import com.elrorio.inet.mft.transport.FileTransferHandler;
import com.elrorio.inet.mft.transport.LoginHandler;
import com.elrorio.inet.mft.transport.LogoutHandler;
import com.elrorio.inet.mft.transport.SessionEventHandler;
import com.elrorio.inet.mft.transport.SubsystemEventHandler;
import com.elrorio.inet.mft.transport.TransportServiceFactory;
import com.elrorio.inet.mft.transport.TransportSettings;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.security.KeyPair;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class SftpSessionFactory {

    /**
     * All seven arguments pass through Assert before construction. The maps are kept by reference,
     * so entries the caller adds later are still seen when bindServices runs.
     */
    public static SftpSessionFactory create(MftDomain manager, SftpConfiguration configuration,
                                            SftpServiceDescriptor descriptor, Map kexAlgorithms,
                                            Map cipherAlgorithms, Map macAlgorithms, Map compressionAlgorithms)
    {
        Assert.notNull(manager);
        Assert.notNull(configuration);
        Assert.notNull(descriptor);
        Assert.notNull(kexAlgorithms);
        Assert.notNull(cipherAlgorithms);
        Assert.notNull(macAlgorithms);
        Assert.notNull(compressionAlgorithms);
        return new SftpSessionFactory(manager, configuration, descriptor, kexAlgorithms, cipherAlgorithms,
                                      macAlgorithms, compressionAlgorithms);
    }

    /**
     * Only the descriptor is set. The domain, configuration and algorithm maps are null, so
     * bindServices, configureAuthentication and the buffer size getters need a factory made by
     * create.
     */
    public static SftpSessionFactory createDefault()
    {
        return new SftpSessionFactory(null, null, new SftpServiceDescriptor(), null, null, null, null);
    }

    
    private SftpSessionFactory(MftDomain manager, SftpConfiguration configuration, SftpServiceDescriptor descriptor,
                               Map kexAlgorithms, Map cipherAlgorithms, Map macAlgorithms, Map compressionAlgorithms)
    {
        this.manager = manager;
        this.configuration = configuration;
        this.descriptor = descriptor;
        this.kexAlgorithms = kexAlgorithms;
        this.cipherAlgorithms = cipherAlgorithms;
        this.macAlgorithms = macAlgorithms;
        this.compressionAlgorithms = compressionAlgorithms;
    }

    public SftpServiceDescriptor getDescriptor()
    {
        return descriptor;
    }

    public String getHost()
    {
        return descriptor.getHost();
    }

    /**
     * The host, port and key alias setters write into the descriptor object that was passed in, so
     * the caller's descriptor changes as well.
     */
    public void setHost(String host)
    {
        descriptor.setHost(host);
    }

    public int getPort()
    {
        return descriptor.getPort();
    }

    public void setPort(int port)
    {
        descriptor.setPort(port);
    }

    public String getKeyAlias()
    {
        return descriptor.getKeyAlias();
    }

    /**
     * bindHostKey reads the alias while the chain is built, so it must be set before bindServices
     * to select the intended key pair.
     */
    public void setKeyAlias(String keyAlias)
    {
        descriptor.setKeyAlias(keyAlias);
    }

    /**
     * Builds the socket handler and binds it, followed by nine handlers that all share this
     * domain, under one event class on the context. The class is cached in SftpServiceManager,
     * loaded by the first null check and reused by every later one. The processing chain is
     * attached to the socket handler last, under the processor class.
     */
    public SocketRequestHandler bindServices(EventContext context)
    {
        SocketRequestHandler socketHandler =
                new SocketRequestHandler(configuration.getConnectionTimeout(), configuration.getStartupBanner(),
                                         new ProtocolVersion(2, 0, configuration.getSoftwareVersion(), null));
        context.bind(SftpServiceManager.eventHandlerClass == null
                ? (SftpServiceManager.eventHandlerClass = SftpServiceManager.loadClass(ENCRYPTED_STRINGS[0]))
                : SftpServiceManager.eventHandlerClass, socketHandler);
        context.bind(SftpServiceManager.eventHandlerClass == null
                ? (SftpServiceManager.eventHandlerClass = SftpServiceManager.loadClass(ENCRYPTED_STRINGS[0]))
                : SftpServiceManager.eventHandlerClass, new ConnectionAcceptHandler(manager));
        context.bind(SftpServiceManager.eventHandlerClass == null
                ? (SftpServiceManager.eventHandlerClass = SftpServiceManager.loadClass(ENCRYPTED_STRINGS[0]))
                : SftpServiceManager.eventHandlerClass, new ConnectionCloseHandler(manager));
        context.bind(SftpServiceManager.eventHandlerClass == null
                ? (SftpServiceManager.eventHandlerClass = SftpServiceManager.loadClass(ENCRYPTED_STRINGS[0]))
                : SftpServiceManager.eventHandlerClass, new LoginHandler(manager));
        context.bind(SftpServiceManager.eventHandlerClass == null
                ? (SftpServiceManager.eventHandlerClass = SftpServiceManager.loadClass(ENCRYPTED_STRINGS[0]))
                : SftpServiceManager.eventHandlerClass, new SessionEventHandler(manager));
        context.bind(SftpServiceManager.eventHandlerClass == null
                ? (SftpServiceManager.eventHandlerClass = SftpServiceManager.loadClass(ENCRYPTED_STRINGS[0]))
                : SftpServiceManager.eventHandlerClass, new LogoutHandler(manager));
        context.bind(SftpServiceManager.eventHandlerClass == null
                ? (SftpServiceManager.eventHandlerClass = SftpServiceManager.loadClass(ENCRYPTED_STRINGS[0]))
                : SftpServiceManager.eventHandlerClass, new ConnectionLimitHandler(manager));
        context.bind(SftpServiceManager.eventHandlerClass == null
                ? (SftpServiceManager.eventHandlerClass = SftpServiceManager.loadClass(ENCRYPTED_STRINGS[0]))
                : SftpServiceManager.eventHandlerClass, new AccessControlHandler(manager));
        context.bind(SftpServiceManager.eventHandlerClass == null
                ? (SftpServiceManager.eventHandlerClass = SftpServiceManager.loadClass(ENCRYPTED_STRINGS[0]))
                : SftpServiceManager.eventHandlerClass, new FileTransferHandler(manager));
        // createHandlerChain reads the descriptor's authentication type and key alias at this
        // point, so both must already be set. An unknown authentication type throws
        // RuntimeException here, after the event handlers are already bound.
        socketHandler.bind(SftpServiceManager.processorClass == null
                ? (SftpServiceManager.processorClass = SftpServiceManager.loadClass(ENCRYPTED_STRINGS[10]))
                : SftpServiceManager.processorClass, createHandlerChain());
        return socketHandler;
    }

    /**
     * Records in the descriptor the type string that matches the authentication handler in a built
     * chain, the reverse of createAuthenticationHandler. AuthenticationHandler2 maps to entry 8,
     * AuthHandler2 to entry 4, AuthRequestHandler to entry 6 and SecureLoginHandler to entry 5.
     */
    public void configureAuthentication(SocketRequestHandler socketHandler)
    {
        List handlers = socketHandler.getHandlers(SftpServiceManager.processorClass == null
                ? (SftpServiceManager.processorClass = SftpServiceManager.loadClass(ENCRYPTED_STRINGS[10]))
                : SftpServiceManager.processorClass);
        // With no processors bound under the processor class, the descriptor is left unchanged.
        if (handlers == null)
        {
            return;
        }
        // Items that are not a RequestDispatcher2 are skipped. Only the first dispatcher is
        // examined, since every path inside the if returns or throws.
        for (int i = 0, n = handlers.size(); i < n; i++)
        {
            Object handler = handlers.get(i);
            if (handler instanceof RequestDispatcher2)
            {
                RequestDispatcher2 requestDispatcher = (RequestDispatcher2) handler;
    
                // Uses the same key (entry 2) under which createHandlerChain registered the
                // authentication handler. The cast throws ClassCastException if something other
                // than an AbstractSessionHandler2 is stored there.
                AbstractSessionHandler2 authHandler =
                        (AbstractSessionHandler2) requestDispatcher.findHandler(ENCRYPTED_STRINGS[2]);
                // The instanceof tests run in this fixed order and the first match wins, so a
                // handler that is an instance of more than one listed class gets the earliest
                // type.
                if (authHandler instanceof AuthenticationHandler2)
                {
                    descriptor.setAuthenticationType(ENCRYPTED_STRINGS[8]);
                    return;
                }
                if (authHandler instanceof AuthHandler2)
                {
                    descriptor.setAuthenticationType(ENCRYPTED_STRINGS[4]);
                    return;
                }
                if (authHandler instanceof AuthRequestHandler)
                {
                    descriptor.setAuthenticationType(ENCRYPTED_STRINGS[6]);
                    return;
                }
                if (authHandler instanceof SecureLoginHandler)
                {
                    descriptor.setAuthenticationType(ENCRYPTED_STRINGS[5]);
                    return;
                }
    
                // Reached when the handler matches none of the four classes, including when
                // findHandler returned null, since null fails every instanceof test.
                throw new RuntimeException(ENCRYPTED_STRINGS[11]);
            }
        }
    }

    public Integer getReceiveBufferSize()
    {
        return configuration.getReceiveBufferSize();
    }

    public Integer getSendBufferSize()
    {
        return configuration.getSendBufferSize();
    }

    
    /**
     * Host key and the four algorithm lists are added first, then two signature handlers under the
     * event class, both given the name in entry 3, and finally the authentication subtree under
     * the entry 2 key that configureAuthentication looks up.
     */
    private RequestProcessor createHandlerChain()
    {
        RequestDispatcher2 dispatcher = new RequestDispatcher2(SftpServiceManager.getClasses());
        bindHostKey(dispatcher);
        bindKeyExchanges(dispatcher);
        bindCiphers(dispatcher);
        bindMacs(dispatcher);
        bindCompressions(dispatcher);
        dispatcher.bind(SftpServiceManager.eventHandlerClass == null
                ? (SftpServiceManager.eventHandlerClass = SftpServiceManager.loadClass(ENCRYPTED_STRINGS[0]))
                : SftpServiceManager.eventHandlerClass, new RsaSignatureHandler(ENCRYPTED_STRINGS[3]));
        dispatcher.bind(SftpServiceManager.eventHandlerClass == null
                ? (SftpServiceManager.eventHandlerClass = SftpServiceManager.loadClass(ENCRYPTED_STRINGS[0]))
                : SftpServiceManager.eventHandlerClass, new DsaSignatureHandler(ENCRYPTED_STRINGS[3]));
        dispatcher.registerHandler(ENCRYPTED_STRINGS[2], createAuthenticationHandler());

        return dispatcher;
    }

    /**
     * Compares the descriptor's type, ignoring case, against the same four entries
     * configureAuthentication writes. A null or unmatched type throws RuntimeException with entry
     * 7. Each branch registers a new key-exchange subtree under entry 9, so every authentication
     * handler gets its own nested chain.
     */
    private RequestHandler2 createAuthenticationHandler()
    {
        String authenticationType = descriptor.getAuthenticationType();

        AbstractSessionHandler2 handler;
        String authBanner = configuration.getAuthBanner();

        if (ENCRYPTED_STRINGS[8].equalsIgnoreCase(authenticationType))
        {
            handler = new AuthenticationHandler2(authBanner);
            handler.registerHandler(ENCRYPTED_STRINGS[9], createKeyExchangeHandler());
            return handler;
        }
        if (ENCRYPTED_STRINGS[4].equalsIgnoreCase(authenticationType))
        {
            handler = new AuthHandler2(authBanner);
            handler.registerHandler(ENCRYPTED_STRINGS[9], createKeyExchangeHandler());
            return handler;
        }
        if (ENCRYPTED_STRINGS[6].equalsIgnoreCase(authenticationType))
        {
            handler = new AuthRequestHandler(authBanner);
            handler.registerHandler(ENCRYPTED_STRINGS[9], createKeyExchangeHandler());
            return handler;
        }
        if (ENCRYPTED_STRINGS[5].equalsIgnoreCase(authenticationType))
        {
            handler = new SecureLoginHandler(authBanner);
            handler.registerHandler(ENCRYPTED_STRINGS[9], createKeyExchangeHandler());
            return handler;
        }
        throw new RuntimeException(ENCRYPTED_STRINGS[7]);
    }

    /**
     * The key exchange handler wraps a single handshake handler built by createHandshakeHandler.
     */
    private RequestHandler2 createKeyExchangeHandler()
    {
        KeyExchangeHandler keyExchangeHandler = new KeyExchangeHandler();
        keyExchangeHandler.addHandler(createHandshakeHandler());

        return keyExchangeHandler;
    }

    /**
     * The router sends requests for the entry 14 key to the session handler built below.
     */
    private RequestHandler2 createHandshakeHandler()
    {
        RequestRouter requestRouter = new RequestRouter();
        requestRouter.addHandler(ENCRYPTED_STRINGS[14], createSubsystemHandler());
        return requestRouter;
    }

    /**
     * Binds three event handlers, then three registries under the registry class. The
     * SessionEventHandler here is a separate instance from the one bindServices binds on the
     * context.
     */
    private RequestHandler2 createSubsystemHandler()
    {
        SessionHandler2 subsystemHandler = new SessionHandler2();
        subsystemHandler.bind(SftpServiceManager.eventHandlerClass == null
                ? (SftpServiceManager.eventHandlerClass = SftpServiceManager.loadClass(ENCRYPTED_STRINGS[0]))
                : SftpServiceManager.eventHandlerClass, new SessionEventHandler(manager));
        subsystemHandler.bind(SftpServiceManager.eventHandlerClass == null
                ? (SftpServiceManager.eventHandlerClass = SftpServiceManager.loadClass(ENCRYPTED_STRINGS[0]))
                : SftpServiceManager.eventHandlerClass, new ChannelOpenHandler(manager));
        subsystemHandler.bind(SftpServiceManager.eventHandlerClass == null
                ? (SftpServiceManager.eventHandlerClass = SftpServiceManager.loadClass(ENCRYPTED_STRINGS[0]))
                : SftpServiceManager.eventHandlerClass, new SubsystemEventHandler(manager));
        subsystemHandler.bind(SftpServiceManager.registryClass == null
                ? (SftpServiceManager.registryClass = SftpServiceManager.loadClass(ENCRYPTED_STRINGS[1]))
                : SftpServiceManager.registryClass, DefaultHandlerRegistryFactory.createRegistry());
        subsystemHandler.bind(SftpServiceManager.registryClass == null
                ? (SftpServiceManager.registryClass = SftpServiceManager.loadClass(ENCRYPTED_STRINGS[1]))
                : SftpServiceManager.registryClass, ChannelRegistryFactory.createRegistry());
        subsystemHandler.bind(SftpServiceManager.registryClass == null
                ? (SftpServiceManager.registryClass = SftpServiceManager.loadClass(ENCRYPTED_STRINGS[1]))
                : SftpServiceManager.registryClass, PacketRegistry2.createRegistry());
        return subsystemHandler;
    }

    /**
     * Looks up the key pair for the configured alias in this domain. A null key pair would throw
     * NullPointerException at getPublic. An RSA public key selects entry 12 as the host key name,
     * and any other key type gets entry 13.
     */
    private void bindHostKey(RequestDispatcher2 dispatcher)
    {
        KeyPairLookup keyStore = new KeyPairLookup(manager, getKeyAlias());
        KeyPair keyPair = keyStore.execute().getKeyPair();
        String name = keyPair.getPublic() instanceof RSAPublicKey ? ENCRYPTED_STRINGS[12] : ENCRYPTED_STRINGS[13];
        dispatcher.addHostKey(name, new KeyPairAuthentication(keyPair));
    }

    /**
     * Walks the configured names in order and skips any name without a factory. For example,
     * configured [a, b, c] with factories only for a and c adds two instances and advertises [a,
     * c]. An empty configuration advertises an empty list, and a name listed twice is created and
     * advertised twice.
     */
    private void bindKeyExchanges(RequestDispatcher2 dispatcher)
    {
        String[] supportedKexes = configuration.getSupportedKexes();
        List kexNames = new ArrayList();
        for (int i = 0; i < supportedKexes.length; i++)
        {
            String name = supportedKexes[i];
            KeyExchangeFactory factory = (KeyExchangeFactory) kexAlgorithms.get(name);
            if (factory != null)
            {
                dispatcher.addKeyExchange(name, factory.create());
                kexNames.add(name);
            }
        }
        dispatcher.setKeyExchanges((String[]) kexNames.toArray(new String[kexNames.size()]));
    }

    /**
     * Applies the same filtering as bindKeyExchanges to ciphers. Each kept name gets its own
     * instance from factory.create, so dispatchers never share cipher objects.
     */
    private void bindCiphers(RequestDispatcher2 dispatcher)
    {
        String[] supportedCiphers = configuration.getSupportedCiphers();
        List cipherNames = new ArrayList();
        for (int i = 0; i < supportedCiphers.length; i++)
        {
            String name = supportedCiphers[i];
            CipherFactory factory = (CipherFactory) cipherAlgorithms.get(name);
            if (factory != null)
            {
                dispatcher.addCipher(name, factory.create());
                cipherNames.add(name);
            }
        }
        dispatcher.setCiphers((String[]) cipherNames.toArray(new String[cipherNames.size()]));
    }

    /**
     * Same filtering for MACs: the advertised order follows the configuration, limited to names
     * that have a factory.
     */
    private void bindMacs(RequestDispatcher2 dispatcher)
    {
        String[] supportedMacs = configuration.getSupportedMacs();
        List macNames = new ArrayList();
        for (int i = 0; i < supportedMacs.length; i++)
        {
            String name = supportedMacs[i];
            MacFactory factory = (MacFactory) macAlgorithms.get(name);
            if (factory != null)
            {
                dispatcher.addMac(name, factory.create());
                macNames.add(name);
            }
        }
        dispatcher.setMacs((String[]) macNames.toArray(new String[macNames.size()]));
    }

    /**
     * Same filtering for compressions. If no configured name has a factory, the dispatcher
     * receives an empty list.
     */
    private void bindCompressions(RequestDispatcher2 dispatcher)
    {
        String[] supportedCompressions = configuration.getSupportedCompressions();
        List compressionNames = new ArrayList();
        for (int i = 0; i < supportedCompressions.length; i++)
        {
            String name = supportedCompressions[i];
            CompressionFactory factory = (CompressionFactory) compressionAlgorithms.get(name);
            if (factory != null)
            {
                dispatcher.addCompression(name, factory.create());
                compressionNames.add(name);
            }
        }
        dispatcher.setCompressions((String[]) compressionNames.toArray(new String[compressionNames.size()]));
    }

    /**
     * Domain handed to every event handler and to the host key lookup; it is null only in a
     * factory made by createDefault.
     */
    private final MftDomain manager;
    private final SftpConfiguration configuration;
    private final SftpServiceDescriptor descriptor;
    private final Map kexAlgorithms;
    private final Map cipherAlgorithms;
    private final Map macAlgorithms;
    private final Map compressionAlgorithms;
    /**
     * The table entries are used by role: 0 event class, 1 registry class, 2 authentication key, 3
     * signature name, 4, 5, 6 and 8 authentication types, 7 and 11 error texts, 9 key exchange
     * key, 10 processor class, 12 and 13 host key names, 14 router key.
     */
    private static final String[] ENCRYPTED_STRINGS = {
            decryptString(toXorChars("")), 
            decryptString(toXorChars("")), 
            decryptString(toXorChars("")), 
            decryptString(toXorChars("")), 
            decryptString(toXorChars("")), 
            decryptString(toXorChars("")), 
            decryptString(toXorChars("")), 
            decryptString(toXorChars("")), 
            decryptString(toXorChars("")), 
            decryptString(toXorChars("")), 
            decryptString(toXorChars("")), 
            decryptString(toXorChars("")), 
            decryptString(toXorChars("")), 
            decryptString(toXorChars("")), 
            decryptString(toXorChars(""))};

      /**
       * Only a one-character input is changed, XORed with 0xa; any other input is returned
       * unchanged.
       */
      private static char[] toXorChars(String source)
      {
          char chars[] = source.toCharArray();
          if(chars.length == 1)
              chars[0] ^= 0xa;
          return chars;
      }

      // XOR-decodes an obfuscated string literal with a five-character key
      private static String decryptString(char chars[])
      {
          for(int i = 0; i < chars.length; i++)
              chars[i] = (char)(chars[i] ^ "sC\rz\n"
                      .charAt(i % 5));

          return (new String(chars)).intern();
      }
}
