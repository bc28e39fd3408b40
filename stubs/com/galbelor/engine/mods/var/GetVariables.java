// Stand-in for the galbelor engine's variable lookup (the engine is not in the repository). A variable is
// written $%name% in task parameters; its value is a dynamic variable, else a system property, else an
// environment variable. Unknown variables are left as written.
package com.galbelor.engine.mods.var;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetVariables {

    private static final Pattern VARIABLE = Pattern.compile("\\$%([^%]+)%");

    public static String getValue(String name) {
        String value = VariableUtilities.dynamicVariables.get(name);
        if (value == null) value = System.getProperty(name);
        if (value == null) value = System.getenv(name);
        return value;
    }

    public static String parseVariables(String text) {
        Matcher m = VARIABLE.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String value = getValue(m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : m.group()));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
