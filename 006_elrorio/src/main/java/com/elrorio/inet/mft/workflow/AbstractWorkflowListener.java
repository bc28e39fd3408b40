/*
 * Base listener that registers itself with an EventContext. When a dispatched
 * TriggerHandlerFactory reports an event class its subclass accepts, it stores a new WorkflowTask
 * on that event. The constructor binds the instance under a class loaded by name and cached in
 * triggerClass. onEvent then calls the subclass's accepts and, on a match, createTask. The other
 * classes in this package repeat loadClass, toChars and decrypt with their own keys, and each of
 * their loadClass copies sends failures through this class's rethrow.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

@SuppressWarnings({"all", "unchecked"})
public abstract class AbstractWorkflowListener
implements WorkflowListener {

    protected final EventContext context;
    // Static in this class, so a single cached value serves as the bind key for every subclass
    // instance; it stays null until the first construction.
    static Class triggerClass;
    public static boolean enabled = false;

    //-- properties ----------------------------------------------------------------------------------------------------
    private static final String className = decrypt(toChars(""));

    //-- constructors --------------------------------------------------------------------------------------------------
    protected AbstractWorkflowListener(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        // The class is loaded and cached only on the first construction, using this class's own
        // private className whatever the subclass. If loading fails, the error leaves the
        // constructor after context is set but before bind, so nothing is registered.
        this.context.bind(triggerClass == null ? (triggerClass = AbstractWorkflowListener.loadClass(className)) : triggerClass, this);
    }

    //-- public methods ------------------------------------------------------------------------------------------------
    @Override
    public void onEvent(TriggerHandlerFactory event) {
        // Only a true accepts result creates a task; for any other event class the event is left
        // untouched.
        if (this.accepts(event.getEventClass())) {
            // The domain is cast to MftDomain, so a domain of another type throws
            // ClassCastException here before any task is built.
            event.setTask(this.createTask((MftDomain)event.getDomain()));
        }
    }

    //-- protected methods ---------------------------------------------------------------------------------------------
    protected abstract boolean accepts(Class type);

    protected abstract WorkflowTask createTask(MftDomain domain);

    // The inner catch wraps ClassNotFoundException in NoClassDefFoundError. The outer catch
    // receives that error too and rethrows it unchanged, as it does any other throwable from
    // Class.forName.
    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            }
            catch (ClassNotFoundException classNotFoundException) {
                throw new NoClassDefFoundError().initCause(classNotFoundException);
            }
        } catch (Throwable throwable) {
            throw AbstractWorkflowListener.rethrow(throwable);
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-char input is XORed here, with 34; decrypt then XORs index 0 with 21, so
            // that char changes by 34 ^ 21 = 55 in total.
            chars[0] = (char)(chars[0] ^ 34);
        }
        return chars;
    }

    // XOR-decodes the characters with a five-value rotating key
    private static String decrypt(char[] chars) {
        // The given array is changed in place. For example, index 7 (7 % 5 = 2) is XORed with 116
        // and index 9 with 34. Reassigning bound on each pass keeps it equal to length.
        int bound;
        int length = bound = chars.length;
        char[] buffer = chars;
        int index = 0;
        while (bound > index) {
            char[] target = buffer;
            int position = index;
            target[position] = (char)(target[position] ^ (index % 5 == 0 ? 21 : (index % 5 == 1 ? 78 : (index % 5 == 2 ? 116 : (index % 5 == 3 ? 115 : 34)))));
            ++index;
            bound = length;
        }
        return new String(buffer).intern();
    }

    // rethrows any throwable without declaring it
    static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // Erasure makes this cast unchecked, so checked throwables pass through undeclared. The
        // RuntimeException return type lets callers write throw rethrow(t) so the compiler sees
        // the path end.
        throw (T) throwable;
    }
}
