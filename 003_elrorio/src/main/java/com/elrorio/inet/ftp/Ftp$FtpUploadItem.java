package com.elrorio.inet.ftp;

import com.elrorio.util.PathUtils;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

class Ftp$FtpUploadItem extends Thread {

    // //////////////////////////////////////////////////////////////////////////
    //  Private member data
    // //////////////////////////////////////////////////////////////////////////
    private Ftp source = null;
    private Ftp client = null;
    private String localDir = null;
    private Vector files = null;
    private String remoteDir = null;
    private boolean connected = true;
    private File currentFile = null;
    private File baseDir = null;
    private boolean verifyChecksum = false;
    final Ftp owner;
    private static final String[] texts = {decode(""), decode("")};

    // //////////////////////////////////////////////////////////////////////////
    //  Public Methods
    // //////////////////////////////////////////////////////////////////////////
    public Ftp$FtpUploadItem(Ftp owner, Ftp source, String localDir, Vector files,
                             String remoteDir, File baseDir, boolean verifyChecksum) {
        super();
        this.owner = owner;

        this.source = source;
        this.localDir = localDir;
        this.files = files;
        this.remoteDir = remoteDir;
        this.baseDir = baseDir;
        this.verifyChecksum = verifyChecksum;
        this.client = new Ftp(source.getHostname(), source.getUsername(), source
                .getPassword());
        client.setPassive(source.getPassive());
        client.setPort(source.getPort());
        client.setConnectBeforeCommand(source.getConnectBeforeCommand());
        client.setBlockTransferSize(source.getBlockTransferSize());
        client.setCompression(source.getCompression());
        client
                .setDataPortRange(source.getDataPortStart(), source
                        .getDataPortEnd());
        client.setErrorOnSizeCommand(source.getErrorOnSizeCommand());
        client.setFtpFileParser(source.getFtpFileParser());
        client.setLocalDir(source.getLocalDir());
        client.setLinger(source.getLinger());
        try {
            client.setNATAddress(source.getNATAddress());
        } catch (Exception e) {
        }
        client.setPortAddress(source.getPortAddress());
        client.setProxyAuthentication(Ftp.getImplementation(source).getProxyUsername(), Ftp.getImplementation(source).getProxyPassword());
        client.setProxyHost(Ftp.getImplementation(source).getProxyHostname(), Ftp.getImplementation(source)
                .getProxyPort());
        client.setProxyType(Ftp.getImplementation(source).getProxyType());
        client.setTimeout(source.getTimeout());
        client.setUseEPRT(source.getUseEPRT());
        client.setUseEPSV(source.getUseEPSV());
        Ftp.getImplementation(client).setListeners(Ftp.getImplementation(source).getListeners());

        //...set the mode (same as source client): 1 = ascii, 2 = binary, 0 = auto
        try {
            if (source.getMode() == 1) {
                client.setAscii();
            } else if (source.getMode() == 2) {
                client.setBinary();
            } else if (source.getMode() == 0) {
                client.setAuto(true);
            }
        } catch (FtpException fe) {
        }
    }

    public synchronized boolean getConnected() {
        return connected;
    }

    public synchronized void cancelTransfer() {
        try {
            client.interrupt();
            client.disconnect();
        } catch (Exception e) {
            //...do nothing
        } finally {
            connected = false;
        }
    }

    public void run() {
        try {
            client.connect();

            connected = true;
            Enumeration eFiles = files.elements();
            while (eFiles.hasMoreElements()) {

                if (client.interrupted()) {
                    break;
                }

                //...set the client (clone) back to the remote directory
                //...in case the current file being uploaded is saved
                //...to a lower-level subdirectory
                client.setDir(remoteDir);
                currentFile = new File((String) eFiles.nextElement());

                //...build directory structure if required
                String relative = "";
                //...get the relative directories from baseDir
                String currentParent = PathUtils
                        .getRelativePath(baseDir, currentFile);

                //...check whether the file lies in a subdirectory
                if (currentParent != null) {
                    if (!currentParent.equals("")) {
                        //...parent isn't empty, so switch to that directory
                        Ftp.makeRemoteDir(client, currentParent);
                        relative = currentParent;
                    } else {
                        relative = remoteDir;
                    }
                } else {
                    relative = remoteDir;
                }

                //...if current file object refers to a regular file,
                //...initiate the transfer; otherwise, skip.
                if (currentFile.isFile()) {
                    client.upload(localDir, currentFile);

                    //...verify the integrity of the uploaded file -- this is only
                    //...applicable if it wasn't skipped
                    if ((currentFile.length() > 0) && verifyChecksum) {

                        //...only verify when the server supports the required feature
                        if (source.isFeatureSupported(texts[0])) {
                            String dir = client.getDir();
                            if (!dir.endsWith("") && !dir.endsWith("")) {
                                dir = dir + "";
                            }
                            if (!client.checksum(
                                    currentFile, //...File to checksum
                                    dir + currentFile.getName()))
                                throw new FtpException(texts[1]);
                        }
                    }
                }

            }

        } catch (Exception e) {
        } finally {
            cancelTransfer();
        }
    }

    // strings are stored masked and unmasked on class load
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 103;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
