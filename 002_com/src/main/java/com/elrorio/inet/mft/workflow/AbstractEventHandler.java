/*
 * Base for subscribers that bind themselves into an EventContext and, for each HandlerRequest
 * whose event class they accept, attach a new WorkflowEventHandler built from the request's
 * MftDomain source. Subclasses decide acceptance in matchesType and build the handler in
 * createHandler, and dispatch calls them in that order. The binding key is a class named by an
 * encoded string, which is decoded when the class initialises and resolved with Class.forName on
 * first construction.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public abstract class AbstractEventHandler
        implements
        EventSubscriber {
    private static final String encodedName = decodeString(prepareKey(""));
    /**
     * Static here, so one cached Class is shared by every instance of every subclass; it is filled
     * by the first constructor call.
     */
    static Class handlerClass;
    protected final EventContext context;
    public static boolean enabled;

    protected AbstractEventHandler(EventContext eventContext) {
        // Rejects a null context before the field is set or bind is reached.
        Assert.notNull(eventContext);
        this.context = eventContext;

        this.context.bind(handlerClass == null ? (handlerClass = classForName(encodedName)) : handlerClass, this);
    }

    public void dispatch(HandlerRequest event) {
        if (matchesType(event.getEventClass())) {
            // The source is cast to MftDomain, so a request with any other source type throws
            // ClassCastException; when the type does not match, the request is left untouched.
            event.setHandler(createHandler((MftDomain)event.getSource()));
        }
    }

    protected abstract boolean matchesType(Class eventClass);

    protected abstract WorkflowEventHandler createHandler(MftDomain domain);

    static Class classForName(String string){
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException classNotFoundException) {
            // The checked exception becomes the cause of an unchecked error, so callers need no
            // throws clause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classNotFoundException);
        }
    }

    private static char[] prepareKey(String s) {
        char[] chars = ((s).toCharArray());
        // Only a one-character input is altered here; it is XORed with 19 before decodeString
        // applies its own key at index 0.
        if (chars.length == 1)
            chars[0] ^= 19;
        return chars;
    }

    // XOR-decodes the characters with a rotating five-value key
    private static String decodeString(char[] chars){
        int length = chars.length;
        char[] decoded = chars;
        for (int index = 0; length > index; index++) {
            char[] target = decoded;
            int position = index;
            char current = target[position];
            int key;
            // Index 7 gives 7 % 5 = 2, so the third key is used; the key sequence repeats every
            // five characters.
            switch (index % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 19;
                    break;
            }
            target[position] = (char)(current ^ key);
        }
        // The array is changed in place, and intern returns the canonical String instance.
        return new String(decoded).intern();
    }

}
