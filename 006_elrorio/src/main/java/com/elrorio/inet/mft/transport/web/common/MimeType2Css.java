/*
 * Picks a CSS class name for a file from its MIME type. The MIME type comes from the file name
 * through MimetypesFileTypeMap. The resulting type is checked against rules loaded once from a
 * properties resource, where each key is a CSS class and each value is a MIME pattern. The first
 * matching specific rule wins. Otherwise the class of a matching general rule is used, or a
 * default class if nothing matches or parsing fails. The single shared instance is created on
 * first use.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

public class MimeType2Css {

    /**
     * A rule whose subtype equals this value counts as general. Such a match is only kept as a
     * fallback, while any other match returns at once.
     */
    private static final String GENERAL_SUB_TYPE = "";

    private static final String FILE_NAME;
    private static final String DEFAULT_CSS_CLASS;

    private MimetypesFileTypeMap mimeTypes;
    private Properties cssClasses;

    private static MimeType2Css INSTANCE = null;

    /**
     * The first call runs the constructor, which loads the rules. If that throws, INSTANCE stays
     * null and the next call tries again.
     */
    public static MimeType2Css getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MimeType2Css();
        }
        return INSTANCE;
    }

    public static String getCssClass(String fileName) {
        return getInstance().convert(fileName);
    }

    /**
     * Properties is hash-based, so rules are visited in no set order. Among general matches, the
     * last one visited wins. MimeType.match needs equal primary types, and equal subtypes or a
     * wildcard on either side.
     */
    private String convert(String fileName) {
        String cssClass = null;
        try {
            String mimeTypeStrg = mimeTypes.getContentType(fileName);
            MimeType mimeType = new MimeType(mimeTypeStrg);
            for (Map.Entry<Object, Object> entry : cssClasses.entrySet()) {
                MimeType rule = new MimeType((String)entry.getValue());
                if (mimeType.match(rule)) {
                    if (isGeneralType(rule)) {
                        cssClass = (String)entry.getKey();
                    } else {
                        return (String)entry.getKey();
                    }
                }
            }
        } catch (MimeTypeParseException e) {
        }
        return cssClass != null ? cssClass : DEFAULT_CSS_CLASS;
    }

    private boolean isGeneralType(MimeType mimeType) {
        return GENERAL_SUB_TYPE.equals(mimeType.getSubType());
    }

    /**
     * Looks up the rules file relative to this class first, then through the thread's context
     * class loader. If neither finds it, construction fails. A read error also fails, with the
     * IOException message added, and the stream is closed in either case.
     */
    private MimeType2Css() {
        mimeTypes = new MimetypesFileTypeMap();
        cssClasses = new Properties();
        InputStream cssClassesStream = getClass().getResourceAsStream(FILE_NAME);
        if (cssClassesStream == null) {
            cssClassesStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(FILE_NAME);
        }
        if (cssClassesStream == null) {
            throw new IllegalStateException(messages[1]);
        } else {
            try {
                cssClasses.load(cssClassesStream);
            } catch (IOException e) {
                throw new IllegalStateException(messages[0] + e.getMessage());
            } finally {
                IOTools.close(cssClassesStream);
            }
        }
    }

    /**
     * Declared before the static block, so the array exists when the block fills both entries
     * during class loading.
     */
    private static final String[] messages = new String[2];

    static {
        FILE_NAME = decodeString(toXorChars(""));
        DEFAULT_CSS_CLASS = decodeString(toXorChars(""));
        messages[0] = decodeString(toXorChars(""));
        messages[1] = decodeString(toXorChars(""));
    }

    /**
     * For a single-character input, XORs it with 76 before decodeString. Index 0 is then XORed
     * with 126, so the net mask on a lone character is 50.
     */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if(chars.length==1) chars[0]^=76;
        return chars;
    }

    // XOR-decodes a constant with a repeating five-value key
    private static String decodeString(char[] chars) {
        char[] result = chars;
        int length = result.length;
        for(int index=0;length>index;index++) { char[] target = result;
            int position = index;
            char current = target[position];
            char key;
            switch(index%5) {
                case 0:
                    key = (char)126;
                    break;
                case 1:
                    key = (char)40;
                    break;
                case 2:
                    key = (char)49;
                    break;
                case 3:
                    key = (char)30;
                    break;
                default:
                    key = (char)76;
                    break;
            }
            target[position] = (char)(current^key);
        }
        return new String(result).intern();
    }
}
