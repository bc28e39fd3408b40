// Stand-in for the galbelor engine (not in the repository): runs one task as the engine does, building it
// with its String[] parameters, running it as a thread and reading its exitCode.
// java com.galbelor.engine.Engine <task class> <parameter>...
package com.galbelor.engine;

import java.util.Arrays;

public class Engine {

    public static String getVersion() {
        return "stand-in";
    }

    public static int runTask(String taskClass, String[] par) throws Exception {
        Thread task = (Thread) Class.forName(taskClass).getConstructor(String[].class).newInstance((Object) par);
        task.start();
        task.join();
        return task.getClass().getField("exitCode").getInt(task);
    }

    public static void main(String[] args) throws Exception {
        int exitCode = runTask(args[0], Arrays.copyOfRange(args, 1, args.length));
        System.out.println("exitCode = " + exitCode);
    }
}
