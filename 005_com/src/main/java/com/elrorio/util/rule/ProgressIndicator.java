package com.elrorio.util.rule;

import com.elrorio.util.ArgChecks;

import java.io.PrintStream;

/**
 * Repeatedly prints a text to a stream on a separate thread.
 * Beneficial when the user needs to see that the current task has not frozen.
 */
public class ProgressIndicator implements Runnable {

    private static final String EMPTY = "";

    private static final String threadName = decode("");
    private static final long sleepTime = 1L;

    private final PrintStream out;
    private final String text;
    private Thread thread;
    private int savedPriority;
    private volatile boolean stopped;

    /**
     * Creates {@link ProgressIndicator}.
     *
     * @param out      Stream that receives display data
     * @param text     Text that will be sent to {@code out} stream
     */
    public ProgressIndicator(PrintStream out, String text) {
        ArgChecks.checkNotNull(out);
        this.out = out;
        this.text = EMPTY + text;
    }

    /**
     * Starts a new thread that raises its priority to the maximum and prints the text until stopped.
     */
    public void start() {
        stopped = false;
        thread = new Thread(this, threadName);
        thread.start();
    }

    /**
     * Asks the printing thread to stop. On exit the thread restores its priority and clears the internal
     * thread reference.
     */
    public void stop() {
        stopped = true;
    }

    @Override
    public void run() {
        raisePriority();
        try {
            while (!stopped) {
                printText();
                pause();
            }
        } finally {
            restorePriority();
            clearThread();
        }
    }

    private void raisePriority() {
        savedPriority = Thread.currentThread().getPriority();
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
    }

    private void restorePriority() {
        Thread.currentThread().setPriority(savedPriority);
    }

    private void printText() {
        out.print(text);
    }

    private void pause() {
        try {
            Thread.sleep(sleepTime);
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
            stopped = true;
        }
    }

    private void clearThread() {
        thread = null;
    }

    // Decodes a string constant that is stored in encoded form.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
