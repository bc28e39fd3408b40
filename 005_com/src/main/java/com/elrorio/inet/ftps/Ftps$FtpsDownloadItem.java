package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpErrorEvent;
import com.elrorio.inet.ftp.FtpErrorListener;
import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpListener;
import com.elrorio.util.PathUtil;

import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

class Ftps$FtpsDownloadItem
extends Thread {
    private Ftps source = null;
    private Ftps client = null;
    private Vector files = null;
    private boolean preserveTimestamp = false;
    private String remoteDir = null;
    private File localDir = null;
    private boolean connected = true;
    private boolean cancelled = false;
    private boolean failed = false;
    private String errorMessage = null;
    final Ftps ftps;
    private static final String[] strings;

    static {
        // Decodes the packed message table.
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0017';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 7) {
                    case 0: {
                        key = 13;
                        break;
                    }
                    case 1: {
                        key = 29;
                        break;
                    }
                    case 2: {
                        key = 47;
                        break;
                    }
                    case 3: {
                        key = 95;
                        break;
                    }
                    case 4: {
                        key = 34;
                        break;
                    }
                    case 5: {
                        key = 35;
                        break;
                    }
                    default: {
                        key = 81;
                    }
                }
                chars[index] = (char) (chars[index] ^ (14 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        strings = decoded;
    }

    private Ftps$FtpsDownloadItem(Ftps ftps, Ftps ftps2, Vector vector, boolean bl2, String string, File file) {
        this.ftps = ftps;
        this.source = ftps2;
        this.files = vector;
        this.preserveTimestamp = bl2;
        this.remoteDir = string;
        this.localDir = file;
        this.client = new Ftps(ftps2.getHostname(), ftps2.getUsername(), ftps2.getPassword());
        this.client.setPreserveDownloadTimestamp(ftps2.getPreserveDownloadTimestamp());
        this.client.setPreserveUploadTimestamp(ftps2.getPreserveUploadTimestamp());
        this.client.setTimezone(ftps2.getTimeZone());
        this.client.setConnectionType(ftps2.getConnectionType());
        this.client.setPassive(ftps2.getPassive());
        this.client.setPort(ftps2.getPort());
        this.client.setBlockTransferSize(ftps2.getBlockTransferSize());
        this.client.setCompression(ftps2.getCompression());
        this.client.setDataPortRange(ftps2.getDataPortStart(), ftps2.getDataPortEnd());
        this.client.setErrorOnSizeCommand(ftps2.getErrorOnSizeCommand());
        this.client.setFtpFileParser(ftps2.getFtpFileParser());
        this.client.setLocalDir(ftps2.getLocalDir());
        this.client.setLinger(ftps2.getLinger());
        this.client.setPortAddress(ftps2.getPortAddress());
        this.client.setProxyAuthentication(ftps2.getProxyUsername(), ftps2.getProxyPassword());
        this.client.setProxyHost(ftps2.getProxyHostname(), ftps2.getProxyPort());
        this.client.setProxyType(ftps2.getProxyType());
        this.client.setTimeout(ftps2.getTimeout());
        this.client.setListeners(ftps2.getListeners());
    }

    public boolean getConnected() {
        return this.connected;
    }

    public void interruptTransfer() {
        try {
            this.client.interrupt();
        }
        catch (Exception exception) {
        }
    }

    public void cancelTransfer() {
        try {
            this.cancelled = true;
            this.client.interrupt();
        }
        catch (Exception exception) {
        }
    }

    public boolean error() {
        return this.failed;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    @Override
    public void run() {
        try {
            this.client.connect();
            if (this.client.getMode() == 1) {
                this.client.setAscii();
            } else if (this.client.getMode() == 2) {
                this.client.setBinary();
            } else if (this.client.getMode() == 0) {
                this.client.setAuto(true);
            }
            this.connected = true;
            Enumeration enumeration = this.files.elements();
            while (enumeration.hasMoreElements() && !this.cancelled) {
                this.client.reset();
                this.client.setDir(this.remoteDir);
                this.client.setLocalDir(this.localDir);
                String path = (String) enumeration.nextElement();
                File file = new File(path);
                String relativeDir = PathUtil.relativeDir(new File(this.remoteDir), file);
                if (relativeDir != null && !relativeDir.equals("")) {
                    this.client.setDir(relativeDir);
                    this.client.setLocalDir(this.client.makeLocalDir(relativeDir));
                }
                try {
                    this.client.download(file.getName());
                    File localFile = new File(this.client.getLocalDir() + "" + file.getName());
                    if (localFile.length() > 0L && this.preserveTimestamp && this.source.isFeatureSupported(strings[1])) {
                        String dirName = this.client.getDir();
                        if (!dirName.endsWith("") && !dirName.endsWith("")) {
                            dirName = dirName + "";
                        }
                        if (!this.client.checksum(localFile, dirName + file.getName())) {
                            throw new FtpException(strings[0]);
                        }
                    }
                }
                catch (FtpException ftpException) {
                    // an interrupted transfer is not reported as an error
                    if (this.client.interrupted()) {
                        continue;
                    }
                    this.failed = true;
                    this.errorMessage = ftpException.getMessage();
                    Iterator iterator = Ftps.listenersOf(this.ftps).iterator();
                    while (iterator.hasNext()) {
                        FtpListener ftpListener = (FtpListener) iterator.next();
                        if (ftpListener instanceof FtpErrorListener) {
                            ((FtpErrorListener) ftpListener).error(new FtpErrorEvent(this, file.getName(), this.remoteDir + "" + relativeDir,
                                    this.localDir + File.separator + relativeDir + File.separator + file.getName(), 1));
                        }
                    }
                    ftpException.printStackTrace();
                }
            }
        }
        catch (Exception exception) {
            // the connection is closed below
        }
        finally {
            this.client.disconnect();
            this.connected = false;
        }
    }

    Ftps$FtpsDownloadItem(Ftps ftps, Ftps ftps2, Vector vector, boolean bl2, String string, File file, Ftps$1 ftps$1) {
        this(ftps, ftps2, vector, bl2, string, file);
    }
}
