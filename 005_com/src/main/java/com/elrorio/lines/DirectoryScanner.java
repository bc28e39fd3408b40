package com.elrorio.lines;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * DirectoryScanner scans the content of the directory(ies) and reports
 * every change in the content. Possible changes in the content:
 *
 * 1. File is added to the directory content.
 * 2. File is removed from the directory content.
 * 3. The file's time stamp has been changed.
 */
class DirectoryScanner extends Thread {

    private Map[] currentFiles;
    private Map[] previousFiles;

    // keeps time stamp for each scanned file
    private Map[] lastModifiedTimes;

    final FileScanner scanner;

    // instance methods
    // constructors

    /**
     * DirectoryScanner constructor
     *
     * @param scanner - scanner object where the DirectoryScanner
     * is created.
     */
    DirectoryScanner(FileScanner scanner) {
        super();
        this.scanner = scanner;
        currentFiles = new HashMap[this.scanner.files.length];
        previousFiles = new HashMap[this.scanner.files.length];
        lastModifiedTimes = new HashMap[this.scanner.files.length];
    }

    /**
     * Scans directories over and over, pausing for the time
     * period defined in the FileScanner.depth field between passes.
     * The loop does not end on its own.
     */
    @Override
	public void run() {
        scanner.running = true;
        for (int i = 0; i < scanner.files.length; ++i) {
            currentFiles[i] = new HashMap();
            previousFiles[i] = new HashMap();
            lastModifiedTimes[i] = new HashMap();
        } // end of for (int i = 0; ..
        while (true) {
            System.out.println(strings[3]);
            
            for (int ix  = 0; ix < scanner.files.length; ++ix) {
                File[] files = scanner.files[ix].listFiles();
                Map current = currentFiles[ix];
                current.clear();
                // create a copy of the content of the directory to perform
                // further comparison between scanned and current
                // directory content. The new map is stored in the currentFiles
                // array where the current directory index number in the directory
                // list specified by user served as offset
                if (files != null) {
                    for (int i = 0; i < files.length; ++i) {
                        if (files[i].isFile())  {
                            currentFiles[ix].put(files[i].getName(), files[i]);
                        }
                    } // end of for (int i = 0; i < files.length; ++i) {
                }     // end of if (files != null  {
                current = currentFiles[ix];
                // ------------------------------
                // --- detect added files
                // ------------------------------

                for (Iterator ptr = current.keySet().iterator();
                     ptr.hasNext();) {
                    String name = (String) ptr.next();
                    if (!previousFiles[ix].containsKey(name)) {
                        System.out.println(strings[2]);
                    } // end of if (!previousFiles[ix].containsKey(name)) {
                } // end of for (Iterator ptr = current.keySet().iterator();
                // ------------------------------
                // --- detect removed files
                // ------------------------------

                for (Iterator ptr = previousFiles[ix].keySet().iterator();
                     ptr.hasNext(); ) {
                    String name = (String) ptr.next();
                    if (!currentFiles[ix].containsKey(name)) {
                        System.out.println(strings[1]);
                    } else {
                        File file = (File) currentFiles[ix].get(name);
                        if (((Long) lastModifiedTimes[ix].get(name)).longValue() !=
                            file.lastModified()) {
                            System.out.println(strings[0]);
                        } // end of if (((Long) lastModifiedTimes..
                    } // end of if (!currentFiles[ix].containsKey(n..
                }     // end of for (Iterator ptr = previousFiles[ix]...
                // for the future comparison previously found files
                // shold be redeclated as 'current'

                previousFiles[ix].clear();
                previousFiles[ix].putAll(currentFiles[ix]);
                // -------------------------------------
                // save time stamps of all scanned files
                // -------------------------------------

                lastModifiedTimes[ix].clear();
                Iterator ptr = currentFiles[ix].keySet().iterator();
                for (; ptr.hasNext(); ) {
                    String name = (String) ptr.next();
                    File file = (File) currentFiles[ix].get(name);
                    lastModifiedTimes[ix].put(name, file.lastModified());
                } // end of for (Iterator ...
            } // end of for (int ix  = 0; ...)
            try {
                Thread.sleep(scanner.depth);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            } // end of try-catch
        }     // end of while (true) {
    } // enf of run()
    

private final static String[] strings = {"", "", "", ""};
} // end of class
