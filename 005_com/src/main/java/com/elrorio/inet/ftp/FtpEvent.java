package com.elrorio.inet.ftp;

/**
 * Base of the events an FTP client raises; each event passes itself to the matching
 * {@link FtpListener} method in {@link #accept(FtpListener)}. The source is the client that
 * raised the event; an implementation working without an {@link Ftp} front gives none.
 */
public abstract class FtpEvent {

    // flow flags read by the listing parsers and the client; unset (0 / null) in normal runs
    public static int controlFlag;
    /**
     * Static: one value shared by every event and client in the JVM, not one per event.
     */
    private static String flag;

    /**
     * May be null; this is not an EventObject, whose constructor rejects a null source.
     */
    private final Object source;

    public FtpEvent(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    /**
     * Each subclass calls its own listener method here.
     */
    public abstract void accept(FtpListener listener);

    public static String getFlag() {
        return flag;
    }

    public static void setFlag(String value) {
        flag = value;
    }
}
