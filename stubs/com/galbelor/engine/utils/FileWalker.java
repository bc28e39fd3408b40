// Stand-in for the galbelor engine's local directory walker (the engine is not in the repository): passes
// every file and directory under a folder, in name order, to its observers as a File.
package com.galbelor.engine.utils;

import java.io.File;
import java.util.Arrays;
import java.util.Observable;

public class FileWalker extends Observable {

    private volatile boolean stopWalking;

    public void walk(File root, File dir, boolean includeSubdirs) {
        File[] files = dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File f : files) {
            if (stopWalking) return;
            setChanged();
            notifyObservers(f);
            if (includeSubdirs && f.isDirectory()) walk(root, f, true);
        }
    }

    public void stopWalking() {
        stopWalking = true;
    }
}
