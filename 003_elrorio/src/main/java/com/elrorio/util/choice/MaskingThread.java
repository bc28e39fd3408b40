/*
 * Prints a symbol over and over on standard output, about once per millisecond, while a console
 * prompt waits for input. The loop ends when stopMasking clears the flag, when the thread is
 * interrupted or when Option.enabled is true.
 */
package com.elrorio.util.choice;

class MaskingThread extends Thread {

    /**
     * Volatile, so the prompting thread's call to stopMasking is seen by this loop.
     */
    private volatile boolean running;
    private char symbol;
    final ConsoleReader owner;

    MaskingThread(ConsoleReader owner, char symbol) {
        this.owner = owner;
        this.symbol = symbol;
    }

    public void stopMasking() {
        running = false;
    }

    public void run() {
        int old = Thread.currentThread().getPriority();
        Thread.currentThread().setPriority(MAX_PRIORITY);

        try {
            for (running = true; running; ) {
                System.out.print(""+symbol);

                try {
                    Thread.currentThread();
                    sleep(1);
                } catch (InterruptedException ex) {
                    // Restores the interrupt status before leaving the loop.
                    Thread.currentThread().interrupt();
                    break;
                }

                if (Option.enabled) {
                    return;
                }
            }
        } finally {
            // Puts back the priority that was raised at the start of run.
            Thread.currentThread().setPriority(old);
        }
    }
}
