package com.elrorio.inet.util;

class TimedSocket$SleepThread extends Thread {

    private boolean stop;
    private int delay;

    TimedSocket$SleepThread(boolean stop, int delay) {
        this.stop = stop;
        this.delay = delay;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
        try {
            if (stop) {
                interrupt();
            }
        } catch (Exception E) {
        }
    }

    public boolean getStop() {
        return stop;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void run() {
        try {
            sleep(delay);
            stop = true;
        } catch (InterruptedException E) {
            stop = true;
        }
    }

}
