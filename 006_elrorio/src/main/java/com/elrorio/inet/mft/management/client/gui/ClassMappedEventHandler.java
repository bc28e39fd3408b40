package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.EventContext;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Maps event classes to handler classes and answers each HandlerLookupEvent with a panel. It
 * builds the registered class reflectively, or a generic ActionParametersPanel when no class is
 * registered. The instance binds itself to the EventContext in its constructor and unbinds in
 * destroy, under the same lazily loaded class, so destroy is what removes it from the context. The
 * class names and the logger name are decoded once at class load into a static array.
 */
public class ClassMappedEventHandler implements Destroyable, StatusEventHandler {

    private final EventContext context;
    /**
     * A raw map from event Class to handler Class. Registering the same event class again replaces
     * the earlier handler class.
     */
    private final Map handlers;
    private final Logger logger;

    public ClassMappedEventHandler(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        handlers = new HashMap();
        logger = Logger.getLogger(encodedStrings[1]);

        // The binding class is loaded by name on first use and kept in the static field for later
        // instances and for destroy.
        this.context.bind(bindingClass == null ?
                ClassMappedEventHandler.bindingClass = loadClass(encodedStrings[0]) :
                bindingClass, this);
    }

    public void register(Class eventClass, Class handlerClass) {
        Assert.notNull(eventClass);
        Assert.notNull(handlerClass);
        handlers.put(eventClass, handlerClass);
    }

    public void unregister(Class eventClass) {
        handlers.remove(eventClass);
    }

    public void handle(HandlerLookupEvent e) {
        // The lookup key is the event's getHandlerClass value, and that same class is passed to
        // the generic panel.
        Class eventClass = e.getHandlerClass();
        Class handlerClass = (Class) handlers.get(eventClass);
        // active is true unless the event's getEventClass is the class loaded from the fifth
        // decoded name. Its value is passed to whichever panel gets built.
        boolean active = e.getEventClass() !=
                (flagClass == null ?
                        ClassMappedEventHandler.flagClass = loadClass(encodedStrings[4]) :
                        flagClass);
        // Without a registered handler class the generic panel is used
        if (handlerClass == null) {
            e.setResult(new ActionParametersPanel(context, eventClass, active));
            return;
        }

        try {
            // The registered class needs a public constructor taking the context class and a
            // primitive boolean, and its instance must be an EditorPanel, or the cast fails.
            e.setResult((EditorPanel) handlerClass.getConstructor(
                            contextClass == null ?
                                    ClassMappedEventHandler.contextClass = loadClass(encodedStrings[2]) :
                                    contextClass,
                            Boolean.TYPE).newInstance(context, Boolean.valueOf(active)));
        } catch (Exception ex) {
            // Any reflective failure, constructor exception or failed cast is only logged, so the
            // event gets no result from this handler.
            logger.log(Level.WARNING, encodedStrings[3], ex);
        }
    }

    public void destroy() {
        // This must name the same class as the constructor's bind, so it reuses the cached field
        // and loads the class only if the field is still unset.
        context.unbind(bindingClass == null ?
                ClassMappedEventHandler.bindingClass = loadClass(encodedStrings[0]) :
                bindingClass, this);
    }

    /**
     * These lazily filled caches are shared by all instances and are written without
     * synchronization.
     */
    static Class bindingClass;
    static Class flagClass;
    static Class contextClass;
    private static final String[] encodedStrings = {
        decodeString(requireCharArray("")),
        decodeString(requireCharArray("")),
        decodeString(requireCharArray("")),
        decodeString(requireCharArray("")),
        decodeString(requireCharArray(""))
    };

    /**
     * Reports a missing class as an unchecked NoClassDefFoundError, with the original exception
     * attached as its cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    private static char[] requireCharArray(String name) {
        char[] ds = name.toCharArray();
        // Only a one-character array is changed here. Any other length is returned as it is.
        if (ds.length == 1) {
            ds[0] ^= 22;
        }
        return ds;
    }

    private static String decodeString(char[] data) {
        int length;
        if ((length = data.length) > 0) {
            for (int i = 0; i < length; i++) {
                char[] chars = data;
                int idx = i;
                int key;
                // The key cycles through five values by index modulo 5, so index 5 reuses the key
                // of index 0.
                switch (i%5) {
                    case 0:
                        key = 116;
                        break;
                    case 1:
                        key = 64;
                        break;
                    case 2:
                        key = 66;
                        break;
                    case 3:
                        key = 36;
                        break;
                    default:
                        key = 22;
                        break;
                }
                chars[idx] = (char)(chars[idx] ^ key);
            }
        }

        return new String(data).intern();
    }    
}
