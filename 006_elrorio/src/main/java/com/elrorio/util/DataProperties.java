package com.elrorio.util;

import java.util.Properties;

/**
 * Properties that take and give numbers and flags as well as text; a missing or unreadable value gives the default.
 */
public class DataProperties extends Properties {

    public DataProperties() {
    }

    public DataProperties(Properties properties) {
        putAll(properties);
    }

    /** A null value removes the key. */
    public Object setProperty(String key, String value) {
        // Properties is a Hashtable, which rejects null values, so a null value becomes a removal.
        // The previous value is returned either way.
        return value == null ? remove(key) : super.setProperty(key, value);
    }

    public void setProperty(String key, int value) {
        setProperty(key, String.valueOf(value));
    }

    public void setProperty(String key, long value) {
        setProperty(key, String.valueOf(value));
    }

    public void setProperty(String key, boolean value) {
        setProperty(key, String.valueOf(value));
    }

    public int getProperty(String key, int defaultValue) {
        try {
            // A missing key makes trim throw NullPointerException and bad text throws
            // NumberFormatException. Both are RuntimeExceptions and give the default. Spaces
            // around the number are ignored.
            return Integer.parseInt(getProperty(key).trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public long getProperty(String key, long defaultValue) {
        try {
            return Long.parseLong(getProperty(key).trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public boolean getProperty(String key, boolean defaultValue) {
        String value = getProperty(key);
        // Any text other than "true" (case ignored) reads as false, not as the default.
        return value == null ? defaultValue : Boolean.valueOf(value.trim()).booleanValue();
    }
}
