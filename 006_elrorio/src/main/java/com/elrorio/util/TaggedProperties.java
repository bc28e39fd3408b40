package com.elrorio.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Properties carrying a tag, e.g. the language of a set of web resources.
 */
public class TaggedProperties extends Properties {

    private String tag;

    public TaggedProperties() {
    }

    public TaggedProperties(String tag) {
        this.tag = tag;
    }

    public TaggedProperties(String tag, Properties defaults) {
        super(defaults);
        this.tag = tag;
    }

    /** A copy of the properties (and their tag). */
    public TaggedProperties(Properties properties) {
        // Only the entries themselves are copied, not the source's defaults.
        putAll(properties);
        if (properties instanceof TaggedProperties)
            tag = ((TaggedProperties) properties).tag;
    }

    /** The entries of a resource bundle. */
    public TaggedProperties(ResourceBundle bundle) {
        for (Enumeration keys = bundle.getKeys(); keys.hasMoreElements(); ) {
            String key = (String) keys.nextElement();
            // getKeys includes the parent bundles' keys, so they become own entries. Non-string
            // values make getString throw.
            setProperty(key, bundle.getString(key));
        }
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setDefaults(Properties defaults) {
        // Lookups through getProperty see the new defaults at once.
        this.defaults = defaults;
    }

    /** The properties (with their defaults) as a resource bundle, e.g. for JSTL's fmt tags. */
    public ResourceBundle asResourceBundle() {
        return new ResourceBundle() {
            protected Object handleGetObject(String key) {
                // getProperty also searches the defaults, and stringPropertyNames lists their
                // keys. A missing key gives null, so getObject throws MissingResourceException.
                return getProperty(key);
            }

            public Enumeration getKeys() {
                return Collections.enumeration(stringPropertyNames());
            }
        };
    }

    /** Orders tagged properties by their tag (the admin GUI's language lists). */
    public static class TagComparator implements java.util.Comparator {
        public int compare(Object a, Object b) {
            String tagA = ((TaggedProperties) a).getTag();
            String tagB = ((TaggedProperties) b).getTag();
            // A missing tag orders before any tag. Tags compare case-sensitively.
            if (tagA == null) return tagB == null ? 0 : -1;
            return tagB == null ? 1 : tagA.compareTo(tagB);
        }
    }
}
