/*
 * Builds a workflow Context from an object by turning its readable properties into named
 * Variables. buildContext asks ObjectProperty for the source class's readable properties once per
 * type, in a fixed order: first the type loaded from className and cached in firstPropertyType,
 * then long, int, short, byte and boolean. addReadableProperties reads each property from the
 * source and adds it to the shared Context under the property's own name.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.Event;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.Context;
import com.elrorio.util.workflow.Variable;

public class ContextBuilder {
    /**
     * Lazy cache for the Class named by className, filled on the first buildContext call.
     */
    static Class firstPropertyType;
    /**
     * Computed once at class initialization by running toXorChars and then decodeString.
     */
    private static final String className = decodeString(toXorChars(""));

    public Context buildContext(Object source) throws Exception {
        int flag = WorkflowTask.checkFlag;
        Context context = new Context();
        // The lookup runs before the primitive types, so its variables are added first; a failed
        // lookup throws NoClassDefFoundError and no Context is returned.
        this.addReadableProperties(context, source, firstPropertyType != null ? firstPropertyType : (firstPropertyType = ContextBuilder.loadClass(className)));
        // Long.TYPE and the other TYPE constants are primitive classes such as long, not the
        // wrapper classes.
        this.addReadableProperties(context, source, Long.TYPE);
        this.addReadableProperties(context, source, Integer.TYPE);
        this.addReadableProperties(context, source, Short.TYPE);
        this.addReadableProperties(context, source, Byte.TYPE);
        this.addReadableProperties(context, source, Boolean.TYPE);
        if (flag == 0) return context;
        Event.flowGuard = Event.flowGuard == false;
        return context;
    }

    private void addReadableProperties(Context context, Object source, Class type) throws Exception {
        int flag = WorkflowTask.checkFlag;
        // Uses the runtime class of source, so a null source throws NullPointerException here.
        ObjectProperty[] properties = ObjectProperty.getReadableProperties(source.getClass(), type);
        int i = 0;
        while (i < properties.length) {
            ObjectProperty property = properties[i];
            // Any exception from reading a property propagates out of buildContext, because both
            // methods declare throws Exception.
            Object value = property.applyGet(source);
            context.addVariable(new Variable(property.getName(), value));
            ++i;
            if (flag == 0) continue;
            return;
        }
    }

    /**
     * Rethrows the checked ClassNotFoundException as an unchecked NoClassDefFoundError with the
     * original as cause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Reverses the XOR obfuscation of the class name using a five-value key.
    private static String decodeString(char[] chars) {
        // Both locals alias the input array, so the chars are changed in place.
        char[] target = chars;
        char[] result = chars;
        int length = result.length;
        int i = 0;
        while (length > i) {
            char[] buffer = target;
            int index = i;
            // Key by index mod 5, e.g. index 7 gives 2 and takes 62.
            buffer[index] = (char)(buffer[index] ^ (char)(i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 18 : 28) : 62) : 48) : 66));
            ++i;
        }
        return new String(result).intern();
    }

    /**
     * Only one-char input is changed here (XOR with 18).
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            char[] target = chars;
            int index = 0;
            target[index] = (char)(target[index] ^ 18);
        }
        return chars;
    }
}
