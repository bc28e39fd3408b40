/*
 * Runs the transfer thread inside its own thread group, so that an exception escaping that thread
 * reaches uncaughtException, is stored, and is rethrown as a StopException by waitForCompletion.
 * setTransferThread must be called before waitForCompletion, which polls the thread's liveness
 * every 10 ms rather than joining it.
 */
package com.elrorio;

/**
 * Thread group for the transfer thread. Records an uncaught exception of
 * the transfer thread and rethrows it from {@link #waitForCompletion()}.
 */
public class TransferThreadGroup extends ThreadGroup
{
    SyncThread transferThread = null;
    Throwable error = null;
    private final static String groupName = xorDecode(toXorChars(""));

    public TransferThreadGroup()
    {
        super(groupName);
    }

    public void setTransferThread(SyncThread transferThread)
    {
        this.transferThread = transferThread;
    }

    public void waitForCompletion() throws StopException
    {
        boolean breakLoop = StringCleaner.singleStep;
        // Interrupts of the waiting thread are swallowed and polling goes on, unless the
        // StringCleaner flag was set on entry, in which case the wait ends at the first interrupt.
        while (transferThread.isAlive())
        {
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException ex)
            {
                if (breakLoop) break;
            }
        }
        // A non-null error means the transfer thread ended through an uncaught exception.
        if (error != null) throw new StopException(error);
    }

    public synchronized void uncaughtException(Thread t, Throwable e)
    {
        error = e;
        // ThreadGroup.interrupt interrupts every thread in this group and its subgroups, so the
        // other threads stop as well.
        interrupt();
    }

    private static char[] toXorChars(String string) {
        char[] result = string.toCharArray();
        if (result.length == 1) result[0] ^= 0x46;
        return result;

    }

    /**
     * Each char is XORed in place with a key chosen by its index mod 5, and the result is
     * interned.
     */
    private static String xorDecode(char[] encoded) {
        char[] decoded = encoded;
        for (int i = 0, length = encoded.length; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 118;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 70;
            }
            decoded[i] ^= key;
        }
        return new String(decoded).intern();
    }
}
