/*
 * Creates HttpService instances for domains and answers the other lifecycle requests for them:
 * init checks, configuration, load, export and destroy. A service request must pass a
 * descriptor-class check and a permission check. It then resolves an HttpConfiguration, falling
 * back to a default shared by the whole class, and wraps that with the descriptor in an
 * HttpServiceAdapter. createHttpService uses the adapter to build an HttpService and binds a fixed
 * set of message handlers to it. Export runs the other way: an existing HttpService writes itself
 * into an empty adapter, which then yields a descriptor. All state shared across instances is
 * built once in the static initializer, and the Class objects the methods compare and bind against
 * are looked up by name on first use and cached in static fields.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.management.descriptors.HttpConfiguration;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.PasswordChangeHandler;
import com.elrorio.inet.mft.transport.FileHandler;
import com.elrorio.inet.mft.transport.InfoHandler;
import com.elrorio.inet.mft.transport.ListHandler;
import com.elrorio.inet.mft.transport.LockHandler;
import com.elrorio.inet.mft.transport.LoginHandler;
import com.elrorio.inet.mft.transport.PublicKeyEventHandler;
import com.elrorio.inet.mft.transport.QuotaHandler;
import com.elrorio.inet.mft.transport.SessionHandler;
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
 * Every handle method is synchronized on the instance, so for one manager at most one of them runs
 * at a time. registerListeners and the two support checks are not synchronized themselves. The
 * support checks run inside synchronized callers, while registerListeners runs from the
 * constructor.
 */
public class HttpServiceManager extends AbstractService
        implements ServiceEventListener,
                   ServiceRequestListener,
                   ServiceConfigListener,
                   ServiceStateListener {

    /**
     * Passed as the shell argument of the default configuration; it is built from a constant
     * string and never changed after class initialization.
     */
    private static final ByteArrayShell     configShell;
    /**
     * Key/value table filled once in the static initializer. It is shared by every instance: it
     * feeds the default configuration and is passed to correctLanguages on every service request.
     */
    private static final TaggedProperties   settings;
    /**
     * File name resolved against the domain's storage directory to give the path of the store
     * handed to EmailFileMessageHandler.
     */
    private static final String             storageFileName;
    /**
     * Fallback configuration used whenever a request or session supplies none of its own.
     * handleConfigure hands out this very instance, so it is one object for all callers.
     */
    private static final HttpConfiguration  defaultConfiguration;
    /**
     * Lazily filled caches of classes looked up by name from the strings table. Each is null until
     * first use; after that, every expression of the form "field == null ? (field =
     * classForName(...)) : field" reuses the cached value.
     */
    static Class commonEntryClass,
            httpConfigurationClass,
            httpServiceDescriptorClass,
            sessionEventClass,
            loginEventClass,
            logoutEventClass,
            uploadEventClass,
            messageHandlerClass;
    /**
     * Per-instance factory. Its only use here is to create the data file for
     * EmailFileMessageHandler inside createHttpService.
     */
    private final DataFileFactory           fileFactory;

    /**
     * Name table for the class caches and the log message. Index 0 feeds commonEntryClass, 1
     * httpConfigurationClass, 2 the warning text, 3 to 6 the upload, session, login and logout
     * event classes, 7 httpServiceDescriptorClass and 8 messageHandlerClass.
     */
    private static final String[] strings;

    static {
        // Built in a local array and published to the final field only once all nine slots are
        // set. Any code that reads strings after class initialization therefore sees a complete
        // table.
        String[] table = new String[9];
        storageFileName = fromXorChars(toXorChars(""));
        table[0] = fromXorChars(toXorChars(""));
        table[1] = fromXorChars(toXorChars(""));
        table[2] = fromXorChars(toXorChars(""));
        table[3] = fromXorChars(toXorChars(""));
        table[4] = fromXorChars(toXorChars(""));
        table[5] = fromXorChars(toXorChars(""));
        table[6] = fromXorChars(toXorChars(""));
        table[7] = fromXorChars(toXorChars(""));
        table[8] = fromXorChars(toXorChars(""));
        strings = table;
        // These static finals must each be assigned exactly once in this block. configShell and
        // settings are assigned before the default configuration below, which takes both as
        // arguments.
        configShell = new ByteArrayShell(fromXorChars(toXorChars("")));
        // Every setProperty call below runs before defaultConfiguration is built at the end of
        // this block. The configuration therefore receives the table with all of its entries
        // already in place.
        settings = new TaggedProperties();
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")), fromXorChars(toXorChars("")));
        settings.setProperty(fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")));
        // The settings table is wrapped in a one-element array. The remaining arguments are fixed
        // literals shared by every request that falls back to this default.
        defaultConfiguration = new HttpConfiguration(new TaggedProperties[]{settings}, configShell, null, true, "", true,
                                                     true, 600000L, true);
    }

    /**
     * The storage factory goes to the superclass, and fileFactory is kept for building the
     * email-file store of each service.
     */
    public HttpServiceManager(EventContext eventContext,
                              String id,
                              DataFileFactory storage,
                              DataFileFactory fileFactory) {
        super(eventContext, id, storage);
        // Fails at construction when fileFactory is missing, rather than later inside
        // createHttpService when a service is first built.
        Assert.notNull(fileFactory);
        // Assigned before registerListeners runs, so any callback triggered during binding already
        // sees the factory set.
        this.fileFactory = fileFactory;
        // Called from the constructor, so the event bindings exist as soon as the object does; the
        // overridden version below runs here.
        registerListeners();
    }

    /**
     * Handles only requests whose descriptor passes isSupported; others return without a response
     * so that another listener can answer them. Every accepted request ends with exactly one
     * response: the built service, a permission-denied response, or an error response.
     */
    public synchronized void handleServiceRequest(ServiceRequest request) {
        // isSupported compares classes for exact equality, so a subclass of the expected
        // descriptor type is ignored here.
        if (!isSupported(request.getServiceDescriptor())) {
            return;
        }
        try {
            // The permission check comes first so that a denied caller never causes configuration
            // work or storage access. A PermissionException from it becomes the denied response
            // below.
            checkPermission(request, commonEntryClass == null
                                             ? (commonEntryClass = classForName(strings[0]))
                                             : commonEntryClass);

            // This cast is safe because isSupported has already matched the descriptor's exact
            // class against httpServiceDescriptorClass.
            HttpServiceDescriptor httpServiceDescriptor  = (HttpServiceDescriptor) request.getServiceDescriptor();
            // Takes the configuration the request carries for httpConfigurationClass. If there is
            // none, the shared defaultConfiguration is used, and the result is then cast to
            // HttpConfiguration.
            HttpConfiguration     configuration          = (HttpConfiguration) resolveConfiguration(request,
                            httpConfigurationClass == null
                                    ? (httpConfigurationClass = classForName(strings[1]))
                                    : httpConfigurationClass,
                            defaultConfiguration);
            // Passes the shared settings table to the resolved configuration before the adapter is
            // built, so that the adapter sees the configuration as corrected. When no
            // configuration was found, this call acts on the shared default.
            configuration.correctLanguages(settings);
            // The adapter pairs configuration and descriptor. It is passed to createHttpService as
            // the HttpService.Importer from which the new service is built.
            HttpServiceAdapter              adapter                = HttpServiceAdapter.of(configuration, httpServiceDescriptor);
            // Building the service can throw IOException from the storage used by the email
            // handler. That exception is caught by the Throwable clause below.
            request.setResponse(createHttpService(request.getDomain(), adapter));
        } catch (PermissionException e) {
            // Only the permission check and calls below it can raise this. A denial gets its own
            // response type, with no logging.
            request.setResponse(new PermissionDeniedResponse());
        } catch (Throwable e) {
            // Catches everything else, including IOException from service creation and
            // NoClassDefFoundError from classForName. Each is logged at WARNING with the message
            // from strings[2] and returned to the requester as an ErrorResponse.
            logger2.log(Level.WARNING, strings[2], e);
            request.setResponse(new ErrorResponse(e));
        }
    }

    /**
     * Turns an existing service back into a descriptor. Services whose exact class is not
     * commonEntryClass are left for other listeners, and no descriptor is set.
     */
    public synchronized void handleExport(ServiceDescriptorRequest request) {
        if (!isSupportedService(request.getService())) {
            return;
        }
        // Safe only because isSupportedService has matched the exact class; the cast assumes
        // commonEntryClass names HttpService or a class assignable to it.
        HttpService     httpService    = (HttpService) request.getService();
        // A fresh empty adapter is used on each export, so nothing from an earlier export or
        // request leaks into the descriptor produced here.
        HttpServiceAdapter              serviceAdapter = HttpServiceAdapter.empty();
        // The service writes its own state into the adapter. The descriptor is read back only
        // after this returns.
        httpService.export(serviceAdapter);
        request.setDescriptor(serviceAdapter.getDescriptor());
    }

    /**
     * Hands the access check both the supported descriptor class and commonEntryClass, resolving
     * either from the name table first if it is not yet cached.
     */
    public synchronized void handleInit(ServiceAccessCheck accessCheck) {
        denyIfMatching(accessCheck,
                       httpServiceDescriptorClass == null
                               ? (httpServiceDescriptorClass = classForName(strings[7]))
                               : httpServiceDescriptorClass,
                       commonEntryClass == null
                               ? (commonEntryClass = classForName(strings[0]))
                               : commonEntryClass);
    }

    /**
     * Always answers with the shared default instance, not a copy, regardless of what the request
     * contains.
     */
    public synchronized void handleConfigure(ConfigRequest configRequest) {
        configRequest.setConfiguration(defaultConfiguration);
    }

    /**
     * Resolves from the query's session, with the default as fallback. Unlike
     * handleServiceRequest, no class argument is given and no permission check is made.
     */
    public synchronized void handleCreateService(ConfigQuery configQuery) {
        configQuery.setConfiguration(resolveConfiguration(configQuery.getSession(), defaultConfiguration));
    }

    /**
     * Saves through the writer the configurations that belong to httpConfigurationClass.
     */
    public synchronized void handleLoad(DomainConfigurationWriter writer) {
        saveConfiguration(writer, httpConfigurationClass == null
                ? (httpConfigurationClass = classForName(strings[1]))
                : httpConfigurationClass);
    }

    /**
     * Tells the read request which descriptor class it should use: commonEntryClass, the same
     * class that isSupportedService matches on export.
     */
    public synchronized void handleDestroy(ReadRequest readRequest) {
        readRequest.setDescriptorClass(commonEntryClass == null
                                               ? (commonEntryClass = classForName(strings[0]))
                                               : commonEntryClass);
    }

    /**
     * Runs during construction. The superclass bindings come first, then this manager binds itself
     * as the handler for four event classes.
     */
    protected void registerListeners() {
        super.registerListeners();
        // Each bind resolves its class through the cache. A name that cannot be loaded throws
        // NoClassDefFoundError out of the constructor, so the manager is never created.
        eventBinder.bind(sessionEventClass == null
                                 ? (sessionEventClass = classForName(strings[4]))
                                 : sessionEventClass,
                         this);
        eventBinder.bind(loginEventClass == null
                                 ? (loginEventClass = classForName(strings[5]))
                                 : loginEventClass,
                         this);
        eventBinder.bind(logoutEventClass == null
                                 ? (logoutEventClass = classForName(strings[6]))
                                 : logoutEventClass,
                         this);
        eventBinder.bind(uploadEventClass == null
                                 ? (uploadEventClass = classForName(strings[3]))
                                 : uploadEventClass,
                         this);
    }

    /**
     * Exact class equality, not instanceof. A descriptor whose class is a subclass of the one
     * named at strings[7] counts as unsupported.
     */
    protected boolean isSupported(ServiceDescriptor serviceDescriptor) {
        return (httpServiceDescriptorClass == null
                ? (httpServiceDescriptorClass = classForName(strings[7]))
                : httpServiceDescriptorClass)
                       .equals(serviceDescriptor.getClass());
    }

    /**
     * Exact class equality against commonEntryClass. The same class also serves as the permission
     * key in handleServiceRequest and as the descriptor class in handleDestroy.
     */
    private boolean isSupportedService(AbstractMftComponent service) {
        return (commonEntryClass == null
                ? (commonEntryClass = classForName(strings[0]))
                : commonEntryClass)
                       .equals(service.getClass());
    }

    /**
     * Builds a service and binds every handler under the same messageHandlerClass key. On
     * IOException the service is destroyed and the exception rethrown, so that path never returns
     * a half-bound service.
     */
    private HttpService createHttpService(MftDomain domain, HttpService.Importer importer) throws IOException {
        // The importer is the adapter built in handleServiceRequest; the new service takes its
        // initial state from it.
        HttpService service = new HttpService(domain, importer);
        try {
            // Every bind below uses the same key class, and the cache means the lookup by name
            // happens only on the first bind. Handlers given the domain are built per service; the
            // others take no arguments.
            service.bind(messageHandlerClass == null
                                 ? (messageHandlerClass = classForName(strings[8]))
                                 : messageHandlerClass,
                         new ManageAccountHandler());

            service.bind(messageHandlerClass == null
                                 ? (messageHandlerClass = classForName(strings[8]))
                                 : messageHandlerClass,
                         new ManageUsersHandler());
            service.bind(messageHandlerClass == null
                                 ? (messageHandlerClass = classForName(strings[8]))
                                 : messageHandlerClass,
                         new ManageVirtualPathsHandler());
            service.bind(messageHandlerClass == null
                                 ? (messageHandlerClass = classForName(strings[8]))
                                 : messageHandlerClass,
                         new ChangePasswordHandler());
            service.bind(messageHandlerClass == null
                                 ? (messageHandlerClass = classForName(strings[8]))
                                 : messageHandlerClass,
                         new CwdMessageHandler());
            service.bind(messageHandlerClass == null
                                 ? (messageHandlerClass = classForName(strings[8]))
                                 : messageHandlerClass,
                         new DeleteMessageHandler());
            service.bind(messageHandlerClass == null
                                 ? (messageHandlerClass = classForName(strings[8]))
                                 : messageHandlerClass,
                         new DownloadMessageHandler());

            service.bind(messageHandlerClass == null
                                 ? (messageHandlerClass = classForName(strings[8]))
                                 : messageHandlerClass,
                         new ListMessageHandler());
            service.bind(messageHandlerClass == null
                                 ? (messageHandlerClass = classForName(strings[8]))
                                 : messageHandlerClass,
                         new LogoutHandler());
            service.bind(messageHandlerClass == null
                                 ? (messageHandlerClass = classForName(strings[8]))
                                 : messageHandlerClass,
                         new MakeDirMessageHandler());
            service.bind(messageHandlerClass == null
                                 ? (messageHandlerClass = classForName(strings[8]))
                                 : messageHandlerClass,
                         new PrepareUploadMessageHandler());
            service.bind(messageHandlerClass == null
                                 ? (messageHandlerClass = classForName(strings[8]))
                                 : messageHandlerClass,
                         new RenameMessageHandler());

            service.bind(messageHandlerClass == null
                                 ? (messageHandlerClass = classForName(strings[8]))
                                 : messageHandlerClass,
                         new UploadMessageHandler());
            service.bind(messageHandlerClass == null
                                 ? (messageHandlerClass = classForName(strings[8]))
                                 : messageHandlerClass,
                         new UploadCancelMessageHandler());
            service.bind(messageHandlerClass == null
                                 ? (messageHandlerClass = classForName(strings[8]))
                                 : messageHandlerClass,
                         new SwitchUiMessageHandler());
            // The only handler that needs storage. It opens the domain's storage, resolves
            // storageFileName inside that directory, and has fileFactory create a data file at the
            // resulting path. Failure here is the main source of the IOException caught below.
            service.bind(messageHandlerClass == null
                                 ? (messageHandlerClass = classForName(strings[8]))
                                 : messageHandlerClass,
                         new EmailFileMessageHandler(domain,
                                                     fileFactory.create(new File(openStorage(domain,
                                                                                             true)
                                                                                       .getDirectory(),
                                                                                 storageFileName)
                                                                                 .getPath())));

            service.bind(messageHandlerClass == null
                                 ? (messageHandlerClass = classForName(strings[8]))
                                 : messageHandlerClass,
                         new SessionHandler(domain));
            service.bind(messageHandlerClass == null
                                 ? (messageHandlerClass = classForName(strings[8]))
                                 : messageHandlerClass,
                         new LoginHandler(domain));
            service.bind(messageHandlerClass == null
                                 ? (messageHandlerClass = classForName(strings[8]))
                                 : messageHandlerClass,
                         new ListHandler(domain));
            service.bind(messageHandlerClass == null
                                 ? (messageHandlerClass = classForName(strings[8]))
                                 : messageHandlerClass,
                         new InfoHandler(domain));
            service.bind(messageHandlerClass == null
                                 ? (messageHandlerClass = classForName(strings[8]))
                                 : messageHandlerClass,
                         new QuotaHandler(domain));
            service.bind(messageHandlerClass == null
                                 ? (messageHandlerClass = classForName(strings[8]))
                                 : messageHandlerClass,
                         new PublicKeyEventHandler(domain));
            service.bind(messageHandlerClass == null
                                 ? (messageHandlerClass = classForName(strings[8]))
                                 : messageHandlerClass,
                         new PasswordChangeHandler(domain));
            service.bind(messageHandlerClass == null
                                 ? (messageHandlerClass = classForName(strings[8]))
                                 : messageHandlerClass,
                         new FileHandler(domain));
            service.bind(messageHandlerClass == null
                                 ? (messageHandlerClass = classForName(strings[8]))
                                 : messageHandlerClass,
                         new LockHandler(domain));
        } catch (IOException e) {
            // Only IOException is caught here. The service, with whatever handlers were already
            // bound, is destroyed before the same exception is passed on to handleServiceRequest.
            service.destroy();
            throw e;
        }
        return service;
    }

    /**
     * Loads a class through Class.forName, which initializes it. A missing class is turned into an
     * unchecked NoClassDefFoundError so it can be used inside the cache expressions, with the
     * original exception kept as the cause.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // initCause returns Throwable, so the cast restores the error type for the throw.
            // initCause may be called only once, which is why it is used on a newly created error.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // First step of unmasking a string constant: a one-character string gets its char XORed with 0x31.
    private static char[] toXorChars(String s) {
        // toCharArray returns a new array, so fromXorChars can change it in place without touching
        // the argument string.
        char[] chars = s.toCharArray();
        // Strings of any other length, including empty ones, pass through unchanged, and only
        // fromXorChars alters their chars.
        if (chars.length == 1) {
            chars[0] ^= 0x31;
        }
        return chars;
    }

    // Second step: XORs every char with a repeating five-value key and interns the result.
    private static String fromXorChars(char[] chars) {
        // Works in place on the array it is given; each array here is fresh from toXorChars and is
        // not used anywhere else.
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            // The key is chosen by position modulo 5. For example, i = 7 gives 7 % 5 = 2 and key
            // 37, and i = 4 reaches the default and uses 49, so the pattern repeats every five
            // chars.
            chars[i] = (char) (chars[i] ^ (char) (switch(i % 5) {

                case 0 -> 120;

                case 1 -> 110;

                case 2 -> 37;

                case 3 -> 37;

                default -> 49;
            }));
        }
        // Interning makes equal results share one String instance. Since all the static constants
        // go through this method, equal constants are the same object.
        return new String(chars).intern();
    }
}
