/*
 * Factory for WildcardFilter matchers that turns any exception from building the Wildcard into
 * FilterException, so callers handle one checked type.
 */
package com.elrorio.util.filter;

import com.elrorio.util.Wildcard;

public class WildcardFilterFactory implements FilterFactory {

    @Override
    public NameMatcher create(String wildcardString) throws FilterException {
        try {
            return new WildcardFilter(new Wildcard(wildcardString));
        } catch (Exception e) {
            throw new FilterException(e);
        }
    }

}
