/*
 * Maps file names to CSS class names. A lazily created singleton loads a properties resource whose
 * keys are CSS classes and whose values are MIME type patterns. For each file name it gets a
 * content type from MimetypesFileTypeMap and scans the patterns. A match with a specific subtype
 * returns at once; a match with the general subtype is kept only as a fallback. With no match, or
 * when a type cannot be parsed, the result falls back to DEFAULT_CSS_CLASS. The private
 * constructor throws IllegalStateException if the resource cannot be found or read.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

/**
 *  Utility converter from mime type to an appropriate CSS class.
 *
 */
public class MimeType2Css {

    private static final String FILE_NAME;
    private static final String DEFAULT_CSS_CLASS;
    /**
     * Subtype value that marks a properties entry as a general fallback rather than a specific
     * match.
     */
    private static final String GENERAL_SUB_TYPE = "";

    private MimetypesFileTypeMap mimeTypes = new MimetypesFileTypeMap();
    private Properties cssClasses = new Properties();
    private static final String[] messages;
    /**
     * Created on first use by getInstance and kept for the lifetime of the class.
     */
    private static MimeType2Css INSTANCE = null;

    static {
        String defaultValue = "";
        defaultValue = fromXorChars(toXorChars(defaultValue));
        defaultValue = defaultValue.intern();
        DEFAULT_CSS_CLASS = defaultValue;
        
        String fileName = "";
        fileName = fromXorChars(toXorChars(fileName));
        fileName = fileName.intern();
        FILE_NAME = fileName;
        
        String msg = "";
        msg = fromXorChars(toXorChars(msg));
        msg = msg.intern();
        
        String msg1 = "";
        msg1 = fromXorChars(toXorChars(msg1));
        msg1 = msg1.intern();
        
        // messages[0] prefixes the exception text when loading the resource fails; messages[1] is
        // used when the resource cannot be found.
        messages = new String[]{msg, msg1};
    }

    /**
     * Get instance of the convertor.
     *
     * @return the instance
     */
    public static MimeType2Css getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MimeType2Css();
        }
        return INSTANCE;
    }

    /**
     * Get CSS class for a file name.
     *
     * @param fileName file name. Can't be null.
     *
     * @return a CSS class for the file name
     */
    public static String getCssClass(String fileName) {
        return getInstance().convert(fileName);
    }

    private String convert(String fileName) {
        String cssClass = null;
        try {
            String type;

            // The content type comes from the file name alone through MimetypesFileTypeMap, so the
            // file's contents are never read.
            type = mimeTypes.getContentType(fileName);

            MimeType mimeType = new MimeType(type);

            for (Iterator iterator = cssClasses.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry entry = (Map.Entry) iterator.next();

                MimeType reference = new MimeType((String) entry.getValue());

                // A specific match returns at once, while a general match is only remembered and
                // can be overwritten, so when several general patterns match, the last one in
                // Properties iteration order wins, and that order is unspecified.
                if (mimeType.match(reference)) {
                    if (isGeneralType(reference)) {
                        cssClass = (String) entry.getKey();
                    } else {
                        return (String) entry.getKey();
                    }
                }
            }
        } catch (MimeTypeParseException ignored) {}

        return cssClass != null ? cssClass : DEFAULT_CSS_CLASS;
    }

    private boolean isGeneralType(MimeType mimeType) {
        return GENERAL_SUB_TYPE.equals(mimeType.getSubType());
    }

    private MimeType2Css() {
        // The resource is looked up relative to this class first, then through the current
        // thread's context class loader.
        InputStream is = getClass().getResourceAsStream(FILE_NAME);

        if (is == null) {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();

            is = loader.getResourceAsStream(FILE_NAME);
        }

        if (is == null) {
            throw new IllegalStateException(messages[1]);
        }

        try {
            cssClasses.load(is);
        } catch (IOException e) {
            throw new IllegalStateException(messages[0] + e.getMessage());
        } finally {
            IOTools.close(is);
        }
    }

    /**
     * Only a one-character input is altered, by a single XOR with a fixed value; other inputs are
     * returned as char arrays.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 67;
        }
        return chars;
    }

    /**
     * XORs each character in place with a value chosen by its index modulo 5, with remainder 4
     * keeping the default, then interns the string.
     */
    private static String fromXorChars(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            int v = 67;
            switch (i % 5) {
                case 3:
                    v = 37;
                    break;
                case 2:
                    v = 99;
                    break;
                case 1:
                    v = 35;
                    break;
                case 0:
                    v = 4;
                    break;
            }
            chars[i] ^= v;
        }
        return new String(chars).intern();
    }
}
