package com.elrorio.util.reflection.types;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.FieldType;

/**
 * This class defines the representation of a file field type.
*/

public final class FileField implements FieldType {
    private final String defaultValue;
	public static int sharedFlag;

    /**
     * Default constructor.
     */
    public FileField() {
        this("");
    }

    /**
     * Makes FieldType with specified default value.
     *
     * @param defaultValue default String field value.
     */
    public FileField(String defaultValue) {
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

}// end of FileField class
