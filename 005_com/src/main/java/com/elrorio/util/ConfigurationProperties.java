/*
 * Wraps a java.util.Properties as a typed configuration store with chainable setters and getters
 * for strings, booleans, ints, longs and any type handled by a Format. Static factories load from
 * a stream or file through IoUtils, and the writers store the wrapped Properties back the same
 * way. Each getter comes in two forms: one returns a supplied default when the key is missing or
 * unparsable, and the other throws UnsupportedValueException. The exception text comes from the
 * message templates that the static initializer builds once at class load.
 */
package com.elrorio.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

@Marker
public class ConfigurationProperties {

    /**
     * Nine format templates, indexed by the getters and toString; each getter's template takes the
     * key as its first argument.
     */
    private static final String[] messages;

    static {
        // Fills the slots in a fixed order: the first pass (state -1) writes slot 0, each later
        // state writes the next slot and sets up the following pass, and state 7 writes slot 8 and
        // then publishes the array.
        String[] decoded = new String[9];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int state = -1;
        while (true) {
            int current = state;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            // Each character is XORed with a key chosen by its position modulo 5, so positions 0
            // and 5 share a key.
            for (int pos = 0; length > pos; pos++) {
                char c = chars[pos];
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 111;
                        break;
                    case 1:
                        key = 10;
                        break;
                    case 2:
                        key = 102;
                        break;
                    case 3:
                        key = 121;
                        break;
                    default:
                        key = 25;
                        break;
                }
                chars[pos] = (char) (c ^ key);
            }
            // Interning makes equal message strings share one instance.
            String value = new String(chars).intern();
            switch (current) {
                case 0:
                    target[index] = value;
                    target = decoded;
                    index = 2;
                    encoded = "";
                    state = 1;
                    continue;
                case 1:
                    target[index] = value;
                    target = decoded;
                    index = 3;
                    encoded = "";
                    state = 2;
                    continue;
                case 2:
                    target[index] = value;
                    target = decoded;
                    index = 4;
                    encoded = "";
                    state = 3;
                    continue;
                case 3:
                    target[index] = value;
                    target = decoded;
                    index = 5;
                    encoded = "";
                    state = 4;
                    continue;
                case 4:
                    target[index] = value;
                    target = decoded;
                    index = 6;
                    encoded = "";
                    state = 5;
                    continue;
                case 5:
                    target[index] = value;
                    target = decoded;
                    index = 7;
                    encoded = "";
                    state = 6;
                    continue;
                case 6:
                    target[index] = value;
                    target = decoded;
                    index = 8;
                    encoded = "";
                    state = 7;
                    continue;
                case 7:
                    target[index] = value;
                    // The final field is assigned only after all nine slots are filled, which
                    // satisfies the single assignment a static final needs.
                    messages = decoded;
                    break;
                default:
                    target[index] = value;
                    target = decoded;
                    index = 1;
                    encoded = "";
                    state = 0;
                    continue;
            }
            break;
        }
    }

    /**
     * Held by reference, not copied, so asProperties and outside holders of the same Properties
     * see every change.
     */
    private final Properties base;

    public static ConfigurationProperties readValue(InputStream inputStream) throws IOException {
        Properties base = IoUtils.loadProperties(inputStream, (Properties) null);
        return new ConfigurationProperties(base);
    }

    public static void writeValue(ConfigurationProperties value, OutputStream output) throws IOException {
        IoUtils.storeProperties(value.base, "", output);
    }

    public static ConfigurationProperties forFile(File file) throws IOException {
        Properties base = IoUtils.loadProperties(file, (Properties) null);
        return new ConfigurationProperties(base);
    }

    public static void toFile(ConfigurationProperties configurationProperties, File file) throws IOException {
        IoUtils.storeProperties(configurationProperties.base, "", file);
    }

    public ConfigurationProperties(Properties base) {
        ArgChecks.check(base);
        this.base = base;
    }

    public ConfigurationProperties() {
        this(new Properties());
    }

    /**
     * Returns the live backing object; edits made through it show up in every getter.
     */
    public Properties asProperties() {
        return base;
    }

    public ConfigurationProperties put(String key, Object value) {
        // A null value throws NullPointerException from toString before anything is stored.
        base.setProperty(key, value.toString());
        return this;
    }

    /**
     * The formatter's output is stored as is, so parsing it back with the same Format should give
     * the value again.
     */
    public <T> ConfigurationProperties put(String key, T value, Format<T> format) {
        String rv = format.format(value);
        base.setProperty(key, rv);
        return this;
    }

    public String stringValueOf(String key, String defaultValue) {
        String rv = base.getProperty(key);
        if (rv == null) {
            rv = defaultValue;
        }
        return rv;
    }

    public String stringValueOf(String key) throws UnsupportedValueException {
        String rv = base.getProperty(key);
        if (rv == null) {
            throw new UnsupportedValueException(String.format(messages[7], key));
        }
        return rv;
    }

    /**
     * Boolean.valueOf yields true only for "true" in any letter case, so "yes" or "1" reads as
     * false, not as the default.
     */
    public Boolean booleanValueOf(String key, Boolean defaultValue) {
        String rv = base.getProperty(key);
        if (rv == null) {
            return defaultValue;
        }
        return Boolean.valueOf(rv);
    }

    public Boolean booleanValueOf(String key) throws UnsupportedValueException {
        String rv = base.getProperty(key);
        if (rv == null) {
            throw new UnsupportedValueException(String.format(messages[8], key));
        }
        return Boolean.valueOf(rv);
    }

    /**
     * A missing key reaches parseInt as null and throws NumberFormatException, so missing and
     * malformed values both return the default; for example "12a" gives defaultValue.
     */
    public Integer intValueOf(String key, Integer defaultValue) {
        String rv = base.getProperty(key);
        try {
            return Integer.parseInt(rv);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * The missing-key exception is thrown inside the try but is not a NumberFormatException, so it
     * passes the catch and keeps its own template (slot 5); only malformed text uses slot 6.
     */
    public Integer intValueOf(String key) throws UnsupportedValueException {
        String rv = base.getProperty(key);
        try {
            if (rv == null) {
                throw new UnsupportedValueException(String.format(messages[5], key));
            }
            return Integer.parseInt(rv);
        } catch (NumberFormatException e) {
            throw new UnsupportedValueException(String.format(messages[6], key));
        }
    }

    /**
     * Same fallback rule as intValueOf; a value beyond the long range, such as
     * "9223372036854775808", also returns the default.
     */
    public Long longValueOf(String key, Long defaultValue) {
        String rv = base.getProperty(key);
        try {
            return Long.parseLong(rv);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Uses slot 0 for a missing key and slot 1 for text that does not parse as a long.
     */
    public Long longValueOf(String key) throws UnsupportedValueException {
        String rv = base.getProperty(key);
        long lv;
        try {
            if (rv == null) {
                throw new UnsupportedValueException(String.format(messages[0], key));
            }
            lv = Long.parseLong(rv);
        }
        catch (NumberFormatException e) {
            throw new UnsupportedValueException(String.format(messages[1], key));
        }

        return lv;
    }

    /**
     * A missing key is passed to the Format as null, so the result depends on how parse treats
     * null; any exception yields the default, but a null returned without an exception is passed
     * back as null.
     */
    public <T> T valueOf(String key, Format<T> format, T defaultValue) {
        String rv = base.getProperty(key);
        T rvt = null;
        try {
            rvt = format.parse(rv);
        } catch (Exception e) {
            rvt = defaultValue;
        }
        return rvt;
    }

    /**
     * Missing keys are rejected before parsing, so the Format never sees null here.
     */
    public <T> T valueOf(String key, Format<T> format) throws UnsupportedValueException {
        String rv = base.getProperty(key);
        T value = null;
        if (rv == null) {
            throw new UnsupportedValueException(String.format(messages[3], key));
        }
        try {
            value = format.parse(rv);
        } catch (Exception e) {
                // The parser's message is passed as the second template argument, with an empty
                // string when it has none.
                throw new UnsupportedValueException(String.format(messages[2], key, e.getMessage() != null ? e.getMessage() : ""));
        }
        return value;
    }

    @Override
    public String toString() {
        // Wraps the Properties text between a template prefix (slot 4) and a closing brace.
        return messages[4] + base + '}';
    }

    /**
     *
     * Format interface
     *
     * @param <T> The data type of the property value
     */
    @Marker
    public static interface Format<T> {

        /**
         *
         * Formats object to string
         *
         * @param object The object being formatted
         *
         * @return The formatted object
         */
        String format(T object);

        /**
         *
         * Parses object from String.
         *
         * @param formatted The formatted value
         *
         * @return The parsed object
         *
         * @throws Exception if the value cannot be parsed
         */
        T parse(String formatted) throws Exception;
    }

    /**
     * Stores enums by constant name, so renaming a constant makes stored values unreadable.
     */
    @Marker
    public static class EnumFormat<E extends Enum> implements Format<E> {
        private final Class<E> enumClass;

        public EnumFormat(Class<E> enumClass) {
            ArgChecks.check(enumClass);
            this.enumClass = enumClass;
        }

        @Override
        public String format(E object) {
            return object.name();
        }

        @Override
        public E parse(String formatted) throws Exception {
            // Enum.valueOf needs an exact, case-sensitive name match; an unknown name throws
            // IllegalArgumentException and null throws NullPointerException, and both make valueOf
            // with a default fall back.
            return (E) Enum.valueOf(enumClass, formatted);
        }
    }

    @Marker
    public static class UnsupportedValueException extends IOException {

        public UnsupportedValueException(String message) {
            super(message);
        }
    }
}
