package com.elrorio.util.reflection.types;

import com.elrorio.util.reflection.FieldType;

/**
 * This class defines the representation of an integer field type with its range and step.
 */
public final class IntegerField implements FieldType {

    private final int defaultValue;
    private final int minValue;
    private final int maxValue;
    private final int stepValue;

    /**
     * Makes FieldType with specified default value, range and step.
     *
     * @param defaultValue default field value.
     * @param minValue     least value.
     * @param maxValue     greatest value.
     * @param stepValue    step between values.
     */
    public IntegerField(int defaultValue, int minValue, int maxValue, int stepValue) {
        // Stored unchecked. Callers must keep minValue <= defaultValue <= maxValue with a positive
        // step; (21, 1, 65535, 1) covers every port, default 21.
        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.stepValue = stepValue;
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getStepValue() {
        return stepValue;
    }
}
