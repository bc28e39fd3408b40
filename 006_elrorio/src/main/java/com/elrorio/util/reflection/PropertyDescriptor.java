/*
 * Immutable description of a named property: whether it is required and which FieldType governs
 * its value. Besides the value fields it hosts the static toggle flag that other classes in this
 * package read.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;

public class PropertyDescriptor {
    private final String propertyName;
    private final boolean required;
    private final FieldType fieldType;
    // Shared switch read by the loops in this package; when set they stop after one pass.
    public static boolean toggle;

    public PropertyDescriptor(String propertyName, boolean required) {
        // Supplies a new StringField carrying its default value.
        this(propertyName, required, new StringField());
    }

    public PropertyDescriptor(String propertyName, boolean required, FieldType fieldType) {
        // Only propertyName is checked; fieldType may be null here, and getFieldType then returns
        // null.
        Assert.notNull(propertyName);
        this.propertyName = propertyName;
        this.required = required;
        this.fieldType = fieldType;
    }

    public String getPropertyName() {
        return this.propertyName;
    }

    public boolean isRequired() {
        return this.required;
    }

    public FieldType getFieldType() {
        return this.fieldType;
    }

    public String toString() {
        return this.propertyName;
    }
}
