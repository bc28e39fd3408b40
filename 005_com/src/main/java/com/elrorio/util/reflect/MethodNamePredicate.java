/*
 * Tests a method by whether its whole name matches a regular expression compiled once at
 * construction, and is combined with parameter predicates through and/or by MethodFinder and
 * MethodInvoker.
 */
package com.elrorio.util.reflect;

import com.elrorio.util.functional.Predicate;

import java.lang.reflect.Method;
import java.util.regex.Pattern;

/**
 * Predicate based on matching a name wrt supplied {@link java.lang.reflect.Method).
 */
public class MethodNamePredicate extends Predicate<Method> {

    private static final String TO_STRING_PREFIX = decode("");

    private final Pattern pattern;

    // XOR-decodes an embedded string constant
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        // Each character is XORed with a key chosen by its index modulo five, so the keys repeat
        // every five characters.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     *
     * @param name regular expression the whole method name must match
     */
    public MethodNamePredicate(String name) {

        // An invalid expression throws PatternSyntaxException here, at construction, not at test
        // time.
        this.pattern = Pattern.compile(name);
    }

    @Override
    public boolean test(Method method) {
        // matches() needs the entire name to match, so the pattern "get" accepts get but not
        // getName.
        return pattern.matcher(method.getName()).matches();
    }

    @Override
    public String toString() {

        return TO_STRING_PREFIX + pattern + "'}";
    }
}
