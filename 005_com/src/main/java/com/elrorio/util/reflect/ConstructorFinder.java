package com.elrorio.util.reflect;

import com.elrorio.util.NonNullCheck;
import com.elrorio.util.function.AddressPredicate;
import com.elrorio.util.function.Transformer;
import com.elrorio.util.iterators.IterableUtils;

import java.lang.reflect.Constructor;

/**
 * Find a {@link Constructor} via reflection based on supplied {@link AddressPredicate}.
 */
public class ConstructorFinder extends Transformer<Class, Constructor> {

    private static final String TO_STRING_PREFIX = decode("");

    private final AddressPredicate<? super Constructor> predicate;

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
     * Return first {@link Constructor} declared by cls matching {@link AddressPredicate}.
     *
     * @param cls cls to search for matching {@link Constructor}
     * @param predicate find {@link Constructor} matching {@link AddressPredicate}
     * @return {@link Constructor} matching {@link AddressPredicate}, null if cls is null or none match
     */
    public static Constructor findConstructor(Class cls, AddressPredicate<? super Constructor> predicate) {

        if (cls == null) {
            return null;
        }

        return IterableUtils.find(cls.getDeclaredConstructors(), predicate);
    }

    public ConstructorFinder(AddressPredicate<? super Constructor> predicate) {

        NonNullCheck.check(predicate);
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
