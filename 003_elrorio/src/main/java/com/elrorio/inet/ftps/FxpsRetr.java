package com.elrorio.inet.ftps;

/** Thread issuing the retrieving command on the source connection. */
public class FxpsRetr extends Thread {
    private Fxps fxps;
    private Ftps source;
    private Ftps target;
    private String filename;

    /**
     * Constructs a FxpsRetr.
     * 
     * @param fxps The Fxps notified on failure.
     * @param src The FTP connection the data source.
     * @param dest The FTP connection the data destination.
     * @param file The file to transfer.
     */
    public FxpsRetr(Fxps fxps, Ftps src, Ftps dest, String file) {
        this.fxps = fxps;
        this.source = src;
        this.target = dest;
        this.filename = file;
    }

    private static final String commandPrefix = "".intern();

    /** Perform the actual work. */
    public void run() {
        try {
            source.issueCommand(commandPrefix + filename);
            source.readResponse();
        } catch (Exception e) {
            fxps.fireFxpFailed(source, target, filename, e);
        }
    }
}
