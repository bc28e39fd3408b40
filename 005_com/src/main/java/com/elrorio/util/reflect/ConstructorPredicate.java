package com.elrorio.util.reflect;

import com.elrorio.util.functional.Predicate;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collection;

/**
 * Predicate based on matching parameter types wrt supplied {@link java.lang.reflect.Constructor).
 */
public class ConstructorPredicate extends Predicate<Constructor> {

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
                    key = 30;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 124;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Create predicate based on matching parameterTypes with {@link Constructor}.
     * 
     * @param exact	specifies whether matching parameterTypes to supplied types requires an exact match or assignable.
     * @param types	to match against {@link Constructor)}
     *
     * @see {@link ReflectUtil#matchParameters(Class[], Class[], boolean)).
     */
    public ConstructorPredicate(boolean exact, Class... types) {

        this.exact = exact;
        this.types = types;
    }

    public ConstructorPredicate(boolean exact, Collection<Class> types) {

        this(exact, types.toArray(new Class[types.size()]));
    }

    @Override
    public boolean test(Constructor constructor) {

        return ReflectUtil.matchParameters(constructor.getParameterTypes(), types, exact);
    }

    @Override
    public String toString() {

        return TO_STRING_PREFIX + exact + TO_STRING_SEPARATOR + Arrays.asList(types) + '}';
    }
}
