package com.elrorio.inet.ftp;

import com.elrorio.util.filter.AcceptAllFilter;
import com.elrorio.util.filter.FilterFactory;
import com.elrorio.util.filter.NameMatcher;
import com.elrorio.util.filter.RegexFilterFactory;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The Fxp class allows a direct data channel connection between two servers for the
 * transfer of files. It allows the client to instruct the origin server to transfer data to another
 * destination server.
 */
public class Fxp {

    private static final FilterFactory filterFactory;

    private static final String[] commands;

    // decodes the command strings
    static {
        String[] parts = new String[2];
        int partIndex = 0;
        String encoded = ""; //$NON-NLS-1$
        int encodedLength = encoded.length();
        int length = 4;
        int offset = -1;
        while (true) {
            offset++;
            char[] data = encoded.substring(offset, Math.min(offset + length, encoded.length())).toCharArray();
            int key = 90;
            char chunk;
            for (int index = 0; data.length > index; index++) {
                switch (index % 7) {
                    case 0:
                        chunk = 18;
                        break;

                    case 1:
                        chunk = 'W';
                        break;

                    case 2:
                        chunk = 'D';
                        break;

                    case 3:
                        chunk = 'B';
                        break;

                    case 4:
                        chunk = 6;
                        break;

                    case 5:
                        chunk = '_';
                        break;

                    default:
                        chunk = 127;
                        break;
                }
                data[index] = (char) (data[index] ^ (chunk ^ key));
            }
            parts[partIndex++] = new String(data).intern();
            if ((offset += length) < encodedLength) {
                length = encoded.charAt(offset);
            } else {
                break;
            }
        }
        commands = parts;
        filterFactory = new RegexFilterFactory();
    }

    private Vector listeners;

    /**
     * Creates new Fxp object.
     */
    public Fxp() {
        listeners = new Vector();
    }

    /**
     * Adds a <code>FxpListener</code> object to receive events.
     * 
     * @param listener listener object to be added.
     */
    public void addFxpListener(FxpListener listener) {
        Vector newListeners = (Vector) listeners.clone();
        newListeners.addElement(listener);
        synchronized (this) {
            listeners = newListeners;
        }
    }

    /**
     * Removes specified <code>FxpListener</code> object from the list of listeners.
     * 
     * @param listener listener object to be removed.
     */
    public void removeFxpListener(FxpListener listener) {
        Vector newListeners;
        if ((newListeners = (Vector) listeners.clone()).contains(listener)) {
            newListeners.removeElement(listener);
            synchronized (this) {
                listeners = newListeners;
            }
        }
    }

    private void ensureConnected(Ftp source, Ftp target) throws FtpException {
        if (!source.isConnected()) {
            source.connect();
        }
        if (!target.isConnected()) {
            target.connect();
        }
    }

    /**
     * Instructs the origin server (source) to transfer data for the specified folder to the destination server (target).
     * 
     * @param source origin/source server.
     * @param target destination server.
     * @param folder folder name to be transfer.
     * @throws FtpException on error.
     */
    public void transferDir(Ftp source, Ftp target, String folder) throws FtpException {
        ensureConnected(source, target);
        FtpFile file;
        FtpException exception = null;
        String sourceWorkingFolder = source.getDir();
        String targetWorkingFolder = target.getDir();
        source.setDir(folder);
        try {
            target.makeDir(folder);
        } catch (Exception ignored) {
        }
        target.setDir(folder);
        try {
            for (Enumeration e = source.getDirListing(); e.hasMoreElements();) {
                file = (FtpFile) e.nextElement();
                if (!file.isDirectory()) {
                    transfer(source, target, file.getFilename());
                } else {
                    transferDir(source, target, file.getFilename());
                }
            }
        } catch (FtpException ftpException) {
            exception = ftpException;
        } finally {
            source.setDir(sourceWorkingFolder);
            target.setDir(targetWorkingFolder);
        }
        if (exception != null) {
            throw exception;
        }
    }

    /**
     * Instructs the origin server (source) to transfer a file to the target server (target).
     * 
     * @param source server transfer the data from.
     * @param target server transfer the data to.
     * @param file to transfer.
     * @throws FtpException on error.
     */
    public void transfer(Ftp source, Ftp target, String file) throws FtpException {
        ensureConnected(source, target);
        fireFxpStart(source, target, file);
        String response = source.issueCommand(commands[0]);
        StringTokenizer tokens = new StringTokenizer(response);
        for (int count = 0; count < 4; count++) {
            tokens.nextToken();
        }
        String token = tokens.nextToken();
        String argument = token.substring(1, token.lastIndexOf("")); //$NON-NLS-1$
        target.issueCommand(commands[1] + argument);
        FxpRetr retr = new FxpRetr(this, source, target, file);
        retr.start();
        FxpStor stor = new FxpStor(this, source, target, file);
        stor.start();
        while (stor.isAlive()) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                ; // fail silently
            }
        }
        fireFxpEnd(source, target, file);
    }

    /**
     * Instructs the origin server (source) to transfer data for all files that satisfie the folter to the destination server (target).
     * 
     * @param source origin/source server.
     * @param target destination server.
     * @param filter which identifies specific files transfer.
     * @throws FtpException on error.
     */
    public void mtransfer(Ftp source, Ftp target, String filter)
        throws FtpException {
        boolean isRemove = false;
        FtpFile file;
        String filename;
        NameMatcher filterADT = parseFilter(filter);
        for (Enumeration e = source.getDirListing(); e.hasMoreElements();) {
            file = (FtpFile) e.nextElement();
            filename = file.getFilename();
            if (file.isDirectory()) {
                isRemove = false;
            } else {
                isRemove = filterADT.matches2(filename);
            }
            if (isRemove) {
                transfer(source, target, filename);
            }
        }
    }

    /*
     * Fires event to all the listeners notifing the start of the transfer.
     */
    protected void fireFxpStart(Ftp source, Ftp target, String file) {
        FxpStartEvent ev =
            new FxpStartEvent(source, target, file);
        for (int count = 0; count < listeners.size(); count++) {
            ((FxpListener) listeners.elementAt(count)).fxpStart(ev);
        }
    }

    /*
     * Fires event to all the listeners notifing the end of the transfer.
     */
    protected void fireFxpEnd(Ftp source, Ftp target, String file) {
        FxpEndEvent ev =
            new FxpEndEvent(source, target, file);
        for (int count = 0; count < listeners.size(); count++) {
            ((FxpListener) listeners.elementAt(count)).fxpEnd(ev);
        }
    }

    /*
     * Fires event to all the listeners notifing the failure of the transfer.
     */
    protected void fireFxpFailed(
        Ftp source,
        Ftp target,
        String file,
        Exception e) {
        FxpFailedEvent ev = new FxpFailedEvent(source, target, file, e);
        for (int count = 0; count < listeners.size(); count++) {
            ((FxpListener) listeners.elementAt(count)).fxpFailed(ev);
        }
    }

    private NameMatcher parseFilter(String filter)
        throws FtpException {
        try {
            if (filter != null && filter.length() > 0) {
                return filterFactory.create(filter);
            } else {
                return new AcceptAllFilter();
            }
        } catch (Exception exception) {
            throw new FtpException(exception);
        }
    }
}
