/*
 * Prints a fixed text over and over to a stream from a background thread until it is stopped, and
 * Console uses it as an indicator while it waits for input. start creates a thread running this
 * object. run prints the text, sleeps about one millisecond, and repeats until the volatile
 * stopped flag is set by stop or by an interrupt. The worker raises its own priority while it
 * loops, and on exit it restores that priority and drops the worker reference.
 */
package com.elrorio.util.console;

import com.elrorio.util.ArgChecks;

import java.io.PrintStream;

public class ProgressDots implements Runnable {
    
    private final PrintStream out;
    private final String text;
    
    private Thread worker;
    private int savedPriority;
    /**
     * Volatile so that a stop call made on another thread is seen by the worker loop.
     */
    private volatile boolean stopped;
    
    public ProgressDots(PrintStream out, String text) {
        ArgChecks.check(out);
        this.out = out;
        this.text = empty + text;
    }
    
    /**
     * Each call creates and starts a new thread named by strings[1]; that thread clears the worker
     * reference when run ends.
     */
    public void start() {
        worker = new Thread(this, strings[1]);
        worker.start();
    }
    
    public void stop() {
        stopped = true;
    }
    
    @Override
    public void run() {
        stopped = false;
        
        boostPriority();
        try {
            // The flag is checked before each print, so once the loop is running at most one more
            // print follows a stop.
            while (!stopped) {
                printText();
                pause();
            }
        } finally {
            restorePriority();
            clearWorker();
        }
    }
    
    /**
     * Saves the worker's own priority before raising it to MAX_PRIORITY, so restorePriority can
     * put it back in the finally block.
     */
    private void boostPriority() {
        savedPriority = Thread.currentThread().getPriority();
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
    }
    
    private void restorePriority() {
        Thread.currentThread().setPriority(savedPriority);
    }
    
    private void printText() {
        out.print(text);
    }
    
    /**
     * On interrupt the interrupt status is restored and the stop flag is set, so interrupting the
     * worker also ends the loop.
     */
    private void pause() {
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            stopped = true;
        }
    }
    
    private void clearWorker() {
        worker = null;
    }
    
    private static final String empty = "";
    /**
     * Both fields are filled once by the static initializer below; title is the first entry of
     * strings.
     */
    private static final String[] strings;
    private static final String title;
    
    static {
        String[] decoded = new String[2];
        int count = 0;
        
        String value = "";
        int limit = value.length();
        int scale = 20;
        int offset = -1;
        
        // each chunk is followed by the length of the next one
        while (true) {
            offset++;
            char[] chars = value.substring(offset, Math.min(offset + scale, value.length())).toCharArray();
            
            for (int pos = 0; pos < chars.length; pos++) {
                chars[pos] = (char) (chars[pos] ^ (3 ^ (pos % 7 == 0 ? 117 : pos % 7 == 1 ? 125 : pos % 7 == 2 ? 96 : pos % 7 == 3 ? 20 : pos % 7 == 4 ? 27 : pos % 7 == 5 ? 59 : 78)));
            }
            
            decoded[count++] = new String(chars).intern();
            offset += scale;
            if (offset >= limit) {
                break;
            }
            scale = value.charAt(offset);
        }
        
        strings = decoded;
        title = strings[0];
    }
}
