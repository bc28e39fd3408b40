// Stand-in for the galbelor engine's log (the engine is not in the repository): time-stamped lines to a
// stream or appended to a task log file; stack traces only with -Dgalbelor.debug=true.
package com.galbelor.engine.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.Date;

public class Log {

    public static PrintStream out = System.out;

    private static String stamp(String message) {
        return DateFormat.getDateTimeInstance().format(new Date()) + " " + message;
    }

    public static void log(PrintStream stream, String message) {
        stream.println(stamp(message));
    }

    public static synchronized void log(File file, String message) {
        try {
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            FileWriter w = new FileWriter(file, true);
            w.write(stamp(message) + System.getProperty("line.separator"));
            w.close();
        } catch (Exception e) {
            debug(e);
        }
    }

    public static void debug(Throwable e) {
        if (Boolean.getBoolean("galbelor.debug")) e.printStackTrace();
    }
}
