/*
 * Runs one command on the source connection in its own thread: a fixed prefix followed by the
 * filename. Fxp.transfer starts it just before the matching FxpStor thread and waits only on that
 * thread, so problems here reach callers only through fireFxpFailed.
 */
package com.elrorio.inet.ftp;

/**
 * Issues the source side command of an FXP transfer in a separate thread.
 *
 */
public class FxpRetr extends Thread {
    private static final String commandPrefix;

    private Fxp fxp;
    private Ftp source;
    private Ftp target;
    private String filename;

    static {
        // Builds the prefix once when the class loads: each character is XORed with a key chosen
        // by its position modulo 5, and the result is interned.
        char[] cs = "".toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 56;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        commandPrefix = new String(cs).intern();
    }

    public FxpRetr(Fxp fxp, Ftp source, Ftp target, String filename) {
        this.fxp = fxp;
        this.source = source;
        this.target = target;
        this.filename = filename;
    }

    @Override
    public void run() {
        try {
            source.issueCommand(commandPrefix + filename);
        }
        catch (Exception ex) {
            // run cannot throw checked exceptions, so any failure, including an unchecked one,
            // goes to the Fxp listeners instead.
            fxp.fireFxpFailed(source, target, filename, ex);
        }
    }
}
