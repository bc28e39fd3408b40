/*
 * Maps between upload-quota service descriptors and UploadQuotaMonitor components for the
 * management server. A service request with the exact descriptor class is permission-checked and
 * becomes a monitor built from the descriptor's limit, reset period, transferred byte count and
 * next reset time. A descriptor event turns a monitor back into a descriptor with those same four
 * values, so the two directions round-trip. The handler also adds the monitor class to
 * registrations, binds itself to domains and registers the descriptor again when a domain stops.
 * Class objects are resolved by name on first use and cached in static fields.
 */
package com.elrorio.inet.mft.management.server;



import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.DomainStoppable;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.management.descriptors.MaxUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.UploadQuotaMonitor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class MaxUploadsHandler extends AbstractServiceHandler implements ConfigEventHandler2, DomainStoppable, ServiceRequestHandler, ServiceDescriptorHandler, PermissionListener, RegistrationRequest.Handler {

    /**
     * Starts null; the first ternary that finds it null loads the class and stores it for all
     * later uses, and the other Class fields work the same way.
     */
    static Class supportedMessageClass;
    static Class descriptorClass;
    static Class bindEventClass;
    static Class domainStoppedClass;
    static Class domainStartedClass;
    /**
     * Texts used as class names and log messages, each built once at class initialisation through
     * toXorChars and decodeString and then read by fixed index.
     */
    private static final String[] strings = {decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))};

    /**
     * Events are bound from the constructor, so the handler takes part as soon as it exists.
     */
    public MaxUploadsHandler(EventContext eventcontext, String fileName, DataFileFactory datafilefactory) {
        super(eventcontext, fileName, datafilefactory);
        bindEvents();
    }

    /**
     * A request with any other descriptor class is ignored so other handlers can serve it. A
     * matching request ends with a new monitor component, a PermissionDeniedResult, or a logged
     * ErrorResult for any other failure.
     */
    public synchronized void handleServiceRequest(ServiceRequest servicerequest) {
        if (!isHandled(servicerequest.getDescriptor())) {
            return;
        }
        try {
            checkPermission(servicerequest, supportedMessageClass == null ? (supportedMessageClass = loadClass(strings[1])) :
                supportedMessageClass);
            MaxUploadsServiceDescriptor maxuploadsservicedescriptor = (MaxUploadsServiceDescriptor) servicerequest.getDescriptor();
            // The argument order is limit, reset period, transferred bytes, next reset time;
            // handleDescriptorEvent reads the values back in the same order.
            servicerequest.setComponent(new UploadQuotaMonitor(servicerequest.getDomain(), maxuploadsservicedescriptor.getValue(),
                    maxuploadsservicedescriptor.getResetPeriod(), maxuploadsservicedescriptor.getTransferredBytes(),
                    maxuploadsservicedescriptor.getNextResetTime()));
        } catch (PermissionException permissionexception) {
            servicerequest.setError(new PermissionDeniedResult());
        } catch (Throwable throwable) {
            logger2.log(Level.WARNING, strings[2], throwable);
            servicerequest.setError(new ErrorResult(throwable));
        }
    }

    /**
     * Only a command whose class equals the monitor class is converted. The monitor's current
     * counters are copied into a new descriptor, so the byte count and next reset time at the
     * moment of the event are kept.
     */
    public synchronized void handleDescriptorEvent(ServiceDescriptorEvent2 servicedescriptorevent2) {
        if (!isSupportedMessage(servicedescriptorevent2.getCommand())) {
            return;
        } else {
            UploadQuotaMonitor uploadquotamonitor =
                (UploadQuotaMonitor) servicedescriptorevent2.getCommand();
            servicedescriptorevent2.setDescriptor(new MaxUploadsServiceDescriptor(uploadquotamonitor.getLimit(),
                    uploadquotamonitor.getResetPeriod(), uploadquotamonitor.getTransferredBytes(),
                    uploadquotamonitor.getNextResetTime()));
            return;
        }
    }

    /**
     * Uses the same descriptor and monitor classes that isHandled and isSupportedMessage compare
     * against.
     */
    public synchronized void onEvent(BindRequest bindrequest) {
        denyIfMatches(bindrequest, descriptorClass == null ? (descriptorClass = loadClass(strings[3])) :
            descriptorClass, supportedMessageClass == null ? (supportedMessageClass = loadClass(strings[1])) :
            supportedMessageClass);
    }

    /**
     * Adds the monitor class to the registration; permission checks and descriptor conversion use
     * the same class.
     */
    public synchronized void handleRegistration(RegistrationRequest registrationrequest) {
        registrationrequest.addClass(supportedMessageClass == null ? (supportedMessageClass = loadClass(strings[1])) :
            supportedMessageClass);
    }

    /**
     * For each domain in a binding event, one class is bound to this handler.
     */
    public synchronized void handle(BindingEvent bindingevent) {
        bindingevent.getDomain().bind(bindEventClass == null ? (bindEventClass = loadClass(strings[6])) :
            bindEventClass, this);
    }

    /**
     * Registers the descriptor for a stopped domain. A failure is logged and not passed on, so
     * stopping carries on.
     */
    public synchronized void handle(DomainStoppedEvent domainstoppedevent) {
        try {
            registerDescriptor(domainstoppedevent.getDomain(), supportedMessageClass == null ?
                (supportedMessageClass = loadClass(strings[1])) : supportedMessageClass);
        } catch (Exception exception) {
            logger2.log(Level.WARNING, strings[0], exception);
        }
    }

    /**
     * The parent's bindings are made first, then two context bindings are added.
     */
    protected void bindEvents() {
        super.bindEvents();
        context.bind(domainStoppedClass == null ? (domainStoppedClass = loadClass(strings[5])) :
            domainStoppedClass
            , this);
        context.bind(domainStartedClass == null ? (domainStartedClass = loadClass(strings[4])) :
            domainStartedClass
            , this);
    }

    /**
     * Uses exact class equality, so subclasses of the descriptor class are not handled.
     */
    protected boolean isHandled(ServiceDescriptor servicedescriptor) {
        return (descriptorClass == null ? (descriptorClass = loadClass(strings[3])) :
            descriptorClass).equals(servicedescriptor.getClass());
    }

    /**
     * Same exact-match rule, applied to the command's runtime class.
     */
    private boolean isSupportedMessage(AbstractMftComponent abstractmftcomponent) {
        return (supportedMessageClass == null ? (supportedMessageClass = loadClass(strings[1])) :
            supportedMessageClass).equals(abstractmftcomponent.getClass());
    }

    /**
     * NoClassDefFoundError is unchecked, which lets the lookups sit inside expressions; the
     * ClassNotFoundException is kept as its cause.
     */
    static Class loadClass(String className) {
        Class class1;
        try {
            class1 = Class.forName(className);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
        return class1;
    }

    /**
     * A one-character input has its character XORed with a fixed value; input of any other length
     * passes through.
     */
    private static char[] toXorChars(String s) {
        char ac[];
        int i = (ac = s.toCharArray()).length;
        if (i == 1) {
            ac[0] = (char) (ac[0] ^ 62);
        }
        return ac;
    }

    /**
     * XORs each character with a key value that repeats every five positions; index 7, for
     * example, uses the case-2 value because 7 % 5 = 2. The result is interned.
     */
    private static String decodeString(char ac[]) {
        int i = (ac = ac).length;
        for (int j = 0; (i = i) > j; j++) {
            char[] data;
            char c = (data = ac)[j];
            int i1 = j % 5;
            char c1;
            switch (i1) {
                case 0:
                    c1 = 'q';
                    break;
                case 1:
                    c1 = '`';
                    break;
                case 2:
                    c1 = '\"';
                    break;
                case 3:
                    c1 = ']';
                    break;
                default:
                    c1 = '>';
                    break;
            }
            data[j] = (char) (c ^ c1);
        }
        return (new String(ac)).intern();
    }
}
