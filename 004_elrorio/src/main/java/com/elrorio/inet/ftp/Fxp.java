package com.elrorio.inet.ftp;

import com.elrorio.util.TextUtils;
import com.elrorio.util.filter.DefaultFilter;
import com.elrorio.util.filter.DefaultFilterFactory;
import com.elrorio.util.filter.Filter;
import com.elrorio.util.filter.FilterFactory;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * FXP (File Exchange) object for server to server transfers.
 *
 */
public class Fxp {
    private static final String[] strings;

    private static final FilterFactory factory;

    private Vector listeners = new Vector();

    static {
        String[] ss = new String[2];
        ss[0] = decode("");
        ss[1] = decode("");
        strings = ss;
        factory = new DefaultFilterFactory();
    }

    private static String decode(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 52;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

    /**
     * Creates a new <CODE>Fxp</CODE> object.
     */
    public Fxp() {
    }

    /**
     * Adds an FXP listener.
     *
     * @param listener an FXP listener
     */
    public void addFxpListener(FxpListener listener) {
        Vector newListeners = (Vector)listeners.clone();
        newListeners.addElement(listener);
        synchronized (this) {
            listeners = newListeners;
        }
    }

    /**
     * Removes an FXP listener.
     *
     * @param listener a FXP listener
     */
    public void removeFxpListener(FxpListener listener) {
        Vector newListeners = listeners;
        if (newListeners.contains(listener)) {
            newListeners = (Vector)listeners.clone();
            newListeners.removeElement(listener);
            synchronized (this) {
                listeners = newListeners;
            }
        }
    }

    /**
     * Calls connect on the given Ftp object if they are not already connected.
     *
     * @param source
     * @param target
     * @throws FtpException
     */
    private void ensureConnected(Ftp source, Ftp target) throws FtpException {

        if (!source.isConnected())
            source.connect();
        if (!target.isConnected())
            target.connect();
    }

    /**
     * Transfers a directory and its contents to the remote system.
     *
     * @param source The source FTP object
     * @param target The target FTP object
     * @throws FtpException On any error
     */
    public void transferDir(Ftp source, Ftp target, String path) throws FtpException {
        FtpException ftpExc = null;

        ensureConnected(source, target);

        String sourceDir = source.getDir();
        String targetDir = target.getDir();

        // change directory in source
        source.setDir(path);

        // create the directory on the target host, ignoring failures
        try {
            target.makeDir(path);
        }
        catch (Exception e) {
        }

        // change directory in target
        target.setDir(path);

        try {
            // get a listing of the current directory on the source host
            Enumeration dirListing = source.getDirListing();

            // loop through all files and directories in current directory
            while (dirListing.hasMoreElements()) {
                FtpFile file = (FtpFile)dirListing.nextElement();

                // If its a directory
                if (file.isDirectory()) {
                    transferDir(source, target, file.getFilename());
                }

                // If its a file
                if (!file.isDirectory()) {
                    transfer(source, target, file.getFilename());
                }
            } // end while
        }
        catch (FtpException e) {
            ftpExc = e;
        }
        finally {
            source.setDir(sourceDir);
            target.setDir(targetDir);
        }

        if (ftpExc != null)
            throw ftpExc;
    }

    /**
     * Transfers a file to the remote system.
     *
     * @param source   The source FTP object
     * @param target   The target FTP object
     * @param filename The filename to transfer
     * @throws FtpException On any error
     */
    public void transfer(Ftp source, Ftp target, String filename) throws FtpException {
        ensureConnected(source, target);

        fireFxpStart(source, target, filename);

        String reply = source.issueCommand(strings[0]);
        StringTokenizer st = new StringTokenizer(reply);

        for (int ii = 0; ii < 4; ii++) {
            st.nextToken(); // we're only interested in the 5th token
        }

        String token = st.nextToken();

        token = token.substring(1, token.lastIndexOf(""));

        target.issueCommand(strings[1] + token);

        FxpRetr retr = new FxpRetr(this, source, target, filename);
        retr.start();
        FxpStor stor = new FxpStor(this, source, target, filename);
        stor.start();
        // wait until the storing side has finished
        while (stor.isAlive()) {
            try {
                Thread.sleep(100);
            }
            catch (Exception ex) {
            }
        }

        fireFxpEnd(source, target, filename);
    }

    /**
     * Transfers multiple files to the remote system using the
     * specified FTP objects.
     *
     * @param source   The source FTP object
     * @param target   The target FTP object
     * @param wildcard The wildcard to use to search for files
     * @throws FtpException On any error
     */
    public void mtransfer(Ftp source, Ftp target, String wildcard) throws FtpException {
        Filter filter = getFilter(wildcard);

        // get a listing of the current directory on the source host
        Enumeration dirListing = source.getDirListing();

        // loop through all files and directories in current directory
        while (dirListing.hasMoreElements()) {
            FtpFile file = (FtpFile)dirListing.nextElement();
            String filename = file.getFilename();

            // Send the file if it is a filename and that
            // filename matches the filter
            if (!file.isDirectory()) {
                boolean accepted = filter.accept(filename);

                // if the file was accepted
                if (accepted) {
                    // transfer it
                    transfer(source, target, filename);
                }
            }
        } // end while
    }

    protected void fireFxpStart(Ftp source, Ftp target, String filename) {
        FxpStartEvent event = new FxpStartEvent(source, target, filename);
        for (int ii = 0; ii < listeners.size(); ii++) {
            ((FxpListener)listeners.elementAt(ii)).fxpStart(event);
        }
    }

    protected void fireFxpEnd(Ftp source, Ftp target, String filename) {
        FxpEndEvent event = new FxpEndEvent(source, target, filename);
        for (int ii = 0; ii < listeners.size(); ii++) {
            ((FxpListener)listeners.elementAt(ii)).fxpEnd(event);
        }
    }

    protected void fireFxpFailed(Ftp source, Ftp target, String filename, Exception cause) {
        FxpFailedEvent event = new FxpFailedEvent(source, target, filename, cause);
        for (int ii = 0; ii < listeners.size(); ii++) {
            ((FxpListener)listeners.elementAt(ii)).fxpFailed(event);
        }
    }

    /**
     * Builds the filter for the given wildcard, or a default filter when
     * the wildcard is not set.
     */
    private Filter getFilter(String wildcard) throws FtpException {
        try {
            return TextUtils.hasText(wildcard) ? factory.createFilter(wildcard) : new DefaultFilter();
        }
        catch (Exception ex) {
            throw new FtpException(ex);
        }
    }
}
