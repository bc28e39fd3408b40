/*
 * Matcher whose test returns true for every input, null included.
 */
package com.elrorio.util.filter;

final class AcceptAllMatcher implements StringMatcher {

    @Override
    public boolean matches(String value) {
        return true;
    }
}
