package com.elrorio.util.reflection.types;

import com.elrorio.util.reflection.FieldType;

/**
 * This class defines the representation of a boolean field type.
 *<p>
 *<B>Example.</B>
 *<PRE>
 *class Point {
 *    private boolean rounded = false;
 *
 *    public boolean getRounded() {
 *        return this.rounded;
 *    }
 *    public void setRounded(boolean rounded) {
 *        this. rounded = rounded;
 *    }
 *}
 *</PRE>
*/

public final class BooleanField implements FieldType {
    private final boolean defaultValue;
    public static boolean sharedFlag;

    /**
     * Default constructor
     */
    public BooleanField() {
        this(false);
    }

    /**
     * Makes FieldType with specified default value.
     *
     * @param defaultValue default boolean field value.
     */
    public BooleanField(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Retrieves default field value.
     *
     * @return default field value.
     */
    public boolean getDefaultValue() {
        return defaultValue;
    }

}// end of BooleanField class
