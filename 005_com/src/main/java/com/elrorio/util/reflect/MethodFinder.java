package com.elrorio.util.reflect;

import com.elrorio.util.CollectionUtils;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.functional.Predicate;
import com.elrorio.util.functional.Function;
import com.elrorio.util.iterators.IterableUtils;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Set;

/**
 * Finds a {@link Method)} via reflection based on supplied {@link Predicate}.
 */
public class MethodFinder extends Function<Class, Method> {

    private static final String SECOND_NAME_PATTERN = decode("");

    private static final String FIRST_NAME_PATTERN = decode("");

    private static final String NAME_PATTERN = decode("");

    private static final String TO_STRING_PREFIX = decode("");

    private final Predicate<? super Method> predicate;

    // XOR-decodes an embedded string constant
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Returns first {@link Method} matching {@link Predicate} <code>predicate</code>,
     * searching cls and then its superclasses.
     * 
     * @param cls		to search for matching {@link Method}
     * @param predicate	find {@link Method} matching {@link Predicate}
     * @return	first {@link Method} matching {@link Predicate}, null if no match
     */
    public static Method findMethod(Class cls, Predicate<? super Method> predicate) {

        Method method;

        do {
            if (cls == null) {
                return null;
            }

            method = IterableUtils.find(cls.getDeclaredMethods(), predicate);
            if (method != null) {
                break;
            }

            cls = cls.getSuperclass();
        } while (true);

        return method;
    }

    /**
     * Return list of {@link Method}s whose name matches the class's name pattern and which match
     * supplied {@link Predicate} <code>predicate</code>.
     * 
     * @param cls		class used to search methods
     * @param predicate	find {@link Method} matching {@link Predicate}
     * @return	array of {@link Method} matching {@link Predicate} - empty array if no match
     */
    public static Method[] getMethodsMatching(Class cls, Predicate<Method> predicate) {

        MethodNamePredicate namePredicate = new MethodNamePredicate(NAME_PATTERN);
        Collection<Method> methods = IterableUtils.filter(allMethods(cls), namePredicate.and(new Predicate[]{predicate}));
        return methods.toArray(new Method[methods.size()]);
    }

    /**
     * Returns list of {@link Method}s whose name matches either of the class's two name patterns
     * and which match supplied {@link Predicate} <code>predicate</code>.
     *
     * @param cls       class used to search methods
     * @param predicate find {@link Method} matching {@link Predicate}
     * @return array of {@link Method} matching {@link Predicate} - empty array if no match
     */
    public static Method[] getMethodsMatchingEither(Class cls, Predicate<Method> predicate) {

        MethodNamePredicate firstNamePredicate = new MethodNamePredicate(FIRST_NAME_PATTERN);
        MethodNamePredicate secondNamePredicate = new MethodNamePredicate(SECOND_NAME_PATTERN);

        Collection<Method> methods = IterableUtils.filter(allMethods(cls), firstNamePredicate.or(secondNamePredicate).and(new Predicate[]{predicate}));
        return methods.toArray(new Method[methods.size()]);
    }

    private static Collection<Method> allMethods(Class cls) {

        // getMethods() only returns public methods, so declared methods are added as well
        Set<Method> methods = CollectionUtils.asSet(cls.getMethods());
        methods.addAll(CollectionUtils.asSet(cls.getDeclaredMethods()));
        return methods;
    }

    public MethodFinder(Predicate<? super Method> predicate) {

        ArgChecks.checkNotNull(predicate);
        this.predicate = predicate;
    }

    @Override
    public Method apply(Class cls) {

        return findMethod(cls, predicate);
    }

    @Override
    public String toString() {

        return TO_STRING_PREFIX + predicate + '}';
    }
}
