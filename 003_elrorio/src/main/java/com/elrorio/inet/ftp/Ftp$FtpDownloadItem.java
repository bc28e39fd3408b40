package com.elrorio.inet.ftp;

import com.elrorio.util.PathUtils;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

class Ftp$FtpDownloadItem extends Thread {

    // ////////////////////////////////////////////////////////////////////////
    //  Private member data
    // ////////////////////////////////////////////////////////////////////////
    private Ftp source = null;
    private Ftp client = null;
    private Vector files = null;
    private boolean verifyChecksum = false;
    private String remoteDir = null;
    private File localDir = null;
    private boolean connected = true;
    final Ftp owner;
    private static final String[] texts = {decode(""), decode("")};

    // ////////////////////////////////////////////////////////////////////////
    //  Public Methods
    // ////////////////////////////////////////////////////////////////////////
    public Ftp$FtpDownloadItem(Ftp owner, Ftp source, Vector files, boolean verify,
                               String remoteDir, File localDir) {
        super();
        this.owner = owner;
        this.source = source;
        this.files = files;
        this.verifyChecksum = verify;
        this.remoteDir = remoteDir;
        this.localDir = localDir;
        client = new Ftp(source.getHostname(), source.getUsername(), source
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
            client.setAuto(false);
            client.setBinary();
            connected = true;
            Enumeration eFiles = files.elements();
            while (eFiles.hasMoreElements()) {

                if (client.interrupted()) {
                    break;
                }

                //...set the client (clone) back to the remote directory
                //...in case the current file being downloaded is saved
                //...to a lower-level subdirectory
                client.setDir(remoteDir);
                client.setLocalDir(localDir);

                File f = new File((String) eFiles.nextElement());

                //...get the relative directories from remoteDir
                String currentParent = PathUtils
                        .getRelativePath(new File(remoteDir), f);

                //...check whether the file lies in a subdirectory
                if ((currentParent != null) && (!currentParent.equals(""))) {
                    //...parent isn't empty, so switch to that directory
                    client.setDir(currentParent);
                    //...make sure the folders exist locally
                    client.setLocalDir(client.makeLocalDir(currentParent));
                }

                //...download the file
                client.download(f.getName());

                //...verify checksum if set
                File localFile = new File(client.getLocalDir()
                        + "" + f.getName());
                if ((localFile.length() > 0) && verifyChecksum) {

                    //...only verify when the server supports the required feature
                    if (source.isFeatureSupported(texts[0])) {
                        String dir = client.getDir();
                        if (!dir.endsWith("") && !dir.endsWith("")) {
                            dir = dir + "";
                        }
                        if (!client.checksum(localFile, dir + f.getName()))
                            throw new FtpException(texts[1]);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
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
                    key = 15;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 12;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
