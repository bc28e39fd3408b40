/*
 * Filter that accepts a key when its string form is one of the keys held by the given
 * PropertiesResource.
 */
package com.elrorio.util.io;

import com.elrorio.util.function.AbstractFilter;

class ContainsFilter extends AbstractFilter<Object> {

    final PropertiesResource propertiesResource;

    ContainsFilter(PropertiesResource propertiesResource) {
        this.propertiesResource = propertiesResource;
    }

    @Override
    public boolean matches(Object key) {
        // A null key throws NullPointerException here.
        return propertiesResource.keys.contains(key.toString());
    }

}
