package com.elrorio.util.reflect;

import com.elrorio.util.functional.Predicate;
import com.elrorio.util.functional.Function;
import com.elrorio.util.iterators.Filters;
import com.elrorio.util.iterators.IterableUtils;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * Instantiates a <code>java.lang.Class</code> using a no-arg constructor. Alternative static method {@link this#create(Class, Predicate, Object...)}
 * allows for custom matching of constructor.
 */
public class Instantiator<T> extends Function<Class, T> {

    private final Class[] parameterTypes;

    private final Object[] arguments;

    /**
     * Create instance of cls, using a constructor matching <code>predicate</code>, initialized with <code>args</code>.
     * 
     * @param cls   to instantiate via reflection
     * @param predicate used to match constructor
     * @param args  arguments used to initialize constructor
     * @return  instance of cls instantiated via a constructor matching argument <code>predicate</code>, initialized with <code>args</code>
     *
     * @throws ReflectionException wrapper around any reflection based exceptions
     */
    @SuppressWarnings("unchecked")
    public static <T> T create(Class cls, Predicate<? super Constructor> predicate, Object... args) throws ReflectionException {

        try {
            Constructor constructor = ConstructorFinder.findConstructor(cls, predicate);
            constructor.setAccessible(true);
            return (T) constructor.newInstance(args);
        } catch (Exception e) {
            throw new ReflectionException(e);
        }
    }

    /**
     * Create instance of cls, using a constructor matching parameterTypes, initialized with args.
     *
     * @param cls   to instantiate via reflection
     * @param parameterTypes list of argument types associated with constructor
     * @param args list of actual arguments associated with constructor, must agree with parameterTypes
     * @return instance of cls instantiated via a constructor matching parameterTypes, initialized with args.
     *
     * @throws ReflectionException wrapper around any reflection based exceptions
     */
    public static <T> T create(Class cls, Class[] parameterTypes, Object... args) throws ReflectionException {

        ConstructorPredicate predicate = new ConstructorPredicate(true, parameterTypes);
        return create(cls, predicate, args);
    }

    /**
     * Create instance of cls, using a constructor matching inferred parameterTypes, initialized with args.
     * 
     * @param cls		to instantiate via reflection
     * @param args		list of arguments used to initialize constructor. Argument types are used to derive parameterTypes
     * @return	instance of cls instantiated via a constructor matching the argument types
     * 
     * @throws ReflectionException	wrapper around any reflection based exceptions
     */
    public static <T> T create(Class cls, Object... args) throws ReflectionException {

        List<Class> parameterTypes = IterableUtils.toList(Filters.transform(args, new ClassOfFunction()));
        ConstructorPredicate predicate = new ConstructorPredicate(false, parameterTypes);

        return create(cls, predicate, args);
    }

    /**
     * Create instance of className, using a no-arg constructor.
     * 
     * @param className	fully qualified name of class to be instantiated
     * @return	instance of class based on className, instantiated using no-arg constructor
     * 
     * @throws ReflectionException	wrapper around any reflection based exceptions
     */
    public static <T> T create(String className) throws ReflectionException {

        try {
            return Instantiator.<T>create(Class.forName(className));
        } catch (ClassNotFoundException e) {
            throw new ReflectionException(e);
        }
    }

    /**
     * Create Instantiator based specified argument <code>parameterTypes</code> and <code>args</code>
     * 
     * @param parameterTypes	types used to derive a specific constructor <i>(i.e. one matching parameterTypes)</i>
     * @param args	arguments used to initialize constructor
     */
    public Instantiator(Class[] parameterTypes, Object[] args) {

        this.parameterTypes = parameterTypes;
        this.arguments = args;
    }

    /**
     * Create Instantiator using default (ie no-arg) {@link java.lang.reflect.Constructor}
     */
    public Instantiator() {

        this(new Class[0], new Object[0]);
    }

    @Override
    public T apply(Class cls) {

        try {
            return create(cls, parameterTypes, arguments);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
