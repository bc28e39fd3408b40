package com.elrorio;

/**
  * Thread that can be stopped cooperatively.
  *
  * The checkInterrupted method lets running code
  * find out that processing should stop.
  */

public class InterruptibleThread extends Thread {

    protected boolean interrupted = false;

    public static int defaultTimeout = 100;

    public static boolean verbose = false;

    private static final String interruptMessage =
	  decodeString(decodeChars(""));

    public InterruptibleThread(ThreadGroup group, String name) {
        super(group, name);
    }

    /**
      * Throws StopException once the thread
      * has been interrupted.
      */
    protected void checkInterrupted()
	    throws StopException {
        if (interrupted)
            throw new StopException(interruptMessage);
    }

    /**
      * interrupt to set the interrupted flag.
      * Also interrupts the thread.
      */
    public void interrupt() {
        interrupted = true;
        super.interrupt();
    }

    private static char[] decodeChars(String s) {
	    char[] chars = s.toCharArray();
	    if (chars.length == 1) {
		    chars[0] ^= 34;
	    }
	    return chars;
    }

    private static String decodeString(char[] chars) {
	    int len = chars.length;
        for (int i = 0; i < len; i ++) {
		    int m;
		    switch (i % 5) {
			    case 0: m = 1; break;
			    case 1: m = 14; break;
			    case 2: m = 60; break;
			    case 3: m = 35; break;
			    default: m = 34; break;
		    }
		    chars[i] ^= m;
	    }
	    return new String(chars).intern();
    }
}
