/*
 * Builds a wildcard-based NameFilter from a pattern string and turns any construction error into a
 * FilterException that carries the original cause.
 */
package com.elrorio.util.filter;

import com.elrorio.util.WildcardMatcher;

public class NameFilterFactory implements FilterFactory {

    public NameFilter create(String wildcard) throws FilterException {
        try {
            return new WildcardNameFilter(new WildcardMatcher(wildcard));
        } catch (Exception e) {
            throw new FilterException(e);
        }
    }

}
