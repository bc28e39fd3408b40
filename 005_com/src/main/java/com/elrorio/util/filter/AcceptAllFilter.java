/*
 * Name matcher that accepts every name, null included, without looking at it.
 */
package com.elrorio.util.filter;

public class AcceptAllFilter implements NameMatcher {

    @Override
    public boolean matches2(String name) {
        return true;
    }

}
