// Stand-in for the galbelor engine's file name appender (the engine is not in the repository): the text
// is put before the name's extension; empty or APPEND_NONE leaves the name as it is.
package com.galbelor.engine.utils;

public class AppendFilenameCode {

    public static final String APPEND_NONE = "AppendFilenameCode.APPEND_NONE";

    public static String appendToFilename(String filename, String append) {
        if (append == null || append.length() == 0 || append.equals(APPEND_NONE)) return filename;
        int dot = filename.lastIndexOf('.');
        return dot > 0 ? filename.substring(0, dot) + append + filename.substring(dot) : filename + append;
    }
}
