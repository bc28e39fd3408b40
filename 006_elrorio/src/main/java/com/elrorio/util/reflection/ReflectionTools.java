/*
 * Static helpers for reflection: collecting the interfaces a class and its superclasses implement,
 * instantiating each class a JarClassLoader finds in a file or directory, and calling a public
 * static method by class name. The class cannot be instantiated, and its logger name and warning
 * text are decoded at class load.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.ClassFilter;
import com.elrorio.util.JarClassLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ReflectionTools {
    private static final Class[] EMPTY_INTERFACES = new Class[0];
    private static final String[] logMessages = new String[]{unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars(""))};

    /**
     * Recurses up the superclass chain to Object, putting each class's directly declared
     * interfaces before those of its superclasses; interfaces extended by those interfaces are not
     * added. For B extends A implements I, with A implements J, the result is [I, J]. Expects a
     * class whose chain reaches Object; an interface or primitive reaches a null superclass first,
     * and the recursive call then throws NullPointerException.
     */
    public static Class[] getClassInterfaces(Class c) {
        if (Object.class.equals(c)) {
            return EMPTY_INTERFACES;
        } else {
            List list = new ArrayList();
            list.addAll(Arrays.asList(c.getInterfaces()));
            list.addAll(Arrays.asList(getClassInterfaces(c.getSuperclass())));
            return (Class[])((Class[])list.toArray(new Class[list.size()]));
        }
    }

    public static List loadObjects(File fileOrDirectory, ClassFilter filter) {
        boolean toggle = PropertyDescriptor.toggle;
        List objects = new ArrayList();
        Class[] classes = JarClassLoader.loadClasses(fileOrDirectory, filter);

        // Each class is created through its no-argument constructor; a class that fails is logged
        // at WARNING and skipped, so the list may hold fewer objects than classes found.
        for(int i = 0; i < classes.length; ++i) {
            try {
                objects.add(classes[i].newInstance());
            } catch (Exception e) {
                Logger.getLogger(logMessages[1]).log(Level.WARNING, logMessages[0], e);
            }
            if (toggle) {
                break;
            }
        }

        return objects;
    }

    public static Object callStaticMethod(String clazz, String method, Class[] parameterTypes, Object[] parameters) throws Exception {
        // Class.forName resolves the name, and getMethod sees only public methods with exactly
        // these parameter types.
        Class cls = Class.forName(clazz);
        // The receiver passed to invoke is ignored for static methods; lookup failures and
        // InvocationTargetException propagate to the caller.
        return cls.getMethod(method, parameterTypes).invoke(cls, parameters);
    }

    /**
     * Private constructor keeps this static-only class from being instantiated.
     */
    private ReflectionTools() {
    }

    // First decoding step: single-character keys get an extra XOR.
    private static char[] scrambleToChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'K';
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
            // The mask is picked by i % 5, so positions 0 and 5 get the same mask.
            switch (i % 5) {
                case 0:
                    mask = 28;
                    break;
                case 1:
                    mask = 'z';
                    break;
                case 2:
                    mask = 93;
                    break;
                case 3:
                    mask = 'e';
                    break;
                case 4:
                default:
                    mask = 'K';
            }

            chars[index] = (char)(current ^ mask);
        }

        return (new String(cryptedChars)).intern();
    }
}
