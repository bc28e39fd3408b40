/*
 * Serves one kind of service descriptor by building a TriggerManager component for it, and in the
 * other direction rebuilds an EventServiceDescriptor from such a component through exportTriggers.
 * The descriptor and component classes are named by decoded entries of strings. They are loaded on
 * first use into the cachedClass fields, which all methods then share. The constructor binds the
 * handler to the event context, and the public handlers are synchronized on the instance, so one
 * handler serves one request at a time.
 */
package com.elrorio.inet.mft.management.server;


import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.workflow.TriggerManager;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class EventServiceHandler extends AbstractServiceHandler implements ServiceRequestHandler, PermissionListener, ClassListHandler {
    static Class cachedClass1;

    static Class cachedClass2;

    static Class cachedClass3;

    public EventServiceHandler(EventContext context, String serverId, DataFileFactory dataFileFactory)
    {
        super(context, serverId, dataFileFactory);
        // This calls the bindEvents override below, which adds one binding after the inherited
        // ones.
        bindEvents();
    }

    public synchronized void handleServiceRequest(ServiceRequest event)
    {
        // The match is on the exact descriptor class, so a descriptor of a subclass is left for
        // other handlers.
        if (!isHandled(event.getDescriptor())) return;

        try
        {
            // Permission is checked against the component class before the descriptor is cast or a
            // TriggerManager is built, so a denied request creates nothing.
            checkPermission(event, cachedClass1 != null ? cachedClass1 : (cachedClass1 = loadClass(strings[0])));
            EventServiceDescriptor descriptor = (EventServiceDescriptor)event.getDescriptor();
            event.setComponent(new TriggerManager(event.getDomain(), descriptor));
        }
        catch (PermissionException e)
        {
            // Denial is recorded on the event, not thrown. PermissionException must be caught
            // before Throwable, or Java rejects the catch order.
            event.setError(new PermissionDeniedResult());
        }
        catch (Throwable t) {
            // Any other failure, errors included, is logged and stored on the event, so
            // ServiceRequest.ensureHandled rethrows it to the caller.
            logger2.log(Level.WARNING, strings[1], t);
            event.setError(new ErrorResult(t));
        }
    }

    public synchronized void handleDescriptorEvent(ServiceDescriptorEvent2 event)
    {
        if (!matchesComponent(event.getCommand())) return;

        TriggerManager component = (TriggerManager)event.getCommand();
        EventServiceDescriptor descriptor = new EventServiceDescriptor();
        // exportTriggers writes into a fresh, empty descriptor, which the event then carries back
        // to whoever raised it.
        component.exportTriggers(descriptor);
        event.setDescriptor(descriptor);
    }

    public synchronized void onEvent(BindRequest event)
    {
        // Passes the descriptor class and then the component class to the inherited denyIfMatches.
        denyIfMatches(event, cachedClass2 != null ? cachedClass2 : (cachedClass2 = loadClass(strings[2])), cachedClass1 != null ? cachedClass1 : (cachedClass1 = loadClass(strings[0])));
    }

    public synchronized void handle(ClassListEvent2 event)
    {
        // Reports the component class as the one this handler deals with.
        event.addClass(cachedClass1 != null ? cachedClass1 : (cachedClass1 = loadClass(strings[0])));
    }

    // Internal

    protected void bindEvents()
    {
        super.bindEvents();
        // Binds the class named by the fourth entry of strings to this handler, on top of the
        // parent's bindings.
        context.bind(cachedClass3 != null ? cachedClass3 : (cachedClass3 = loadClass(strings[3])), this);
    }

    protected boolean isHandled(ServiceDescriptor descriptor)
    {
        return (cachedClass2 != null ? cachedClass2 : (cachedClass2 = loadClass(strings[2]))).equals(descriptor.getClass());
    }

    private boolean matchesComponent(AbstractMftComponent component) {
        // Exact class equality again, so component subclasses are not rebuilt here.
        return (cachedClass1 != null ? cachedClass1 : (cachedClass1 = loadClass(strings[0]))).equals(component.getClass());
    }

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * A one-char string is XORed with 65 here and then with 92 in decodeString.
     */
    private static char[] xorChars(String data)
    {
        char[] chars = data.toCharArray();
        if (chars.length == 1)
        {
            // Strings shorter than two chars get an extra XOR on the first char
            chars[0] ^= 65;
        }
        return chars;
    }

    /**
     * This is the same position-modulo-5 XOR scheme with this class's own keys; it overwrites the
     * array and returns an interned string.
     */
    private static String decodeString(char[] xorString)
    {
        char[] chars = xorString;
        for (int i = 0, j = chars.length; i < j; i++)
        {
            int xorChar;
            switch (i % 5)
            {
                case 0:
                    xorChar = 92;
                    break;
                case 1:
                    xorChar = 70;
                    break;
                case 2:
                    xorChar = 113;
                    break;
                case 3:
                    xorChar = 7;
                    break;
                default:
                    xorChar = 65;
            }
            chars[i] ^= xorChar;
        }
        return new String(chars).intern();
    }

    /**
     * Decoded once at class initialisation. By use, index 0 names the component class, 1 is the
     * warning message, 2 names the descriptor class and 3 the class bound in bindEvents.
     */
    private static final String[] strings = { 
        decodeString(xorChars(""))
        ,decodeString(xorChars(""))
        ,decodeString(xorChars(""))
        ,decodeString(xorChars(""))
    };
}
