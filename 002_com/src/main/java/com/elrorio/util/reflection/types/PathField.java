package com.elrorio.util.reflection.types;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.FieldType;

/**
 * This class defines the representation of a path field type.
 */
public final class PathField implements FieldType {

    private final String defaultValue;

    /**
     * Default constructor.
     */
    public PathField() {
        // Defaults to an empty path rather than null.
        this("");
    }

    /**
     * Makes FieldType with specified default value.
     *
     * @param defaultValue default String field value.
     */
    public PathField(String defaultValue) {
        // Null is rejected, so getDefaultValue never returns null.
        Assert.notNull(defaultValue);
        this.defaultValue = defaultValue;
    }

    /**
     * Retrieves default field value.
     *
     * @return default field value.
     */
    public String getDefaultValue() {
        return defaultValue;
    }
}
