/*
 * Single-method predicate that decides whether a name is accepted; the regex, wildcard, accept-all
 * and reject-all matchers implement it.
 */
package com.elrorio.util.filter;

public interface NameMatcher {

    boolean matches2(String name);

}
