/*
 * Checked exception raised by ObjectProperty.applySet and applyGet, carrying the ObjectProperty
 * involved so a catcher can tell which property failed; its four constructors mirror Exception's
 * with that extra argument, which none of them checks for null.
 */
package com.elrorio.util.reflection;

public class PropertyException extends Exception {
    private final ObjectProperty property;

    public PropertyException(ObjectProperty property) {
        this.property = property;
    }

    public PropertyException(String message, ObjectProperty property) {
        super(message);
        this.property = property;
    }

    public PropertyException(Throwable t, ObjectProperty property) {
        super(t);
        this.property = property;
    }

    public PropertyException(String message, Throwable t, ObjectProperty property) {
        super(message, t);
        this.property = property;
    }

    public ObjectProperty getProperty() {
        return this.property;
    }
}
