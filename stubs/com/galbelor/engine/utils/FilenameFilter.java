// Stand-in for the galbelor engine's file name filter (the engine is not in the repository): wildcard
// patterns (* and ?) separated by ';'; an empty filter accepts every name.
package com.galbelor.engine.utils;

import java.util.regex.Pattern;

public class FilenameFilter {

    public static boolean accept(String name, String filter) {
        if (filter == null || filter.trim().length() == 0) return true;
        for (String pattern : filter.split(";")) {
            if (toRegex(pattern.trim()).matcher(name).matches()) return true;
        }
        return false;
    }

    static Pattern toRegex(String glob) {
        StringBuilder sb = new StringBuilder();
        for (char c : glob.toCharArray()) {
            if (c == '*') sb.append("(.*)");
            else if (c == '?') sb.append('.');
            else sb.append(Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(sb.toString());
    }
}
