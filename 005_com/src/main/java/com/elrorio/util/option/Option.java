package com.elrorio.util.option;

import com.elrorio.util.ArgChecks;

/**
 * A typed option whose value is parsed from a string through a Toggle and held until cleared. The
 * static factories pair each type parameter with its Toggle constant, so the generic type matches
 * what the Toggle produces. The option counts as set exactly when its value is non-null.
 * UniqueValueValidator fills the value through parseValue.
 */
public class Option<T> implements Argument {

    public static Option<String> ofString(String key, boolean required) {
        return new Option<String>(key, Toggle.STRING, required);
    }

    public static Option<Integer> ofInteger(String key, boolean required) {
        return new Option<Integer>(key, Toggle.INTEGER, required);
    }

    public static Option<Long> ofLong(String key, boolean required) {
        return new Option<Long>(key, Toggle.LONG, required);
    }

    public static Option<Boolean> ofBoolean(String key, boolean required) {
        return new Option<Boolean>(key, Toggle.BOOLEAN, required);
    }

    private final String key;
    private final Toggle type;
    private final boolean required;

    private T value;

    /**
     * Protected so that typed instances come from the factories or from subclasses; key and type
     * must not be null.
     */
    protected Option(String key, Toggle type, boolean required) {
        ArgChecks.notNull((Object) key);
        this.key = key;

        ArgChecks.notNull(type);
        this.type = type;

        this.required = required;
    }

    public String getKey() { return key; }

    public boolean isRequired() { return required; }

    @Override
    public boolean isSet() { return value != null; }

    @Override
    public void clear() {
    	value = null;
    }

    public T getValue() { return value; }

    /**
     * Falls back to the argument whenever the value is null, whether nothing was parsed or the
     * option was cleared.
     */
    public T valueOr(T defaulvalue) { return isSet() ? getValue() : defaulvalue; }

    public void parseValue(String string) {
        // The cast to T is unchecked because of erasure, so a Toggle result of the wrong type is
        // only caught where the value is later used as T. Any exception from Toggle.cast reaches
        // the caller, and the previous value is kept because the assignment does not happen.
        value = (T) type.cast(string);
    }

    @Override
    public String toString() {
        // Places the STRINGS entries around key, type, required and value, so value shows as null
        // when unset.
        return STRINGS[3] +
                key + '\'' +
                STRINGS[2] + type +
                STRINGS[0] + required +
                STRINGS[1] + value +
                '}';
    }

    private static final String[] STRINGS = new String[] { decode(""), decode(""), decode(""), decode("") };

    // Strings are stored XOR-encoded with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
