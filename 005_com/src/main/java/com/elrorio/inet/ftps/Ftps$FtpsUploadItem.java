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

class Ftps$FtpsUploadItem
extends Thread {
    private Ftps source = null;
    private Ftps client = null;
    private String remoteName = null;
    private Vector files = null;
    private String remoteDir = null;
    private boolean connected = true;
    private File currentFile = null;
    private File localDir = null;
    private boolean preserveTimestamp = false;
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
                        key = 28;
                        break;
                    }
                    case 1: {
                        key = 10;
                        break;
                    }
                    case 2: {
                        key = 45;
                        break;
                    }
                    case 3: {
                        key = 32;
                        break;
                    }
                    case 4: {
                        key = 56;
                        break;
                    }
                    case 5: {
                        key = 22;
                        break;
                    }
                    default: {
                        key = 71;
                    }
                }
                chars[index] = (char) (chars[index] ^ (31 ^ key));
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

    private Ftps$FtpsUploadItem(Ftps ftps, Ftps ftps2, String string, Vector vector, String string2, File file, boolean bl2) {
        this.ftps = ftps;
        this.source = ftps2;
        this.remoteName = string;
        this.files = vector;
        this.remoteDir = string2;
        this.localDir = file;
        this.preserveTimestamp = bl2;
        this.client = new Ftps(ftps2.getHostname(), ftps2.getUsername(), ftps2.getPassword());
        this.client.setTimezone(ftps2.getTimeZone());
        this.client.setPreserveDownloadTimestamp(ftps2.getPreserveDownloadTimestamp());
        this.client.setPreserveUploadTimestamp(ftps2.getPreserveUploadTimestamp());
        this.client.setPassive(ftps2.getPassive());
        this.client.setPort(ftps2.getPort());
        this.client.setBlockTransferSize(ftps2.getBlockTransferSize());
        this.client.setCompression(ftps2.getCompression());
        this.client.setConnectionType(ftps2.getConnectionType());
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
                String path = (String) enumeration.nextElement();
                this.currentFile = new File(path);
                String relativeDir = PathUtil.relativeDir(this.localDir, this.currentFile);
                if (relativeDir != null && !relativeDir.equals("")) {
                    Ftps.makeRemoteDir(this.client, relativeDir);
                }
                if (this.currentFile.isFile()) {
                    try {
                        this.client.upload(this.remoteName, this.currentFile);
                        if (this.currentFile.length() > 0L && this.preserveTimestamp && this.source.isFeatureSupported(strings[1])) {
                            String dirName = this.client.getDir();
                            if (!dirName.endsWith("") && !dirName.endsWith("")) {
                                dirName = dirName + "";
                            }
                            if (!this.client.checksum(this.currentFile, dirName + this.currentFile.getName())) {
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
                                ((FtpErrorListener) ftpListener).error(new FtpErrorEvent(this, this.currentFile.getName(), this.client.getDir(),
                                        this.currentFile.getPath(), 0));
                            }
                        }
                        ftpException.printStackTrace();
                    }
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

    Ftps$FtpsUploadItem(Ftps ftps, Ftps ftps2, String string, Vector vector, String string2, File file, boolean bl2, Ftps$1 ftps$1) {
        this(ftps, ftps2, string, vector, string2, file, bl2);
    }
}
