package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.PathUtils;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

class Ftps$FtpsUploadItem extends Thread {
    final Ftps owner;

    private static final String[] strings;

    static {
        String[] stringArray = new String[2];

        char[] charArray = "".toCharArray();

        int n = charArray.length;

        for (int i = 0; n > i; ++i) {
            switch (i % 5) {
                case 0:
                    charArray[i] = (char) (charArray[i] ^ 34);
                    break;

                case 1:
                    charArray[i] = (char) (charArray[i] ^ 33);
                    break;

                case 2:
                    charArray[i] = (char) (charArray[i] ^ 96);
                    break;

                case 3:
                    charArray[i] = (char) (charArray[i] ^ 24);
                    break;

                default:
                    charArray[i] = (char) (charArray[i] ^ 84);
                    break;
            }
        }

        stringArray[0] = new String(charArray).intern();

        charArray = "".toCharArray();

        n = charArray.length;
        for (int i = 0; n > i; ++i) {
            switch (i % 5) {
                case 0:
                    charArray[i] = (char) (charArray[i] ^ 34);
                    break;

                case 1:
                    charArray[i] = (char) (charArray[i] ^ 33);
                    break;

                case 2:
                    charArray[i] = (char) (charArray[i] ^ 96);
                    break;

                case 3:
                    charArray[i] = (char) (charArray[i] ^ 24);
                    break;

                default:
                    charArray[i] = (char) (charArray[i] ^ 84);
                    break;
            }
        }

        stringArray[1] = new String(charArray).intern();

        strings = stringArray;
    }

    private Ftps sourceClient = null;
    private Ftps transferClient = null;
    private String remotePath = null;
    private Vector localFiles = null;
    private String remoteDir = null;
    private boolean connected = true;
    private File currentFile = null;
    private File localRoot = null;
    private boolean verifyChecksum = false;

    public Ftps$FtpsUploadItem(final Ftps owner, Ftps source, String remotePath, Vector localFiles, String remoteDir, File localRoot, boolean verifyChecksum) {
        super();

        final int n = Ftps.guard;

        this.owner = owner;
        sourceClient = source;
        this.remotePath = remotePath;
        this.localFiles = localFiles;
        this.remoteDir = remoteDir;
        this.localRoot = localRoot;
        this.verifyChecksum = verifyChecksum;

        transferClient = new Ftps(source.getHostname(), source.getUsername(), source.getPassword());

        transferClient.setPassive(source.getPassive());
        transferClient.setPort(source.getPort());
        transferClient.setBlockTransferSize(source.getBlockTransferSize());
        transferClient.setCompression(source.getCompression());
        transferClient.setConnectionType(source.getConnectionType());
        transferClient.setDataPortRange(source.getDataPortStart(), source.getDataPortEnd());
        transferClient.setErrorOnSizeCommand(source.getErrorOnSizeCommand());
        transferClient.setFtpFileParser(source.getFtpFileParser());
        transferClient.setLocalDir(source.getLocalDir());
        transferClient.setLinger(source.getLinger());
        transferClient.setPortAddress(source.getPortAddress());
        transferClient.setProxyAuthentication(source.getProxyUsername(), source.getProxyPassword());
        transferClient.setProxyHost(source.getProxyHostname(), source.getProxyPort());
        transferClient.setProxyType(source.getProxyType());
        transferClient.setTimeout(source.getTimeout());

        transferClient.setListeners(source.getListeners());

        try {
            int mode = source.getMode();
            int expected = 1;
            Ftps client;

            autoMode: {
                checkMode: {
                    if (n == 0) {
                        if (mode == expected) {
                            transferClient.setAscii();

                            if (n == 0)
                                return;
                        }

                        mode = source.getMode();
                        if (n != 0)
                            break checkMode;

                        expected = 2;
                    }

                    if (mode == expected) {
                        transferClient.setBinary();

                        if (n == 0)
                            return;
                    }

                    client = source;
                    if (n != 0)
                        break autoMode;

                    mode = client.getMode();
                }

                if (mode != 0)
                    return;

                client = transferClient;
            }

            client.setAuto(true);
        } catch (final FtpException ftpException) {
        }

    }

    public synchronized boolean getConnected() {
        return connected;
    }

    public synchronized void cancelTransfer() {
        try {
            transferClient.interrupt();

            transferClient.disconnect();
        } catch (final Exception ex) {
        } finally {
            connected = false;
        }
    }

    @Override
    public void run() {
        final int guard = Ftps.guard;

        failed: {
            Ftps$FtpsUploadItem ftpsUploadItem;

            stopped: {
                done: {
                    try {
                        try {

                            transferClient.connect();

                            transferClient.setAuto(false);
                            transferClient.setBinary();

                            connected = true;

                            final Enumeration elements = localFiles.elements();

                            do {
                                if (!elements.hasMoreElements())
                                    break done;

                                ftpsUploadItem = this;
                                if (guard != 0)
                                    break stopped;

                                if (ftpsUploadItem.transferClient.interrupted())
                                    break done;

                                transferClient.setDir(remoteDir);

                                final String path = (String) elements.nextElement();
                                currentFile = new File(path);

                                final String nullString = "";
                                final String relative = PathUtils.getRelativePath(localRoot, currentFile);

                                String dir = relative;
                                int n = guard;

                                if (n == 0)
                                    if (dir == null || guard != 0 || dir.equals(nullString)) {
                                        dir = remoteDir;
                                    } else {
                                        Ftps.changeDir(transferClient, relative);

                                        dir = remoteDir;
                                    }

                                int n2 = currentFile.isFile() ? 1 : 0;

                                if (guard == 0) {
                                    if (n2 != 1)
                                        continue;

                                    transferClient.upload(remotePath, currentFile);

                                    final long length = currentFile.length();

                                    n2 = (length < 0L) ? -1 : (length == 0L ? 0 : 1);
                                }

                                if (guard == 0) {
                                    if (n2 <= 0)
                                        continue;

                                    n2 = verifyChecksum ? 1 : 0;
                                }

                                Ftps client;

                                selectClient: {
                                    if (guard == 0) {
                                        if (n2 == 0)
                                            continue;

                                        client = sourceClient;
                                        if (guard != 0)
                                            break selectClient;

                                        n2 = client.isFeatureSupported(strings[0]) ? 1 : 0;
                                    }

                                    if (n2 == 0)
                                        continue;

                                    client = transferClient;
                                }

                                String dirr = client.getDir();

                                boolean b = dirr.endsWith(nullString);

                                appendSeparator: {
                                    if (guard == 0) {
                                        if (!b) {
                                            b = dirr.endsWith(nullString);
                                            if (guard != 0)
                                                break appendSeparator;

                                            if (!b)
                                                dirr += nullString;
                                        }

                                        b = transferClient.checksum(currentFile, dirr + currentFile.getName());
                                    }
                                }

                                if (!b)
                                    throw new FtpException(strings[1]);
                            } while (guard == 0);
                        } catch (final Exception ex) {

                            ex.printStackTrace();

                            break failed;
                        }
                    } catch (final Throwable t) {
                        cancelTransfer();
                        throw t;
                    }
                }

                ftpsUploadItem = this;
            }

            ftpsUploadItem.cancelTransfer();
            return;
        }

        cancelTransfer();
    }
}
