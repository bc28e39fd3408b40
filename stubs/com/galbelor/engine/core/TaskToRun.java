// Stand-in for the galbelor engine's follow-up task starter (the engine and its task files are not in the
// repository): it records in the task log that the named task is due; there are no task files to run.
package com.galbelor.engine.core;

import com.galbelor.engine.utils.Log;

import java.io.File;

public class TaskToRun {

    public void monitoringTaskToRun(String taskToRun, File taskLogFile) {
        Log.log(Log.out, "Task to run: " + taskToRun);
        if (taskLogFile != null) Log.log(taskLogFile, "Task to run: " + taskToRun);
    }
}
