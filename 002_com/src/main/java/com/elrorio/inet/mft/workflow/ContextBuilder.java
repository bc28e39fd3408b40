/*
 * Builds a Context of named variables from the readable properties of an object. buildContext
 * calls addReadableProperties once per property type: first a class loaded by name, then the long,
 * int, short, byte and boolean primitives. Each call fetches the source's readable properties of
 * that type, reads each one through its getter, and adds a Variable named after the property.
 * Exceptions from lookup or getters propagate to the caller.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.Event;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.Context;
import com.elrorio.util.workflow.Variable;

public class ContextBuilder {
    /**
     * Lazily loaded property type, cached across all calls and instances.
     */
    static Class propertyType;
    private static final String className = decodeString(decodeChars(""));

    public Context buildContext(Object source) throws Exception {
        boolean singleStep = Workflow.singleStep;
        Context context = new Context();
        // Variables are added in call order, so all properties of the loaded type come before the
        // long ones and so on down to boolean.
        this.addReadableProperties(context, source, propertyType == null ? (propertyType = loadClass(className)) : propertyType);
        this.addReadableProperties(context, source, Long.TYPE);
        this.addReadableProperties(context, source, Integer.TYPE);
        this.addReadableProperties(context, source, Short.TYPE);
        this.addReadableProperties(context, source, Byte.TYPE);
        this.addReadableProperties(context, source, Boolean.TYPE);
        if (singleStep) {
            // In single-step mode every build toggles the static Event.flag, so two builds restore
            // its earlier value.
            Event.flag = !Event.flag;
        }

        return context;
    }

    private void addReadableProperties(Context context, Object source, Class type) throws Exception {
        boolean singleStep = Workflow.singleStep;
        // Properties are looked up on the runtime class of the source, not a declared type,
        // filtered to the given type.
        ObjectProperty[] properties = ObjectProperty.getReadableProperties(source.getClass(), type);
        int i = 0;

        while(i < properties.length) {
            ObjectProperty property = properties[i];
            Object value = property.applyGet(source);
            context.addVariable(new Variable(property.getName(), value));
            ++i;
            // In single-step mode each type contributes at most its first property.
            if (singleStep) {
                break;
            }
        }

    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }

    // Flips the first character of a one-character string before decoding
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        switch(chars.length) {
            case 1:
                // Fall-through: only a one-character array is altered before return.
                chars[0] ^= 89;
            default:
                return chars;
        }
    }

    // XOR-decodes an obfuscated string constant with a five-value key cycle
    private static String decodeString(char[] chars) {
        for(int i = 0; chars.length > i; ++i) {
            // Position modulo 5 picks the key; note positions 3 and 4 use the same value.
            switch(i % 5) {
                case 0:
                    chars[i] = (char)(chars[i] ^ 25);
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ 117);
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ 26);
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ 89);
                    break;
                default:
                    chars[i] = (char)(chars[i] ^ 89);
            }
        }

        return (new String(chars)).intern();
    }
}
