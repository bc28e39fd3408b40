package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpFile;
import com.elrorio.inet.ftp.FxpEndEvent;
import com.elrorio.inet.ftp.FxpFailedEvent;
import com.elrorio.inet.ftp.FxpListener;
import com.elrorio.inet.ftp.FxpStartEvent;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Fxps is used to facilitate FTP-to-FTP transfers.
 */
public class Fxps {
    private Vector listeners;

    /** Constructs an Fxps. */
    public Fxps() {
        listeners = new Vector();
    }

    /** Add a FTP-to-FTP transfer listener. */
    public synchronized void addFxpListener(FxpListener l) {
        listeners.addElement(l);
    }

    /** Remove a FTP-to-FTP transfer listener. */
    public synchronized void removeFxpListener(FxpListener l) {
        if (listeners.contains(l)) {
            listeners.removeElement(l);
        }
    }

    /**
     * Connect both ends of an FTP-to-FTP transfer.
     * 
     * @param source The source Ftps.
     * @param target The target Ftps.
     * @throws FtpException On Error.
     */
    private void connectBoth(Ftps source, Ftps target) throws FtpException {
        if (!source.isConnected()) {
            source.connect();
        }
        if (!target.isConnected()) {
            target.connect();
        }
    }

    
    /**
     * Transfer all files from a directory in one FTPS
     * instance to a directory with the same name in another FTPS
     * instance.
     * 
     * @param source The FTPS instance to transfer from.
     * @param target The FTPS instance to transfer to.
     * @param dirName The directory to transfer.
     * @throws FtpException On Error.
     */
    public void transferDir(Ftps source, Ftps target, String dirName) throws FtpException {
        connectBoth(source, target);
        FtpException exception = null;
        String sourceOldDir = source.getDir();
        String targetOldDir = target.getDir();
        source.setDir(dirName);
        try {
            target.makeDir(dirName);
        } catch (Exception e) {
        }
        target.setDir(dirName);
        try {
            for (Enumeration e = source.getDirListing(); e.hasMoreElements();) {
                FtpFile file = (FtpFile) e.nextElement();
                boolean isDir = file.isDirectory();
                if (!isDir) {
                    transfer(source, target, file.getFilename());
                } else {
                    transferDir(source, target, file.getFilename());
                }
            }
        } catch (FtpException e) {
            exception = e;
        } finally {
            source.setDir(sourceOldDir);
            target.setDir(targetOldDir);
        }
        if (exception != null) {
            throw exception;
        }
    }

    /**
     * Commands issued during a transfer.
     */
    private static final String[] commands = new String[5];
    static {
        commands[0] = "".intern();
        commands[1] = "".intern();
        commands[2] = "".intern();
        commands[3] = "".intern();
        commands[4] = "".intern();
    }

    /**
     * Transfer a file from one FTPS instance to another.
     * 
     * @param source The FTPS instance to transfer from.
     * @param target The FTPS instance to transfer to.
     * @param filename The file to transfer.
     * @throws FtpException On Error.
     */
    public void transfer(Ftps source, Ftps target, String filename) throws FtpException {
        connectBoth(source, target);

        String responseString;

        boolean readPbszResponse = true;
        try {
            source.issueCommand(commands[2]);
            target.issueCommand(commands[2]);
        } catch (FtpException e) {
            readPbszResponse = false;
        }
        if (readPbszResponse) {
            source.issueCommand(commands[0]);
        } else {
            // Change Protection Levels:
            source.setProtectionLevel('C');
            target.setProtectionLevel('C');
        }

        // Create the threads
        fireFxpStart(source, target, filename);

        responseString = source.issueCommand(commands[3]);
        String responseStringPort = responseString.substring(responseString.indexOf("") + 1, responseString.lastIndexOf(""));
        responseString = target.issueCommand(commands[4] + responseStringPort);
        FxpsRetr fxpsRetr = new FxpsRetr(this, source, target, filename);

        fxpsRetr.start();

        FxpsStor fxpsStor = new FxpsStor(this, source, target, filename);

        fxpsStor.start();

        /*
         * The storing thread will return, and not be alive, if an error occurs.
         */
        while (fxpsStor.isAlive()) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
        }
        fireFxpEnd(source, target, filename);

        if (readPbszResponse) {
            source.issueCommand(commands[1]);
        } else {
            // Change Protection Levels:
            source.setProtectionLevel('P');
            target.setProtectionLevel('P');
        }
    }

    /**
     * Transfer multiple files from one FTPS instance to another.
     * 
     * Directories are skipped; each file of the source listing is transferred
     * only if its name matches the filter.
     * 
     * @param source The FTPS instance to transfer from.
     * @param target The FTPS instance to transfer to.
     * @param filter the specification for the files to transfer.
     * @throws FtpException On Error.
     */
    public void mtransfer(Ftps source, Ftps target, String filter) throws FtpException {
        for (Enumeration e = source.getDirListing(); e.hasMoreElements();) {
            FtpFile file = (FtpFile) e.nextElement();
            String filename = file.getFilename();
            boolean isDir = file.isDirectory();

            /*
             * If the file doesn't match the filter, don't transfer it.
             */
            if (!isDir) {
                isDir = !matchesFilter(filename, filter);
            }
            if (!isDir) {
                transfer(source, target, filename);
            }
        }
    }

    /** Generate a start event. */
    protected void fireFxpStart(Ftps source, Ftps target, String filename) {
        Vector targets;
        FxpStartEvent event;
        event = new FxpStartEvent(source, target, filename);
        synchronized (this) {
            targets = (Vector) listeners.clone();
        }
        for (int i = 0; i < targets.size(); i++) {
            ((FxpListener) targets.elementAt(i)).fxpStart(event);
        }
    }

    /** Generate an end event. */
    protected void fireFxpEnd(Ftps source, Ftps target, String filename) {
        Vector targets;
        FxpEndEvent event;
        event = new FxpEndEvent(source, target, filename);
        synchronized (this) {
            targets = (Vector) listeners.clone();
        }
        for (int i = 0; i < targets.size(); i++) {
            ((FxpListener) targets.elementAt(i)).fxpEnd(event);
        }
    }

    /** Generate a Fxp failed event. */
    protected void fireFxpFailed(Ftps source, Ftps target, String filename, Exception error) {
        Vector targets = new Vector();
        FxpFailedEvent event = new FxpFailedEvent(source, target, filename, error);
        synchronized (this) {
            targets = (Vector) listeners.clone();
        }
        for (int i = 0; i < targets.size(); i++) {
            ((FxpListener) targets.elementAt(i)).fxpFailed(event);
        }
    }

    /**
     * Boolean function certifying whether the filename matches the given
     * filter.
     */
    private static boolean matchesFilter(String filename, String filter) {
        if (filter.equals("")) {
            return true;
        } else if (filename.equals(filter)) {
            return true;
        }
        if (filter.startsWith("")) {
            if (filename.endsWith(filter.substring(1))) {
                return true;
            }
        }
        if (filter.endsWith("")) {
            if (filename.startsWith(filter.substring(0, filter.lastIndexOf("")))) {
                return true;
            }
        }
        return false;
    }
}
