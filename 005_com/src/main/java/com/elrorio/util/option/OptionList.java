/*
 * Holds an allowed-value list, a required flag and at most one chosen value. ExactHandler picks
 * the value from the command line, and setValue refuses anything outside the list. The value
 * starts as null, which isSet reports as unset and clear() restores.
 */
package com.elrorio.util.option;

import com.elrorio.util.ArgChecks;

import java.util.Arrays;
import java.util.List;

/**
 * Single valued option whose value must be one of a list of known values.
 */
public class OptionList implements Argument {

    /**
     * The list is stored by reference, not copied. Through of() it is the fixed-size Arrays.asList
     * view backed by the varargs array.
     */
    private final List<String> values;
    private final boolean required;
    private String value;
    private static final String[] strings = { decode(""), decode(""), decode(""), decode("") };

    /**
     * This reorders the arguments into the constructor's (values, required) order. Example:
     * of(true, "x", "y") makes a required option that accepts x or y.
     */
    public static OptionList of(boolean required, String... values) {
        return new OptionList(Arrays.asList(values), required);
    }

    public OptionList(List<String> values, boolean required) {
        ArgChecks.checkNotNull(values);
        this.values = values;
        this.required = required;
    }

    public List<String> getValues() {
        return values;
    }

    public boolean isRequired() {
        return required;
    }

    @Override
    public boolean isSet() {
        return this.value != null;
    }

    @Override
    public void clear() {
        this.value = null;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Example: on an unset list, valueOr("en") returns "en". After setValue("fr"), which needs
     * "fr" in the list, it returns "fr".
     */
    public String valueOr(String localeSpecific) {
        return isSet() ? getValue() : localeSpecific;
    }

    public void setValue(String value) {
        // The value is checked before it is assigned, so setValue never stores a string that is
        // not in the list at that moment.
        ArgChecks.checkArgument(contains(value), strings[0]);
        this.value = value;
    }

    /**
     * List.contains compares with equals, so matching is exact and case-sensitive: "Fast" does not
     * match "fast".
     */
    public boolean contains(String value) {
        return values.contains(value);
    }

    @Override
    public String toString() {
        return strings[1] + values + strings[3] + required + strings[2] + value + '\'' + '}';
    }

    // Decodes a string constant that is stored in encoded form.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 94;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
