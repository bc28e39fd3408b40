// Stand-in for the galbelor engine's launcher (the engine is not in the repository): the command line that
// starts a main class in a new JVM with this JVM's class path.
package com.galbelor.engine.core;

import java.io.File;
import java.util.ArrayList;

public class EngineLauncher {

    private static final String SEP = "\n";

    public static String getCommandline(String mainClass, String args) {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        String cmd = java + SEP + "-cp" + SEP + System.getProperty("java.class.path") + SEP + mainClass;
        return args.length() > 0 ? cmd + SEP + args : cmd;
    }

    public static String[] getArgumentArray(String command) {
        ArrayList<String> list = new ArrayList<String>();
        for (String s : command.split(SEP)) if (s.length() > 0) list.add(s);
        return list.toArray(new String[0]);
    }
}
