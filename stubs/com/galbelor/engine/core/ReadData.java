// Stand-in for the galbelor engine's task and schedule store (the engine is not in the repository): it holds none.
package com.galbelor.engine.core;

import java.io.File;
import java.util.ArrayList;

public class ReadData {

    public static ArrayList<File> getTaskFiles() {
        return new ArrayList<File>();
    }

    public static ArrayList<File> getScheduleFiles() {
        return new ArrayList<File>();
    }
}
