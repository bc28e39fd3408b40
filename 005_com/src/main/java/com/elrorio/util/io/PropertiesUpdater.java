/*
 * Rewrites one entry of a Properties object in place, replacing its value with the result of the
 * owner's converter.
 */
package com.elrorio.util.io;

import com.elrorio.util.function.AbstractVisitor;

import java.util.Properties;

class PropertiesUpdater extends AbstractVisitor<Object> {

    private final Properties properties;
    final PropertiesResource owner;

    private PropertiesUpdater(PropertiesResource owner, Properties properties) {
        this.owner = owner;
        this.properties = properties;
    }

    @Override
    public void accept(Object key) {
        String keyStr = key.toString();
        // The key is turned into a string before lookup, so a missing key hands null to the
        // converter. Properties.setProperty throws a NullPointerException if the converter returns
        // null.
        properties.setProperty(keyStr, owner.converter.convert(properties.getProperty(keyStr)));
    }

    // Package-level constructor; the last argument is unused.
    PropertiesUpdater(PropertiesResource owner, Properties properties, PropertiesResourceAccess access) {
        this(owner, properties);
    }
    
}
