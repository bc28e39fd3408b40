/*
 * Builds an HTTP file-transfer service for a domain and answers service, descriptor, bind,
 * configuration, session-bind and class-provide requests delivered through an EventContext. The
 * constructor binds this object to event classes, and from then on the context calls the
 * synchronized handlers. For a service request, permission is checked first. The configuration is
 * then resolved against a static default, and a new HttpService is created with a fixed list of
 * message handlers bound to it. Class objects used as keys and filters are looked up by name on
 * first use and cached in static fields shared by every instance. The class names, the log message
 * and the property pairs are produced by decodeString at class initialisation.
 */
package com.elrorio.inet.mft.management.server;



import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.descriptors.HttpConfiguration;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.transport.web.accounts.LogoutHandler;
import com.elrorio.inet.mft.transport.web.accounts.ManageAccountHandler;
import com.elrorio.inet.mft.transport.web.accounts.ManageUsersHandler;
import com.elrorio.inet.mft.transport.web.accounts.ManageVirtualPathsHandler;
import com.elrorio.inet.mft.transport.web.accounts.password.ChangePasswordHandler;
import com.elrorio.inet.mft.transport.web.storage.HttpService;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.CwdMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.DeleteMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.DownloadMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.EmailFileMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.ListMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.MakeDirMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.PrepareUploadMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.RenameMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.SwitchUiMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.UploadCancelMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.UploadMessageHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.serialization.xml.ByteArrayShell;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

/**
 * One instance serves as handler for several interfaces, so it can be bound to several event
 * classes on one context. Its public handlers are synchronized on the instance, so the handlers of
 * one manager run one at a time. The static caches further down are shared by all instances.
 */
public class HttpServiceManager extends AbstractServiceHandler implements ServiceRequestHandler, ServiceDescriptorHandler, PermissionListener, ServiceCreateHandler, SessionBindHandler, ConfigurationRequest.Handler, ClassProvideRequest.Handler {

    /**
     * Codec built once in the static block from a decoded name; its only use is as an argument to
     * defaultConfiguration.
     */
    private static final ByteArrayShell shellCodec;
    /**
     * Filled in the static block, then both wrapped in defaultConfiguration and passed to
     * correctLanguages for each configuration resolved in handleServiceRequest.
     */
    private static final TaggedProperties defaultProperties;
    /**
     * File name joined to the domain's storage directory in createHttpService to give the path of
     * the data file handed to EmailFileMessageHandler.
     */
    private static final String emailFileName = decodeString(toXorChars(""));
    /**
     * Read by index. Entries 0, 1, 2, 4, 5, 6, 7 and 8 feed truncate for descriptorClass,
     * pluginEventClass, configurationClass, configEventClass, uiEventClass, sessionEventClass,
     * serviceEventClass and messageHandlerClass respectively. Entry 3 is the log message for
     * failed service requests. As a static field initialiser written before the static block, it
     * runs before that block, in textual order.
     */
    private static final String[] decodedNames = new String[] {
    		decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars(""))
	};

    /**
     * Shared fallback, passed as the default to resolveConfiguration and loadConfiguration, and
     * returned as this very object by provideConfiguration. It is assigned last in the static
     * block because it needs shellCodec and defaultProperties.
     */
    private static final HttpConfiguration defaultConfiguration;

    static {
        // Created first so the HttpConfiguration built at the end of this block can take it.
        shellCodec = new ByteArrayShell(decodeString(toXorChars("")));

        // Each following call stores one decoded key with its decoded value; every pair is in
        // place before defaultProperties is wrapped into defaultConfiguration.
        defaultProperties = new TaggedProperties();
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));
        // The defaults go in as a one-element TaggedProperties array beside shellCodec; the
        // remaining arguments are fixed literals carried by every request that falls back to this
        // configuration.
        defaultConfiguration = new HttpConfiguration(
                new TaggedProperties[]{defaultProperties}, shellCodec, null, true, "", true, true, 600000L, true);
    }

    /**
     * Factory for the email handler's data file, held apart from the DataFileFactory given to the
     * superclass; createHttpService calls it once for each new service.
     */
    private final DataFileFactory dataFileFactory2;

    // Lazily resolved class references
    static Class pluginEventClass;
    /**
     * Like pluginEventClass above, each of these fields stays null until first needed and then
     * holds the Class that truncate loaded for its entry in decodedNames. Being static, one cache
     * serves every instance.
     */
    static Class configurationClass;
    static Class descriptorClass;
    static Class sessionEventClass;
    static Class configEventClass;
    static Class serviceEventClass;
    static Class uiEventClass;
    static Class messageHandlerClass;

    /**
     * Takes two factories: dataFileFactory goes to the superclass, and emailFactory is kept for
     * the email handler of each service.
     */
    public HttpServiceManager(EventContext context,
            String clientId,
            DataFileFactory dataFileFactory,
            DataFileFactory emailFactory) {
        super(context, clientId, dataFileFactory);

        // emailFactory must be non-null, since createHttpService dereferences it for every service
        // it builds.
        Assert.notNull(emailFactory);

        dataFileFactory2 = emailFactory;

        // Binding runs last, after dataFileFactory2 is set, because once bound the context can
        // deliver requests that reach createHttpService, which reads that field.
        bindEvents();
    }

    /**
     * Turns a service request into a running HttpService. A request whose descriptor is not
     * exactly of class descriptorClass is left untouched. Otherwise the request receives the new
     * service through setComponent, or an error result if any step fails.
     */
    @Override
    public synchronized void handleServiceRequest(ServiceRequest request) {
        // isHandled compares classes exactly, so a subclass of the descriptor type does not match
        // and the request keeps no component and no error from this handler.
        if (!isHandled(request.getDescriptor())) {
            return;
        }
        try {
            // Permission is checked before anything is built. A PermissionException from this call
            // or any later step in the try becomes a PermissionDeniedResult.
            checkPermission(request, pluginEventClass == null ? (pluginEventClass = truncate(decodedNames[1])) : pluginEventClass);
            
            // Any ClassCastException from this cast lands in the Throwable branch as an
            // ErrorResult.
            HttpServiceDescriptor httpSd = (HttpServiceDescriptor) request.getDescriptor();
            // The request's own configuration is resolved under the configurationClass key, with
            // defaultConfiguration passed as the default.
            HttpConfiguration config = (HttpConfiguration) resolveConfiguration(request,
                    configurationClass == null ? (configurationClass = truncate(decodedNames[2])) : configurationClass,
                            defaultConfiguration);
            // Runs on the resolved configuration before the adapter is made, so the adapter is
            // built from the corrected object.
            config.correctLanguages(defaultProperties);
            // The adapter combines configuration and descriptor and goes into the HttpService
            // constructor as its importer.
            HttpServiceAdapter importer = HttpServiceAdapter.create(config, httpSd);
            request.setComponent(createHttpService(request.getDomain(), importer));
        } catch (PermissionException ignore) {
            request.setError(new PermissionDeniedResult());
        } catch (Throwable t) {
            // Everything else, including a NoClassDefFoundError from truncate and an IOException
            // from createHttpService, is logged at WARNING with decodedNames[3] as the message. It
            // is then set on the request as an ErrorResult wrapping the cause.
            logger2.log(Level.WARNING, decodedNames[3], t);
            request.setError(new ErrorResult(t));
        }
    }

    /**
     * Produces a descriptor for an existing component. Only a component whose class equals
     * pluginEventClass exactly is exported, into a fresh default adapter whose descriptor is then
     * stored on the event; other components leave the event unchanged.
     */
    @Override
    public synchronized void handleDescriptorEvent(ServiceDescriptorEvent2 e) {
        if (!isHttpServiceItem(e.getCommand())) {
            return;
        }

        HttpService httpService = (HttpService) e.getCommand();
        HttpServiceAdapter adapter = HttpServiceAdapter.createDefault();
        httpService.export(adapter);
        e.setDescriptor(adapter.getDescriptor());
    }

    /**
     * Passes the bind request to denyIfMatches along with descriptorClass and pluginEventClass,
     * loading either class here if it is still null.
     */
    @Override
    public synchronized void onEvent(BindRequest bindRequest) {
        denyIfMatches(bindRequest,
                descriptorClass == null ? (descriptorClass = truncate(decodedNames[0])) : descriptorClass,
                        pluginEventClass == null ? (pluginEventClass = truncate(decodedNames[1])) : pluginEventClass);
    }

    /**
     * Answers with the static defaultConfiguration itself; no new configuration object is built
     * per request in this method.
     */
    @Override
    public synchronized void provideConfiguration(ConfigurationRequest configurationRequest) {
        configurationRequest.setConfiguration(defaultConfiguration);
    }

    /**
     * Adds whatever loadConfiguration yields for the request's domain, with defaultConfiguration
     * given as the default.
     */
    @Override
    public synchronized void handleConfigEvent(ServiceCreateRequest serviceCreateRequest) {
        serviceCreateRequest.addConfiguration(loadConfiguration(serviceCreateRequest.getDomain(), defaultConfiguration));
    }

    /**
     * Delegates to applyConfiguration with configurationClass, the same key handleServiceRequest
     * uses to resolve configuration.
     */
    @Override
    public synchronized void handleRequest(SessionBindRequest sessionBindRequest) {
        applyConfiguration(sessionBindRequest,
                configurationClass == null ? (configurationClass = truncate(decodedNames[2])) : configurationClass);
    }

    /**
     * Reports pluginEventClass as the service class, the same class that checkPermission and
     * isHttpServiceItem use.
     */
    @Override
    public synchronized void provideServiceClass(ClassProvideRequest classProvideRequest) {
        classProvideRequest.setServiceClass(pluginEventClass == null ? (pluginEventClass = truncate(decodedNames[1])) : pluginEventClass);
    }

    /**
     * Registers this instance for four event classes after the superclass bindings. Each bind
     * loads its class through truncate on first use, so a name that cannot be resolved throws
     * NoClassDefFoundError out of the constructor.
     */
    @Override
    protected void bindEvents() {
        super.bindEvents();

        context.bind(sessionEventClass == null ? (sessionEventClass = truncate(decodedNames[6])) : sessionEventClass, this);
        context.bind(configEventClass == null ? (configEventClass = truncate(decodedNames[4])) : configEventClass, this);
        context.bind(serviceEventClass == null ? (serviceEventClass = truncate(decodedNames[7])) : serviceEventClass, this);
        context.bind(uiEventClass == null ? (uiEventClass = truncate(decodedNames[5])) : uiEventClass, this);
    }

    /**
     * Accepts only a descriptor whose runtime class is exactly descriptorClass. A null serviceItem
     * throws NullPointerException from getClass.
     */
    @Override
    protected boolean isHandled(ServiceDescriptor serviceItem) {
        return (descriptorClass == null ? (descriptorClass = truncate(decodedNames[0])) : descriptorClass).equals(serviceItem.getClass());
    }

    /**
     * Same exact-class test as isHandled, but against pluginEventClass and applied to components
     * carried by descriptor events.
     */
    private boolean isHttpServiceItem(AbstractMftComponent item) {
        return (pluginEventClass == null ? (pluginEventClass = truncate(decodedNames[1])) : pluginEventClass).equals(item.getClass());
    }

    /**
     * Creates the service for a domain and binds every message handler under the single key
     * messageHandlerClass, in the order written: account and storage handlers first, then the
     * email handler, then handlers built for the domain. Only an IOException triggers destroy
     * here; other throwables pass straight up to the catch in handleServiceRequest.
     */
    private HttpService createHttpService(MftDomain domain, HttpService.Importer importer)
            throws IOException {
        HttpService httpService = new HttpService(domain, importer);
        try {
            // The first bind loads messageHandlerClass if no earlier call has done so; every later
            // bind reuses the cached class.
            httpService.bind(messageHandlerClass == null ? (messageHandlerClass = truncate(decodedNames[8])) : messageHandlerClass, new ManageAccountHandler());
            httpService.bind(messageHandlerClass == null ? (messageHandlerClass = truncate(decodedNames[8])) : messageHandlerClass, new ManageUsersHandler());
            httpService.bind(messageHandlerClass == null ? (messageHandlerClass = truncate(decodedNames[8])) : messageHandlerClass, new ManageVirtualPathsHandler());
            httpService.bind(messageHandlerClass == null ? (messageHandlerClass = truncate(decodedNames[8])) : messageHandlerClass, new ChangePasswordHandler());
            httpService.bind(messageHandlerClass == null ? (messageHandlerClass = truncate(decodedNames[8])) : messageHandlerClass, new CwdMessageHandler());
            httpService.bind(messageHandlerClass == null ? (messageHandlerClass = truncate(decodedNames[8])) : messageHandlerClass, new DeleteMessageHandler());
            httpService.bind(messageHandlerClass == null ? (messageHandlerClass = truncate(decodedNames[8])) : messageHandlerClass, new DownloadMessageHandler());
            httpService.bind(messageHandlerClass == null ? (messageHandlerClass = truncate(decodedNames[8])) : messageHandlerClass, new ListMessageHandler());
            httpService.bind(messageHandlerClass == null ? (messageHandlerClass = truncate(decodedNames[8])) : messageHandlerClass, new LogoutHandler());
            httpService.bind(messageHandlerClass == null ? (messageHandlerClass = truncate(decodedNames[8])) : messageHandlerClass, new MakeDirMessageHandler());
            httpService.bind(messageHandlerClass == null ? (messageHandlerClass = truncate(decodedNames[8])) : messageHandlerClass, new PrepareUploadMessageHandler());
            httpService.bind(messageHandlerClass == null ? (messageHandlerClass = truncate(decodedNames[8])) : messageHandlerClass, new RenameMessageHandler());
            httpService.bind(messageHandlerClass == null ? (messageHandlerClass = truncate(decodedNames[8])) : messageHandlerClass, new UploadMessageHandler());
            httpService.bind(messageHandlerClass == null ? (messageHandlerClass = truncate(decodedNames[8])) : messageHandlerClass, new UploadCancelMessageHandler());
            httpService.bind(messageHandlerClass == null ? (messageHandlerClass = truncate(decodedNames[8])) : messageHandlerClass, new SwitchUiMessageHandler());
            // The email handler's data file sits in the domain's storage directory.
            // getStorage(domain, true) supplies the directory, emailFileName the file name, and
            // dataFileFactory2 creates the file at the joined path. An IOException from these
            // calls goes to the catch below.
            httpService.bind(messageHandlerClass == null ? (messageHandlerClass = truncate(decodedNames[8])) : messageHandlerClass, new EmailFileMessageHandler(domain,
                    dataFileFactory2.create(new File(getStorage(domain, true).getDirectory(), emailFileName).getPath())));

            // Each of the remaining handlers is constructed with this domain.
            httpService.bind(messageHandlerClass == null ? (messageHandlerClass = truncate(decodedNames[8])) : messageHandlerClass, new com.elrorio.inet.mft.transport.ConnectionEventHandler(domain));
            httpService.bind(messageHandlerClass == null ? (messageHandlerClass = truncate(decodedNames[8])) : messageHandlerClass, new com.elrorio.inet.mft.transport.PermissionHandler(domain));
            httpService.bind(messageHandlerClass == null ? (messageHandlerClass = truncate(decodedNames[8])) : messageHandlerClass, new com.elrorio.inet.mft.transport.CommandEventHandler(domain));
            httpService.bind(messageHandlerClass == null ? (messageHandlerClass = truncate(decodedNames[8])) : messageHandlerClass, new com.elrorio.inet.mft.transport.LoginEventHandler(domain));
            httpService.bind(messageHandlerClass == null ? (messageHandlerClass = truncate(decodedNames[8])) : messageHandlerClass, new com.elrorio.inet.mft.transport.FileTransferPermissionHandler(domain));
            httpService.bind(messageHandlerClass == null ? (messageHandlerClass = truncate(decodedNames[8])) : messageHandlerClass, new com.elrorio.inet.mft.transport.KeyAuthHandler(domain));

            httpService.bind(messageHandlerClass == null ? (messageHandlerClass = truncate(decodedNames[8])) : messageHandlerClass, new com.elrorio.inet.mft.security.SecurityEventHandler(domain));

            httpService.bind(messageHandlerClass == null ? (messageHandlerClass = truncate(decodedNames[8])) : messageHandlerClass, new com.elrorio.inet.mft.transport.FileEventHandler(domain));
            httpService.bind(messageHandlerClass == null ? (messageHandlerClass = truncate(decodedNames[8])) : messageHandlerClass, new com.elrorio.inet.mft.transport.TransferEventHandler(domain));
            return httpService;
        } catch (IOException ioe) {
            // The partly bound service is destroyed before the same exception is rethrown to
            // handleServiceRequest.
            httpService.destroy();
            throw ioe;
        }
    }

    /**
     * Loads a class by name with Class.forName. It turns ClassNotFoundException into a
     * NoClassDefFoundError that carries it as the cause, an Error callers need not declare.
     * handleServiceRequest catches it through Throwable, while bindEvents and the other handlers
     * let it propagate.
     */
    static Class truncate(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException ncdfe) {
            // initCause returns Throwable, so the cast is needed to throw it as an Error without
            // declaring throws Throwable.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ncdfe);
        }
    }

    // Single-character constants get an extra XOR before decoding
    private static char[] toXorChars(String obfuscated) {
        // toCharArray returns a fresh array, which decodeString later overwrites in place.
        char[] chars = obfuscated.toCharArray();
        // Only a one-character input is altered here: its char is XORed with 43. Since
        // decodeString then XORs index 0 with 73, such a char ends up XORed with 43 ^ 73 = 98 in
        // total; longer inputs pass through unchanged.
        if (chars.length == 1) {
            char ch = chars[0];
            ch ^= (char)43;
            chars[0] = ch;
        }
        return chars;
    }

    // Decodes a string constant with a repeating five-value XOR key
    private static String decodeString(char[] obfuscated) {
        // Each char is XORed with a key chosen by i % 5 from 73, 10, 56, 115 and 43. For example,
        // index 7 gives 7 % 5 = 2 and uses 56, and index 10 starts the cycle again with 73.
        int length = obfuscated.length;
        // No copy is made: the caller's array is overwritten in place, which is why toXorChars
        // passes in a fresh array from toCharArray.
        char[] deobfuscated = obfuscated;
        for (int i = 0; length > i; i++) {
            char ch = deobfuscated[i];
            ch = (char)(ch ^ (char)((i % 5) == 0 ? 73 : (i % 5) == 1 ? 10 : (i % 5) == 2 ? 56 : (i % 5) == 3 ? 115 : 43));
            deobfuscated[i] = ch;
        }
        // intern returns the canonical String instance, so equal decoded strings share one object.
        return (new String(deobfuscated)).intern();
    }

}
