package com.elrorio.util.reflection;

import com.elrorio.util.Assert;

/**
 * FieldType for string values holding a non-null default value, an empty string unless one is
 * given.
 */
public class StringField implements FieldType {
    private String defaultValue;

    public StringField() {
        this("");
    }

    public StringField(String defaultValue) {
        Assert.notNull(defaultValue);
        this.defaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return this.defaultValue;
    }
}
