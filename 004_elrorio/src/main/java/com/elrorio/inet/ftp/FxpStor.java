/*
 * Runs one command on the target connection in its own thread: a fixed prefix followed by the
 * filename. Fxp.transfer polls this thread's isAlive every 100 ms and fires fxpEnd once run
 * returns, even after a failure, so listeners may see both events.
 */
package com.elrorio.inet.ftp;

/**
 * Issues the target side command of an FXP transfer in a separate thread.
 *
 */
public class FxpStor extends Thread {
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
                    key = 49;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 12;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        commandPrefix = new String(cs).intern();
    }

    public FxpStor(Fxp fxp, Ftp source, Ftp target, String filename) {
        this.fxp = fxp;
        this.source = source;
        this.target = target;
        this.filename = filename;
    }

    @Override
    public void run() {
        try {
            target.issueCommand(commandPrefix + filename);
        }
        catch (Exception ex) {
            // Failures are not rethrown here; they are reported to the Fxp listeners with the
            // exception as the cause.
            fxp.fireFxpFailed(source, target, filename, ex);
        }
    }
}
