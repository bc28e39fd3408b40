package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.ManagedService;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.ArchiveWorkflow;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.common.ServiceFailure;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.server.AccessFilter;
import com.elrorio.inet.mft.management.server.DeleteServiceEvent;
import com.elrorio.inet.mft.management.server.DeleteServiceListener;
import com.elrorio.inet.mft.management.server.ErrorResponse;
import com.elrorio.inet.mft.management.server.GetServiceEvent;
import com.elrorio.inet.mft.management.server.GetServiceListener;
import com.elrorio.inet.mft.management.server.PermissionDeniedResponse;
import com.elrorio.inet.mft.management.server.ResourceSaver;
import com.elrorio.inet.mft.management.server.ResourceSaverListener;
import com.elrorio.inet.mft.management.server.SaveFailure;
import com.elrorio.inet.mft.management.server.ServerDataDirectory;
import com.elrorio.inet.mft.management.server.ServiceAccessCheck;
import com.elrorio.inet.mft.management.server.ServiceDescriptorRegistry;
import com.elrorio.inet.mft.management.server.ServiceDescriptorRegistryListener;
import com.elrorio.inet.mft.management.server.ServiceDescriptorRequest;
import com.elrorio.inet.mft.management.server.ServiceDescriptorRequestListener;
import com.elrorio.inet.mft.management.server.ServiceRequest;
import com.elrorio.inet.mft.management.server.ServiceRequestListener;
import com.elrorio.util.Assert;
import com.elrorio.util.Disposable;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SubsystemEventHandler implements Disposable, ServiceRequestListener, ServiceDescriptorRequestListener,
        ResourceSaverListener, DeleteServiceListener, GetServiceListener,
        AccessFilter, ServiceDescriptorRegistryListener {
    private final EventContext ignored;
    private final String subsystemName;
    private final DataFileFactory dataFileFactory;
    private Map services;
    static Class permissionEventClass;
    static Class serviceDescriptorClass;
    static Class serviceTypeClass;
    static Class eventClass1;
    static Class eventClass2;
    static Class eventClass3;
    static Class eventClass4;
    static Class eventClass5;
    static Class eventClass6;
    static Class eventClass7;
    private static final String[] encodedStrings = { decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    public SubsystemEventHandler(EventContext eventContext, String subsystemName, DataFileFactory dataFileFactory) {
        boolean flag = NtlmServiceDescriptor.flag;
        Assert.notNull(eventContext);
        this.ignored = eventContext;
        Assert.isValidString(subsystemName);
        this.subsystemName = subsystemName;
        Assert.notNull(dataFileFactory);
        this.dataFileFactory = dataFileFactory;
        this.services = new HashMap();
        Logger.getLogger(encodedStrings[2])
                .log(Level.INFO, encodedStrings[3]);
        bindListeners();
        if (Event.flag) {
            NtlmServiceDescriptor.flag = !flag;
        }
    }

    public void dispose() {
        unbindListeners();
        stopServices();
    }

    public synchronized void handleCreate(ServiceRequest event) {
        if (!isServiceDescriptor(event.getDescriptor())) {
            return;
        }
        try {
            checkPermission(event, permissionEventClass == null ? (permissionEventClass = loadClass(encodedStrings[0])) : permissionEventClass);
            NtlmServiceDescriptor descriptor = (NtlmServiceDescriptor) event
                    .getDescriptor();
            event.setResponse(new NtlmAuthenticationService(event.getDomain(), descriptor.getHost(),
                    descriptor.getWindowsDomain(), toAccountTemplate(descriptor
                            .getAccountTemplate())));
        } catch (PermissionException t) {
            event.setResponse(new PermissionDeniedResponse());
        } catch (Throwable t) {
            event.setResponse(new ErrorResponse(t));
        }
    }

    public synchronized void handleUpdate(ServiceDescriptorRequest event) {
        if (!isServiceType(event.getService())) {
            return;
        }
        NtlmAuthenticationService tab = (NtlmAuthenticationService) event.getService();
        event.setServiceDescriptor(new NtlmServiceDescriptor(tab.getHost(), tab
                .getWindowsDomain(), fromAccountTemplate(tab.getAccountTemplate())));
    }

    public synchronized void handleAuditRequest(ResourceSaver event) {
        if (!isServiceDescriptor(event.getDescriptor())) {
            return;
        }
        try {
            MftDomain domain = event.getRequest();
            synchronized (event.getRequest()) {
                getServiceFileStore(domain, true).writeServiceDescriptor(
                        event.getDescriptor());
            }
            event.setHandled();
        } catch (Throwable t) {
            event.setFailure(new SaveFailure(t));
        }
    }

    public synchronized void handleDelete(DeleteServiceEvent event) {
        if (!isServiceDescriptor(event.getServiceDescriptor())) {
            return;
        }
        try {
            MftDomain domain = event.getDomain();
            synchronized (event.getDomain()) {
                getServiceFileStore(domain, false).getServiceFile().delete();
            }
            event.setHandled();
        } catch (Throwable t) {
            event.setFailure(t);
        }
    }

    public synchronized void handleGetService(GetServiceEvent event) {
        try {
            ServerDataDirectory fileStore = getServiceFileStore(event.getDomain(), false);
            ServiceDescriptor descriptor = fileStore.readServiceDescriptor();
            if (descriptor != null) {
                event.setServiceDescriptor(descriptor);
            }
        } catch (Throwable t) {
            event.setFailure(t);
        }
    }

    public synchronized void handlePermissionCheck(ServiceAccessCheck event) {
        if ((serviceDescriptorClass == null ? (serviceDescriptorClass = loadClass(encodedStrings[1])) : serviceDescriptorClass)
                .equals(event.getServiceDescriptor().getClass())) {
            AbstractMftComponent handler = event.findHandler(serviceTypeClass == null ? (serviceTypeClass = loadClass(encodedStrings[11])) : serviceTypeClass);
            if (handler != null) {
                event.setDenied(new PermissionException(
                        handler
                                + encodedStrings[12]
                                + event.getServerContext() + ""));
            }
        }
    }

    public void handleClassRegistration(ServiceDescriptorRegistry event) {
        event.register(serviceDescriptorClass == null ? (serviceDescriptorClass = loadClass(encodedStrings[1])) : serviceDescriptorClass);
    }

    private void bindListeners() {
        ignored.bind(eventClass1 == null ? (eventClass1 = loadClass(encodedStrings[7])) : eventClass1, this);
        ignored.bind(eventClass2 == null ? (eventClass2 = loadClass(encodedStrings[8])) : eventClass2, this);
        ignored.bind(eventClass3 == null ? (eventClass3 = loadClass(encodedStrings[4])) : eventClass3, this);
        ignored.bind(eventClass4 == null ? (eventClass4 = loadClass(encodedStrings[9])) : eventClass4, this);
        ignored.bind(eventClass5 == null ? (eventClass5 = loadClass(encodedStrings[6])) : eventClass5, this);
        ignored.bind(eventClass6 == null ? (eventClass6 = loadClass(encodedStrings[10])) : eventClass6, this);
        ignored.bind(eventClass7 == null ? (eventClass7 = loadClass(encodedStrings[5])) : eventClass7, this);
    }

    private void unbindListeners() {
        ignored.unbind(eventClass1 == null ? (eventClass1 = loadClass(encodedStrings[7])) : eventClass1, this);
        ignored.unbind(eventClass2 == null ? (eventClass2 = loadClass(encodedStrings[8])) : eventClass2, this);
        ignored.unbind(eventClass3 == null ? (eventClass3 = loadClass(encodedStrings[4])) : eventClass3, this);
        ignored.unbind(eventClass4 == null ? (eventClass4 = loadClass(encodedStrings[9])) : eventClass4, this);
        ignored.unbind(eventClass5 == null ? (eventClass5 = loadClass(encodedStrings[6])) : eventClass5, this);
        ignored.unbind(eventClass6 == null ? (eventClass6 = loadClass(encodedStrings[10])) : eventClass6, this);
        ignored.unbind(eventClass7 == null ? (eventClass7 = loadClass(encodedStrings[5])) : eventClass7, this);
    }

    private void startServices() throws Exception {
        boolean flag = NtlmServiceDescriptor.flag;
        Iterator i = services.values().iterator();
        while (i.hasNext()) {
            ManagedService defaultDomainService = (ManagedService) i
                    .next();
            defaultDomainService.start();

             if (flag) {
                 break;
             }
        }
    }

    private void stopServices() {
        boolean flag = NtlmServiceDescriptor.flag;
        Iterator i = services.values().iterator();
        while (i.hasNext()) {
            ManagedService defaultDomainService = (ManagedService) i
                    .next();
            defaultDomainService.stop();

             if (flag) {
                 break;
             }
        }
    }

    private boolean isServiceDescriptor(ServiceDescriptor serviceDescriptor) {
        return (serviceDescriptorClass == null ? (serviceDescriptorClass = loadClass(encodedStrings[1])) : serviceDescriptorClass)
                .equals(serviceDescriptor.getClass());
    }

    private boolean isServiceType(AbstractMftComponent domainService) {
        return (serviceTypeClass == null ? (serviceTypeClass = loadClass(encodedStrings[11])) : serviceTypeClass).equals(domainService
                .getClass());
    }

    private void checkPermission(ServiceRequest event, Class classRef)
            throws PermissionException {
        if (event.isRemote()) {
            new ServiceAccessCheck(ignored, event.getDomain(),
                    event.getDescriptor(), classRef).dispatch();
        }
    }

    private ServiceFailure toAccountTemplate(String accountTemplate) {
        return StringTools.isValidString(accountTemplate) ? new ArchiveWorkflow(
                accountTemplate)
                : null;
    }

    private String fromAccountTemplate(ServiceFailure accountTemplate) {
        return accountTemplate instanceof ArchiveWorkflow ? ((ArchiveWorkflow) accountTemplate)
                .getTemplate()
                : null;
    }

    private ServerDataDirectory getServiceFileStore(MftDomain domain, boolean create)
            throws IOException {
        return ServerDataDirectory.open(ignored, domain, subsystemName, dataFileFactory,
                create);
    }
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError())
                    .initCause(e);
        }
    }
    private static char[] decodeChars(String encoded) {
        char[] arr = encoded.toCharArray();
        if (arr.length == 1)
            arr[0] ^= 9;
        return arr;
    }
    // XOR-decodes an embedded string with a five-character key
    private static String decodeString(char[] cipher) {
        char[] key = cipher;
        for (int i = 0, len = key.length; i < len; i++)
            key[i] ^= "3\037Oq\t".charAt(i % 5);
        return new String(key).intern();
    }
}
