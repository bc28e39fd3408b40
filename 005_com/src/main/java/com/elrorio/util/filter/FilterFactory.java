/*
 * Contract for turning a filter string into a NameMatcher, reporting bad input with
 * FilterException.
 */
package com.elrorio.util.filter;

public interface FilterFactory {

    NameMatcher create(String filter) throws FilterException;

}
