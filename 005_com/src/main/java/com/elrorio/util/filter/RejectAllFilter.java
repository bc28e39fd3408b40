/*
 * Name matcher that rejects every name, null included.
 */
package com.elrorio.util.filter;

public class RejectAllFilter implements NameMatcher {

    @Override
    public boolean matches2(String name) {
        return false;
    }

}
