package com.elrorio.util.reflect;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.functional.Predicate;
import com.elrorio.util.functional.Function;
import com.elrorio.util.iterators.Filters;
import com.elrorio.util.iterators.IterableUtils;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * Invoke a {@link Method} via reflection based on a supplied {@link Predicate}.
 */
public class MethodInvoker<T> extends Function<Object, T> {

    private static final String FIRST_PREFIX = decode("");

    private static final String SECOND_PREFIX = decode("");

    private static final String TO_STRING_SEPARATOR = decode("");

    private static final String TO_STRING_PREFIX = decode("");

    private static final String PREFIX = decode("");

    private final Predicate<? super Method> predicate;

    private final Object[] arguments;

    // XOR-decodes an embedded string constant
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Invoke {@link Method} via reflection by matching {@link Method} on <code>predicate</code>.
     * 
     * @param object 	to invoke specified method on; if it is a {@link Class}, that class is searched
     * @param predicate	used to find method to invoke on object
     * @param arguments	arguments used when invoking method
     * @return			return value of the method invoked on object
     * 
     * @throws ReflectionException	wrapper around any exceptions thrown by Java Reflection API.
     */
    @SuppressWarnings("unchecked")
    public static <T> T invokeMethod(Object object, Predicate<? super Method> predicate, Object... arguments) throws ReflectionException {

        try {
            Class cls = (object instanceof Class) ? (Class) object : object.getClass();
            Method method = MethodFinder.findMethod(cls, predicate);
            method.setAccessible(true);
            return (T) method.invoke(object, arguments);
        } catch (Exception e) {
            throw new ReflectionException(e);
        }
    }

    /**
     * Invoke specified {@link Method} via reflection.
     * 
     * @param object	to invoke the method on
     * @param methodName	name of the method to invoke on object
     * @param parameterTypes	list of parameter types associated with the method - required for resolving overloading
     * @param arguments			method arguments - overloaded methods with same types could result in ambiguity - can't help it...
     * @return	the invoked method's return value
     * 
     * @throws ReflectionException	wrapper around any exceptions thrown by Java Reflection API.
     */
    public static <T> T invokeMethod(Object object, String methodName, Class[] parameterTypes, Object... arguments) throws ReflectionException {

        return (T) invokeMethod(object, new MethodNamePredicate(methodName).and(new Predicate[]{new MethodParameterPredicate(true, parameterTypes)}), arguments);
    }

    /**
     * Invoke {@link Method} via reflection.
     * 
     * @param object		to invoke the method on
     * @param methodName	name of the method to invoke on object
     * @param arguments		method arguments; their types are used to match the method's parameters
     * @return	return value of the method invoked on object
     * 
     * @throws ReflectionException	wrapper around any exceptions thrown by Java Reflection API.
     */
    public static <T> T invokeMethod(Object object, String methodName, Object... arguments) throws ReflectionException {

        List<Class> parameterTypes = IterableUtils.toList(Filters.transform(arguments, new ClassOfFunction()));
        return (T) invokeMethod(object, new MethodNamePredicate(methodName).and(new Predicate[]{new MethodParameterPredicate(false, parameterTypes)}), arguments);
    }

    /**
     * Invoke the method whose name is the class's prefix followed by <code>name</code>, passing <code>value</code>.
     * 
     * @param target	target to invoke the method on
     * @param name		name appended to the prefix
     * @param value		argument passed to the method
     * 
     * @throws ReflectionException	wrapper around any exceptions thrown by Java Reflection API.
     */
    public static void invokePrefixed(Object target, String name, Object value) throws ReflectionException {

        invokeMethod(target, PREFIX + name, value);
    }

    /**
     * Invoke the method whose name is either of the class's two prefixes followed by <code>name</code>.
     * 
     * @param target	target to invoke the method on
     * @param name	name appended to the prefixes
     * @param arguments		argument passed to the method
     * @return return value of the invoked method
     * 
     * @throws ReflectionException	wrapper around any exceptions thrown by Java Reflection API.
     */
    public static <T> T invokeEitherPrefixed(Object target, String name, Object arguments) throws ReflectionException {

        return (T) invokeMethod(target, new MethodNamePredicate(FIRST_PREFIX + name).or(new MethodNamePredicate(SECOND_PREFIX + name)), arguments);
    }

    /**
     * Invoke the no-argument method whose name is either of the class's two prefixes followed by <code>name</code>.
     * 
     * @param target	target to invoke the method on
     * @param name	name appended to the prefixes
     * @return return value of the invoked method
     * 
     * @throws ReflectionException	wrapper around any exceptions thrown by Java Reflection API.
     */
    public static <T> T invokeEitherPrefixed(Object target, String name) throws ReflectionException {

        return (T) invokeMethod(target, new MethodNamePredicate(FIRST_PREFIX + name).or(new MethodNamePredicate(SECOND_PREFIX + name)));
    }

    /**
     * Create Invoker with specified predicate and arguments.
     * @param predicate	used to identify method to be invoked
     * @param args	arguments used when invoking method
     */
    public MethodInvoker(Predicate<? super Method> predicate, Object... args) {

        ArgChecks.checkNotNull(predicate);
        this.predicate = predicate;
        this.arguments = args;
    }

    /**
     * Invoke {@link MethodInvoker)} on <code>target</code>.
     * 
     * @param target	to invoke method on
     * @return	value returned by method invocation.
     */
    @Override
    public T apply(Object target) {

        try {
            return invokeMethod(target, predicate, arguments);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String toString() {

        return TO_STRING_PREFIX + predicate + TO_STRING_SEPARATOR + Arrays.asList(arguments) + '}';
    }
}
