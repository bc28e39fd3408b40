// Stand-in for the galbelor engine's rename rule (the engine is not in the repository): each * of the rename
// pattern takes the text the matching * of the file filter matched; without a match the pattern is the name.
package com.galbelor.engine.utils;

import java.util.regex.Matcher;

public class RenameCode {

    public String getRenameFilename(String filename, String filter, String rename) {
        Matcher m = FilenameFilter.toRegex(filter == null ? "*" : filter.trim()).matcher(filename);
        if (!m.matches()) return rename;
        StringBuilder sb = new StringBuilder();
        int group = 0;
        for (char c : rename.toCharArray()) {
            if (c == '*') sb.append(group < m.groupCount() ? m.group(++group) : "");
            else sb.append(c);
        }
        return sb.toString();
    }
}
