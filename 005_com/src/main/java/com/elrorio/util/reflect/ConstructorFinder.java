package com.elrorio.util.reflect;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.functional.Predicate;
import com.elrorio.util.functional.Function;
import com.elrorio.util.iterators.IterableUtils;

import java.lang.reflect.Constructor;

/**
 * Find a {@link Constructor} via reflection based on supplied {@link Predicate}.
 */
public class ConstructorFinder extends Function<Class, Constructor> {

    private static final String TO_STRING_PREFIX = decode("");

    private final Predicate<? super Constructor> predicate;

    // XOR-decodes an embedded string constant
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Return first {@link Constructor} declared by cls matching {@link Predicate}.
     *
     * @param cls cls to search for matching {@link Constructor}
     * @param predicate find {@link Constructor} matching {@link Predicate}
     * @return {@link Constructor} matching {@link Predicate}, null if cls is null or none match
     */
    public static Constructor findConstructor(Class cls, Predicate<? super Constructor> predicate) {

        if (cls == null) {
            return null;
        }

        return IterableUtils.find(cls.getDeclaredConstructors(), predicate);
    }

    public ConstructorFinder(Predicate<? super Constructor> predicate) {

        ArgChecks.checkNotNull(predicate);
        this.predicate = predicate;
    }

    @Override
    public Constructor apply(Class cls) {

        return findConstructor(cls, predicate);
    }

    @Override
    public String toString() {

        return TO_STRING_PREFIX + predicate + '}';
    }
}
