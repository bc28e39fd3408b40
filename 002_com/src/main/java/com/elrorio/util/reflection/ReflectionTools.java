/*
 * Static reflection helpers gather a class's interfaces up its superclass chain, instantiate every
 * class an archive loader returns, and call methods by name. String constants are decoded once at
 * class load, and the root class for the interface walk is loaded lazily on first use and cached
 * in a static field.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.ClassFilter;
import com.elrorio.util.JarClassLoader;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ReflectionTools {

    public static Class[] getClassInterfaces(Class objectClass) {
        // Loaded on first call; loadClass turns a missing class into NoClassDefFoundError.
        if(ReflectionTools.objectClass == null)
            ReflectionTools.objectClass = loadClass(strings[0]);
        // Recursion stops when the walk reaches this root class, which contributes no interfaces.
        if(ReflectionTools.objectClass.equals(objectClass))
            return EMPTY_INTERFACES;
        List result = new ArrayList();
        result.addAll(Arrays.asList(objectClass.getInterfaces()));
        // Direct interfaces come first, then the superclass's; an interface declared at several
        // levels appears more than once, and super-interfaces of interfaces are not added.
        result.addAll(Arrays.asList(getClassInterfaces(objectClass.getSuperclass())));
        return (Class[])result.toArray(new Class[result.size()]);
    }

    public static List loadObjects(File archive, ClassFilter classFilter) {
        Class classes[] = JarClassLoader.loadClasses(archive, classFilter);
        List result = new ArrayList();
        int i = 0;
        while(i < classes.length)  {
            Class loadedClass = classes[i];
            try {
                // Needs an accessible no-argument constructor; a class that fails is logged at
                // WARNING and skipped, so the list can be shorter than the loaded array.
                result.add(loadedClass.newInstance());
            }
            catch(Exception e) {
                Logger.getLogger(strings[1]).log(Level.WARNING, strings[2], e);
            }
            i++;
        }
        return result;
    }

    public static Object callStaticMethod(String className, String methodName, Class parameterTypes[], Object parameters[]) throws Exception {
        Class aClass = Class.forName(className);
        Method method = aClass.getMethod(methodName, parameterTypes);
        // Method.invoke ignores the target argument for static methods.
        return method.invoke(aClass, parameters);
    }

    public static Object invokeMethod(Object object, String methodName, Object parameters[]) throws Exception {
        Class objectClass = object.getClass();
        Method method = findMethod(objectClass, methodName);
        return method.invoke(object, parameters);
    }

    public static Method findMethod(Class objectClass, String methodName) throws Exception {
        Method methods[] = objectClass.getMethods();
        int i = 0;
        // Matches on name only, returning the first hit; with overloads, which one wins depends on
        // getMethods order, which is unspecified.
        while (i < methods.length) {
            Method method = methods[i];
            if (method.getName().equals(methodName))
                return method;
            i++;
        }
        throw new Exception(strings[3] + methodName + strings[4]);
    }

    private ReflectionTools() {
    }

    static Class loadClass(String className) {
        try {
            Class result = Class.forName(className);
            return result;
        }
        catch (ClassNotFoundException cnfe) {
            // Rethrown as an Error with the lookup failure kept as its cause.
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(cnfe);
        }
    }

    private static String decodeString(char code[]) {
        int i = 0;
        for(int l = code.length; i < l; i++) {
            code[i] = (char)(code[i] ^ keys[i % 5]);
        }

        return (new String(code)).intern();
    }

    private static char[] prepareChars(String s) {
        char result[] = s.toCharArray();
        if (result.length == 1)
            result[0] = (char)(result[0] ^ 0x5e);
        return result;
    }

    private static final int keys[] = {
        125, 113, 95, 47, 94    };
    private static final String strings[] = {
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))
    };
    private static final Class EMPTY_INTERFACES[] = new Class[0];
    static Class objectClass;
}
