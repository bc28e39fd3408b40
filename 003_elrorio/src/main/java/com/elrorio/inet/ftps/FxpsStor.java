package com.elrorio.inet.ftps;

/** Thread issuing the storing command on the target connection. */
public class FxpsStor extends Thread {
    private Fxps fxps;
    private Ftps source;
    private Ftps target;
    private String filename;

    /**
     * Constructs a FxpsStor.
     * 
     * @param fxps The Fxps notified on failure.
     * @param src The FTP connection the data source.
     * @param dest The FTP connection the data destination.
     * @param file The file to transfer.
     */
    public FxpsStor(Fxps fxps, Ftps src, Ftps dest, String file) {
        this.fxps = fxps;
        this.source = src;
        this.target = dest;
        this.filename = file;
    }

    private static final String commandPrefix = "".intern();

    /** Perform the actual work. */
    public void run() {
        try {
            target.issueCommand(commandPrefix + filename);
            target.readResponse();
        } catch (Exception e) {
            fxps.fireFxpFailed(source, target, filename, e);
        }
    }
}
