/*
 * Single-method test on strings, with a shared accept-everything instance.
 */
package com.elrorio.util.filter;

public interface StringMatcher {

    StringMatcher ACCEPT_ALL = new AcceptAllMatcher();

    boolean matches(String value);
}
