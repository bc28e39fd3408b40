/*
 * Describes a named, typed bean property and reads or writes it on an instance through reflection.
 * The static factories turn getter or setter methods found by MethodFinder into properties by
 * stripping the name prefix, while applySet and applyGet look up the matching method again on each
 * call, against the instance's runtime class. Lookup or invocation failures are reported as
 * PropertyException carrying this property.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;

import java.lang.reflect.Method;

public class ObjectProperty {

    /**
     * Read by decodeString; must stay above the prefix and message constants below, which are
     * decoded during class initialization in textual order.
     */
    private static final int keys[] = {
        42, 72, 25, 36, 22
    };

    private final String name;
    private final Class propertyType;

    public static ObjectProperty[] getReadableProperties(Class objectType, Class propertyType) {
        Method methods[] = MethodFinder.findGetters(objectType, propertyType);
        ObjectProperty properties[] = new ObjectProperty[methods.length];
        int i = 0;
        while(i < properties.length)  {
            Method method = methods[i];
            String methodName = method.getName();
            // Names that do not start with GET_PREFIX are assumed to carry IS_PREFIX; for example
            // a 7-character name with a 3-character prefix yields substring(3), the last 4
            // characters.
            String propertyName = methodName.substring(methodName.startsWith(GET_PREFIX) ? GET_PREFIX.length() : IS_PREFIX.length());
            properties[i] = new ObjectProperty(propertyName, method.getReturnType());
            i++;
        }
        return properties;
    }

    public static ObjectProperty[] getWritableProperties(Class objectType, Class propertyType) {
        Method methods[] = MethodFinder.findSetters(objectType, propertyType);
        ObjectProperty properties[] = new ObjectProperty[methods.length];
        int i = 0;
        while(i < properties.length)  {
            Method method = methods[i];
            String methodName = method.getName();
            String propertyName = methodName.substring(SET_PREFIX.length());
            // The property type comes from the setter's first parameter rather than its return
            // type.
            properties[i] = new ObjectProperty(propertyName, method.getParameterTypes()[0]);
            i++;
        }
        return properties;
    }

    public static ObjectProperty[] getWritableProperties(Class objectType) {
        // A null parameter type removes the parameter filter, so every name match is kept.
        return getWritableProperties(objectType, null);
    }

    public ObjectProperty(String name, Class propertyType) {
        Assert.isValidString(name);
        this.name = name;
        Assert.notNull(propertyType);
        this.propertyType = propertyType;
    }

    public String getName() {
        return name;
    }

    public Class getPropertyType() {
        return propertyType;
    }

    public void applySet(Object instance, Object value) throws PropertyException {
        MethodFinder methodFinder = new MethodFinder();
        // The concatenated name is used as a regex, so the match covers the whole method name.
        methodFinder.setNamePattern((new StringBuffer()).append(SET_PREFIX).append(name).toString());
        methodFinder.setObjectClass(instance.getClass());
        methodFinder.setParameterTypes(new Class[] {
            propertyType
        });
        // Only a void method taking exactly propertyType qualifies; when several match, the first
        // returned by execute is used.
        methodFinder.setReturnType(Void.TYPE);
        Method methods[] = methodFinder.execute();
        if(methods.length == 0)
            throw new PropertyException((new StringBuffer()).append(messages[0]).append(name).append("").append(propertyType).append(messages[1]).toString(), this);
        try {
            methods[0].invoke(instance, value);
        }
        catch(Exception e) {
            // Reflection failures, including an exception thrown inside the setter, are wrapped
            // with this property attached.
            throw new PropertyException(e, this);
        }
    }

    public Object applyGet(Object instance) throws PropertyException {
        MethodFinder methodFinder = new MethodFinder();
        methodFinder.setNamePattern((new StringBuffer()).append(GET_PREFIX).append(name).toString());
        methodFinder.setObjectClass(instance.getClass());
        methodFinder.setReturnType(propertyType);
        Method methods[] = methodFinder.execute();
        // The IS_PREFIX fallback runs only for primitive boolean and only when no GET_PREFIX
        // method matched.
        if(methods.length == 0 && propertyType == Boolean.TYPE) {
            methodFinder.setNamePattern((new StringBuffer()).append(IS_PREFIX).append(name).toString());
            methods = methodFinder.execute();
        }
        if(methods.length == 0)
            throw new PropertyException((new StringBuffer()).append(messages[2]).append(name).append(messages[3]).toString(), this);
        Object result;
        try {
            // No parameter types are filtered, so a matching method that needs arguments fails
            // here and is reported as a PropertyException.
            result = methods[0].invoke(instance);
        }
        catch(Exception e) {
            throw new PropertyException(e, this);
        }
        return result;
    }

    public boolean equals(Object object) {
        if(this == object)
            return true;
        if(object == null || getClass() != object.getClass())
            return false;
        ObjectProperty that = (ObjectProperty)object;
        return name.equals(that.name) && propertyType.equals(that.propertyType);
    }

    public int hashCode() {
        int result;
        result = name.hashCode();
        // Combines both fields as equals does: name hash h and type hash t give 31 * h + t.
        result = 31 * result + propertyType.hashCode();
        return result;
    }

    public String toString() {
        return name;
    }

    private static char[] prepareChars(String s) {
        char result[] = s.toCharArray();
        if (result.length == 1)
            result[0] = (char)(result[0] ^ 0x16);
        return result;
    }

    private static String decodeString(char code[]) {
        int i = 0;
        for(int l = code.length; i < l; i++) {
            code[i] = (char)(code[i] ^ keys[i % 5]);
        }

        return (new String(code)).intern();
    }

    private static final String GET_PREFIX = decodeString(prepareChars(""));
    private static final String IS_PREFIX = decodeString(prepareChars(""));
    private static final String SET_PREFIX = decodeString(prepareChars(""));
    private static final String messages[] = {
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))
    };

}
