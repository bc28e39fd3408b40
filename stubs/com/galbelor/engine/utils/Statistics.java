// Stand-in for the galbelor engine's run statistics (the engine is not in the repository): none kept.
package com.galbelor.engine.utils;

public class Statistics {

    public static int getTotalTaskInstancesRun() {
        return 0;
    }

    public static int getTotalFilesProcessed() {
        return 0;
    }

    public static String getTaskTitleRuns() {
        return "";
    }
}
