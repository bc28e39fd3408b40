// Stand-in for the galbelor engine's utility methods (the engine is not in the repository): properties
// files, splitting on a literal delimiter, literal replacement.
package com.galbelor.engine.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;

public class UtilityMethods {

    /** A missing or unreadable file gives an empty set (over defaults, when given). */
    public static Properties loadProperties(String path, Properties defaults) {
        Properties props = new Properties(defaults);
        try (InputStream in = new FileInputStream(path)) {
            props.load(in);
        } catch (Exception e) {
            Log.debug(e);
        }
        return props;
    }

    public static void saveProperties(Properties props, String path, String header) {
        File file = new File(path);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            props.store(out, header);
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /** Splits on every occurrence of the literal delimiter; empty tokens are kept. */
    public static ArrayList<String> getTokens(String s, String delimiter) {
        ArrayList<String> tokens = new ArrayList<String>();
        int start = 0, at;
        while ((at = s.indexOf(delimiter, start)) > -1) {
            tokens.add(s.substring(start, at));
            start = at + delimiter.length();
        }
        tokens.add(s.substring(start));
        return tokens;
    }

    public static String replaceString(String s, String oldText, String newText) {
        return s.replace(oldText, newText);
    }
}
