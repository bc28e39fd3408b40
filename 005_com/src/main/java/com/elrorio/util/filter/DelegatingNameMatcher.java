/*
 * Adapts a NamePattern to the NameMatcher interface by forwarding every matches call to the
 * wrapped pattern. The String constructor builds that pattern itself, while the other takes a
 * ready-made one. toString wraps the pattern's own text between a fixed prefix and a closing
 * brace.
 */
package com.elrorio.util.filter;

import com.elrorio.util.NamePattern;

public class DelegatingNameMatcher implements NameMatcher {

    private static final String TO_STRING_PREFIX = decode("");

    private final NamePattern delegate;

    public DelegatingNameMatcher(NamePattern delegate) {
        this.delegate = delegate;
    }

    public DelegatingNameMatcher(String pattern) {
        // Any exception from the NamePattern constructor reaches the caller as thrown, unlike
        // PatternNameMatcherFactory, which rewraps it.
        this(new NamePattern(pattern));
    }

    @Override
    public boolean matches(String name) {
        return delegate.matches(name);
    }

    @Override
    public String toString() {
        return TO_STRING_PREFIX+delegate+'}';
    }

    // Strings are stored XOR-encoded with a five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with period five, so index 0 and index 5 use the same key.
            switch (i % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
