/*
 * Visitor that replaces a property value with its encrypted form, using the converter of the given
 * PropertiesResource.
 */
package com.elrorio.util.io;

import java.util.Properties;

import com.elrorio.util.function.AbstractVisitor;

class PropertyEncryptor extends AbstractVisitor<Object> {

    private final Properties properties;
    final PropertiesResource propertiesResource;

    PropertyEncryptor(PropertiesResource propertiesResource, Properties properties) {
        this.propertiesResource = propertiesResource;
        this.properties = properties;
    }

    @Override
    public void encryptValue(Object key) {
        
        // The key is looked up by its string form, and the current value is overwritten in place.
        String _key = key.toString();
        String value = properties.getProperty(_key);
        properties.setProperty(_key, propertiesResource.converter.encrypt(value));
    }
}
