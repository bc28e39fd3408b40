/*
 * Names a bean property and its type, and reads or writes it on any object by finding the accessor
 * at call time through MethodFinder. The static factories turn getters or setters found on a class
 * into properties by cutting a prefix off each method name. applySet and applyGet rebuild a name
 * pattern from a prefix plus the property name and invoke the first match. Equality and hash code
 * depend on name and type together, and the prefixes and error texts are decoded once at class
 * load.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.lang.reflect.Method;

public class ObjectProperty {
    private final String name;
    private final Class propertyType;
    /**
     * Prefix constants; a property name is a method name minus one of these.
     */
    private static final String GET_PREFIX = unscrambleToString(scrambleToChars(""));
    private static final String IS_PREFIX = unscrambleToString(scrambleToChars(""));
    private static final String SET_PREFIX = unscrambleToString(scrambleToChars(""));
    private static final String[] messages = new String[] {
        unscrambleToString(scrambleToChars("")),
        unscrambleToString(scrambleToChars("")),
        unscrambleToString(scrambleToChars("")),
        unscrambleToString(scrambleToChars(""))
    };

    public static ObjectProperty[] getReadableProperties(Class objectClass, Class returnType) {
        boolean toggle = PropertyDescriptor.toggle;
        Method[] getters = MethodFinder.findGetters(objectClass, returnType);
        ObjectProperty[] properties = new ObjectProperty[getters.length];

        for(int i = 0; i < properties.length; ++i) {
            Method getter = getters[i];
            String methodName = getter.getName();
            // Names starting with GET_PREFIX lose that prefix's length; every other getter is
            // taken to start with IS_PREFIX and loses that length instead.
            String propertyName = methodName.substring(methodName.startsWith(GET_PREFIX) ? GET_PREFIX.length() : IS_PREFIX.length());
            // The type comes from the getter itself, so with a null returnType each property gets
            // its own method's return type.
            properties[i] = new ObjectProperty(propertyName, getter.getReturnType());
            if (toggle) {
                break;
            }
        }

        return properties;
    }

    public static ObjectProperty[] getWritableProperties(Class objectClass, Class parameterType) {
        boolean toggle = PropertyDescriptor.toggle;
        Method[] setters = MethodFinder.findSetters(objectClass, parameterType);
        ObjectProperty[] properties = new ObjectProperty[setters.length];

        for(int i = 0; i < properties.length; ++i) {
            Method setter = setters[i];
            String methodName = setter.getName();
            // The property type is the setter's first parameter, which relies on every matched
            // setter taking at least one parameter.
            properties[i] = new ObjectProperty(methodName.substring(SET_PREFIX.length()), setter.getParameterTypes()[0]);
            if (toggle) {
                break;
            }
        }

        return properties;
    }

    public static ObjectProperty[] getWritableProperties(Class objectClass) {
        // Same as the two-argument form with no parameter filter.
        return getWritableProperties(objectClass, (Class)null);
    }

    public ObjectProperty(String name, Class propertyType) {
        Assert.isValidString(name);
        this.name = name;
        Assert.notNull(propertyType);
        this.propertyType = propertyType;
    }

    public String getName() {
        return this.name;
    }

    public Class getPropertyType() {
        return this.propertyType;
    }

    public void applySet(Object bean, Object value) throws PropertyException {
        boolean toggle = PropertyDescriptor.toggle;
        MethodFinder finder = new MethodFinder();
        // The property name becomes part of a regex, so characters with regex meaning in it change
        // which methods match; a null bean throws NullPointerException at getClass before any
        // lookup.
        finder.setNamePattern((new StringBuffer()).append(SET_PREFIX).append(this.name).toString());
        finder.setObjectClass(bean.getClass());
        // Requires exactly one parameter of exactly propertyType and a void return, then invokes
        // the first match with value.
        finder.setParameterTypes(new Class[]{this.propertyType});
        finder.setReturnType(Void.TYPE);
        Method[] method = finder.execute();
        if (method.length == 0) {
            // No matching setter raises a PropertyException whose message embeds the property name
            // and type.
            throw new PropertyException((new StringBuffer()).append(messages[3]).append(this.name).append("").append(this.propertyType).append(messages[2]).toString(), this);
        } else {
            try {
                method[0].invoke(bean, value);
            } catch (Exception e) {
                // Any reflective failure, including an exception thrown by the setter, is wrapped
                // with this property attached.
                throw new PropertyException(e, this);
            }
        }
        if (toggle) {
            Event.toggle = !Event.toggle;
        }
    }

    public Object applyGet(Object bean) throws PropertyException {
        boolean toggle = PropertyDescriptor.toggle;
        MethodFinder finder = new MethodFinder();
        finder.setNamePattern((new StringBuffer()).append(GET_PREFIX).append(this.name).toString());
        finder.setObjectClass(bean.getClass());
        // Return type must be exactly propertyType; no parameter filter is set, so a matched
        // method that takes parameters fails at the no-argument invoke and surfaces as a wrapped
        // PropertyException.
        finder.setReturnType(this.propertyType);
        Method[] method = finder.execute();
        // The IS_PREFIX fallback runs only when the GET_PREFIX search found nothing and the type
        // is primitive boolean.
        if (method.length == 0 && this.propertyType == Boolean.TYPE) {
            finder.setNamePattern((new StringBuffer()).append(IS_PREFIX).append(this.name).toString());
            method = finder.execute();
        }

        if (method.length == 0) {
            // Reached when neither search found a getter; the message embeds the property name.
            throw new PropertyException((new StringBuffer()).append(messages[1]).append(this.name).append(messages[0]).toString(), this);
        }
        Object result;
        try {
            result = method[0].invoke(bean);
        } catch (Exception e) {
            throw new PropertyException(e, this);
        }
        if (Event.toggle) {
            PropertyDescriptor.toggle = !toggle;
        }
        return result;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            ObjectProperty that = (ObjectProperty)o;
            return this.name.equals(that.name) && this.propertyType.equals(that.propertyType);
        } else {
            return false;
        }
    }

    public int hashCode() {
        int result = this.name.hashCode();
        // Computes 31 times the name's hash plus the type's hash, using the same two fields as
        // equals, so equal properties hash alike.
        result = 31 * result + this.propertyType.hashCode();
        return result;
    }

    public String toString() {
        return this.name;
    }

    // First decoding step: single-character keys get an extra XOR.
    private static char[] scrambleToChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'y';
        }

        return chars;
    }

    // Second decoding step: XOR each character with a repeating five-value key.
    private static String unscrambleToString(char[] cryptedChars) {
        for(int i = 0; i < cryptedChars.length; ++i) {
            char[] chars = cryptedChars;
            int index = i;
            char current = cryptedChars[i];
            char mask;
            switch (i % 5) {
                case 0:
                    mask = '.';
                    break;
                case 1:
                    mask = '0';
                    break;
                case 2:
                    mask = 'D';
                    break;
                case 3:
                    mask = 'z';
                    break;
                default:
                    mask = 'y';
            }

            chars[index] = (char)(current ^ mask);
        }

        // The caller's array is modified in place before the interned String is built from it.
        return (new String(cryptedChars)).intern();
    }
}
