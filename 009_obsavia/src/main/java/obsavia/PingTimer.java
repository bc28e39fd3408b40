package obsavia;

/** Times one ping: start(), end(), then duration() in nanoseconds. */
public class PingTimer {

    private long started;
    private long ended;

    public void start() {
        started = System.nanoTime();
    }

    public void end() {
        ended = System.nanoTime();
    }

    public long duration() {
        // nanoTime values mean something only as a difference; start must come before end.
        return ended - started;
    }
}
