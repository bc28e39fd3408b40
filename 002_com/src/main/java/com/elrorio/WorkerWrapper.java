/*
 * Runs a background thread that repeats a cycle while its ServiceHandler owner is alive. Each
 * cycle waits sleepCount steps of defaultTimeout, makes sure the owner's session is active
 * (reconnecting when it is not), and then pushes an IntToken with the owner's id onto the owner's
 * queue. Failures beyond owner.maxAttempts report a StopException to the thread group and end the
 * thread. The verbose flag read from InterruptibleThread cuts waits to one step and ends the
 * thread on a cycle error.
 */
package com.elrorio;

public class WorkerWrapper
    extends InterruptibleThread {
    ServiceHandler owner = null;
    /**
     * Static, and read only when an instance is built, so a change affects later instances only.
     */
    public  static int       timeout;
    /**
     * Integer division drops the remainder. A timeout smaller than defaultTimeout therefore gives
     * zero waiting steps.
     */
    private int          sleepCount = WorkerWrapper.timeout / WorkerWrapper.defaultTimeout;
    private static final String[]    messages = new String[] {
        decodeString(decodeChars("")), decodeString(decodeChars("")) };

    static {
        timeout = 60000;
    }

    public WorkerWrapper(ServiceHandler owner) {
        // The thread joins the owner's thread group, so its uncaught failures reach that group.
        super(owner.getThreadGroup(),
              messages[1] + owner.id);
        this.owner = owner;
    }

    public void run() {
        boolean verbose = InterruptibleThread.verbose;

        while (owner != null && owner.isAlive()) {
            try {
                checkInterrupted();

                // Waiting in short steps lets checkInterrupted run between them instead of only
                // once per cycle.
                for (int i = 0; i < sleepCount; i++) {
                    sleep(defaultTimeout);
                    checkInterrupted();

                    if (verbose) {
                        break;
                    }
                }

                int attemptCount = 1;
                boolean success = false;

                // Only exceptions advance attemptCount. A reconnect that returns normally is
                // followed by a fresh isActive check. With maxAttempts 3, the first two exceptions
                // raise the count to 3, and the third one stops the thread with count 3.
                while (!success) {
                    try {
                        success = owner.session.isActive();

                        if (!success) {
                            owner.session.reconnect();
                        }

                        continue;
                    } catch (Exception x) {
                        if (attemptCount >= owner.maxAttempts) {
                            StopException stopX =
                                new StopException(messages[0]
                                                  + attemptCount);
                            // The failure is handed to the group's uncaughtException instead of
                            // being thrown, and then run returns.
                            getThreadGroup().uncaughtException(this,
                                    stopX);

                            if (verbose) {
                                attemptCount++;
                            }
                            return;
                        } else {
                            attemptCount++;
                        }

                        if (!verbose) {
                            continue;
                        }
                    }

                    break;
                }

                // One token is pushed per cycle, and only after the session was reported active.
                owner.queue.push(new IntToken(owner.id));
                continue;
            } catch (Exception e) {
                // Any other exception in the cycle starts the next cycle when verbose is false,
                // and ends the thread when verbose is true.
                if (!verbose) {
                    continue;
                }
            }

            break;
        }
    }

    public void interrupt() {
        super.interrupt();
    }
    /**
     * A one-character input is XORed with 53, and other lengths pass through untouched.
     */
    private static char[] decodeChars(String s) {
        char[] c = s.toCharArray();
        if(c.length == 1)
            c[0] ^= 53;
        return c;
    }

    /**
     * XORs each char in place with one of five constants chosen by its index modulo 5, then
     * interns the result.
     */
    private static String decodeString(char ac[])
    {
        int l = ac.length;
        char ac1[] = ac;
        for(int i = 0; i < l; i++)
            ac1[i] ^= i % 5 == 0 ? '\002' : i % 5 == 1 ? 'L' : i % 5 == 2 ? '\020' : i % 5 == 3 ? ',' : '5';

        return (new String(ac1)).intern();
    }
}
