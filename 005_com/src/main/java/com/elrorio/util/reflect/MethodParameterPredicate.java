package com.elrorio.util.reflect;

import com.elrorio.util.functional.Predicate;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;

/**
 * Predicate based on matching parameterTypes Class wrt supplied {@link java.lang.reflect.Method).
 */
public class MethodParameterPredicate extends Predicate<Method> {

    private static final String TO_STRING_PREFIX = decode("");

    private static final String TO_STRING_SEPARATOR = decode("");

    private final boolean exact;

    private final Class[] types;

    // XOR-decodes an embedded string constant
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Create predicate based on matching types with {@link Method}.
     * 
     * @param exact	specifies whether matching types to supplied types requires an exact match or assignable.
     * @param types	to match against {@link Method)}
     *
     * @see {@link ReflectUtil#matchParameters(Class[], Class[], boolean)).
     */
    public MethodParameterPredicate(boolean exact, Class... types) {

        this.exact = exact;
        this.types = types;
    }

    public MethodParameterPredicate(boolean exact, Collection<Class> types) {

        this(exact, types.toArray(new Class[types.size()]));
    }

    @Override
    public boolean test(Method method) {
        return ReflectUtil.matchParameters(method.getParameterTypes(), types, exact);
    }

    @Override
    public String toString() {
        return TO_STRING_PREFIX + exact + TO_STRING_SEPARATOR + Arrays.asList(types) + '}';
    }
}
