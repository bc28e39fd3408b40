package com.elrorio.filetransfer;

import com.elrorio.inet.ftp.Ftp;
import com.elrorio.inet.ftp.FtpChangeDirEvent;
import com.elrorio.inet.ftp.FtpCommandEvent;
import com.elrorio.inet.ftp.FtpConnectedEvent;
import com.elrorio.inet.ftp.FtpConnectionLostEvent;
import com.elrorio.inet.ftp.FtpCreateDirEvent;
import com.elrorio.inet.ftp.FtpDeleteDirEvent;
import com.elrorio.inet.ftp.FtpDeleteFileEvent;
import com.elrorio.inet.ftp.FtpDisconnectedEvent;
import com.elrorio.inet.ftp.FtpDownloadEvent;
import com.elrorio.inet.ftp.FtpErrorEvent;
import com.elrorio.inet.ftp.FtpErrorListener;
import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpFile;
import com.elrorio.inet.ftp.FtpFileParser;
import com.elrorio.inet.ftp.FtpListingEvent;
import com.elrorio.inet.ftp.FtpProgressEvent;
import com.elrorio.inet.ftp.FtpRenameFileEvent;
import com.elrorio.inet.ftp.FtpResponseEvent;
import com.elrorio.inet.ftp.FtpUploadEvent;
import com.elrorio.inet.ftp.MLSDParser;
import com.elrorio.util.ArgChecks;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicReference;

public class FtpTransfer implements FileTransfer {

    private static final String[] encodedStrings;

    static {
        // decodes the string table used by this class
        String[] table = new String[4];
        int index = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '@';
        int pos = -1;
        outer:
        while (true) {
            int seed = 21;
            pos++;
            String chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int count = chars.length;
                int k = 0;
                while (true) {
                    if (count <= k) {
                        String value = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                table[index++] = value;
                                if ((pos += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(pos);
                                    break;
                                }
                                encodedStrings = table;
                                break outer;
                            default:
                                table[index++] = value;
                                if ((pos += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(pos);
                                    continue outer;
                                }
                                data = "";
                                dataLength = "".length();
                                chunkLength = '\u0002';
                                pos = -1;
                                break;
                        }
                        seed = 10;
                        pos++;
                        chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
                        stage = 0;
                        break;
                    }
                    int key;
                    switch (k % 7) {
                        case 0:
                            key = 16;
                            break;
                        case 1:
                            key = 111;
                            break;
                        case 2:
                            key = 104;
                            break;
                        case 3:
                            key = 2;
                            break;
                        case 4:
                            key = 15;
                            break;
                        case 5:
                            key = 80;
                            break;
                        default:
                            key = 93;
                            break;
                    }
                    chars[k] = (char) (chars[k] ^ (seed ^ key));
                    k++;
                }
            }
        }
    }

    private final Ftp ftp;
    private final Set<FileTransferListener> listeners;
    private boolean mlsdSupported;
    private boolean performMLSDListing;
    private boolean useExtendedDirectoryListing;
    private boolean checksumVerificationRequired;
    private final FtpEventConverter eventConverter;

    public FtpTransfer(String host, int port, String username, String password, File localDir, Set<FileTransferListener> listeners) {
        ftp = new Ftp(host, username, password, port);
        this.listeners = new CopyOnWriteArraySet<>(listeners);
        performMLSDListing = true;
        eventConverter = new FtpEventConverter();
        ftp.setLocalDir(localDir);
        ftp.addFtpListener(eventConverter);
    }

    public FtpTransfer(String host, String username, String password, File localDir) {
        this(host, 21, username, password, localDir, Collections.<FileTransferListener>emptySet());
    }

    public FtpTransfer(String host, String username, String password, int port) {
        this(host, port, username, password, new File(""), Collections.<FileTransferListener>emptySet());
    }

    public FtpTransfer(String host, String username, String password, Integer port) {
        this(host, username, password, (int) port);
    }

    public FtpTransfer(String host, String username, String password) {
        this(host, username, password, new File(""));
    }

    public FtpTransfer() {
        this("", "", "");
    }

    @Override
    public FtpTransfer connect() throws FileTransferException {
        try {
            ftp.connect();
            try {
                mlsdSupported = ftp.isFeatureSupported(encodedStrings[1]);
            } catch (FtpException ex) {
                mlsdSupported = false;
            }
            return this;
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    public void connect(boolean b) throws FileTransferException {
        try {
            ftp.connect(b);
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    public void login() throws FileTransferException {
        try {
            ftp.login();
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public FileTransfer setPreserveFileUploadTimestamp(boolean b) {
        ftp.setPreserveUploadTimestamp(b);
        return this;
    }

    @Override
    public FileTransfer setPreserveFileDownloadTimestamp(boolean b) {
        ftp.setPreserveDownloadTimestamp(b);
        return this;
    }

    @Override
    public boolean isChecksumVerificationRequired() {
        return checksumVerificationRequired;
    }

    @Override
    public FileTransfer setChecksumVerificationRequired(boolean checksumVerificationRequired) {
        this.checksumVerificationRequired = checksumVerificationRequired;
        return this;
    }

    @Override
    public FileTransfer setTimeZone(TimeZone timeZone) {
        ftp.setTimezone(timeZone);
        return this;
    }

    public void issueCommand(String s) throws FileTransferException {
        try {
            ftp.issueCommand(s);
        } catch (Exception ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    public void changePassword(String s, String s1) throws FileTransferException {
        try {
            ftp.changePassword(s, s1);
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public void deleteDir(String s) throws FileTransferException {
        try {
            ftp.deleteDir(s);
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public void deleteDir(String s, boolean b) throws FileTransferException {
        try {
            ftp.deleteDir(s, b);
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public boolean exists(String f) throws FileTransferException {
        try {
            getFilesize(f);
            return true;
        } catch (Exception ex) {
            try {
                getFileTimestamp(f);
                return true;
            } catch (Exception ex1) {
                return isDirectory(f);
            }
        }
    }

    @Override
    public void deleteFile(String s) throws FileTransferException {
        try {
            ftp.deleteFile(s);
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public void disconnect() throws FileTransferException {
        try {
            ftp.disconnect();
        } catch (Exception ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public void close() {
        try {
            disconnect();
        } catch (Exception ex) {

        }
    }

    @Override
    public void download(OutputStream outputStream, String s) throws FileTransferException {
        try {
            ftp.download(outputStream, s);
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public File download(String s) throws FileTransferException {
        try {
            File file = ftp.download(s);
            safeCheckChecksum(file, s);
            eventConverter.raiseDownloadEvent();
            return file;
        } catch (Exception ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public File download(String from, String to) throws FileTransferException {
        try {
            File file = ftp.download(from, to);
            safeCheckChecksum(file, to);
            eventConverter.raiseDownloadEvent();
            return file;
        } catch (Exception ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public void downloadDir(String s) throws FileTransferException {
        try {
            ftp.downloadDir(s);
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public void downloadDir(String s, int i, boolean b) throws FileTransferException {
        try {
            ftp.downloadDir(s, i, b);
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public boolean getDebug() {
        return ftp.getDebug();
    }

    @Override
    public PrintStream getDebugStream() {
        return ftp.getDebugStream();
    }

    @Override
    public String getDir() throws FileTransferException {
        try {
            return ftp.getDir();
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    private Vector toRemoteFileVector(Enumeration e) throws FileTransferException {
        try {
            Vector vector = new Vector();
            while (e.hasMoreElements()) {
                FtpFile ftpFile = (FtpFile) e.nextElement();

                if (!"".equals(ftpFile.getFilename()) && !encodedStrings[2].equals(ftpFile.getFilename())) {
                    FileTransferRemoteFile file = new FileTransferRemoteFile();
                    file.setFilename(ftpFile.getFilename());
                    file.setDirectory(ftpFile.isDirectory());
                    file.setLink(ftpFile.isLink());
                    file.setFilesize(ftpFile.getFilesize());
                    file.setLinkTarget(ftpFile.getLinkTarget());
                    file.setFileDate(ftp.getFtpFileParser().getDateTime(ftpFile));
                    vector.addElement(file);
                }
            }
            return vector;
        } catch (ParseException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    public boolean getPerformMLSDListing() {
        return performMLSDListing;
    }

    public FtpTransfer setPerformMLSDListing(boolean useMLSDListing) {
        this.performMLSDListing = useMLSDListing;
        return this;
    }

    @Override
    public Enumeration<FileTransferRemoteFile> getDirListing() throws FileTransferException {
        try {
            Enumeration listing = null;
            FtpFileParser originalParser = null;
            if (mlsdSupported && performMLSDListing) {
                listing = ftp.getMachineDirListing("");
                originalParser = ftp.getFtpFileParser();
                ftp.setFtpFileParser(new MLSDParser());
            } else  if (useExtendedDirectoryListing) {
                listing = ftp.getDirListing(encodedStrings[3]);
            } else {
                listing = ftp.getDirListing();
            }
            Vector fileVector = toRemoteFileVector(listing);
            if (originalParser != null) {
                ftp.setFtpFileParser(originalParser);
            }
            return fileVector.elements();
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public Enumeration<FileTransferRemoteFile> getDirListing(String regexp) throws FileTransferException {
        try {
            Enumeration listing = null;
            FtpFileParser originalParser = null;
            if (mlsdSupported) {
                listing = ftp.getMachineDirListing("", regexp);
                originalParser = ftp.getFtpFileParser();
                ftp.setFtpFileParser(new MLSDParser());
            } else {
                listing = ftp.getDirListingRegex(regexp);
            }
            Vector fileVector = toRemoteFileVector(listing);
            if (originalParser != null) {
                ftp.setFtpFileParser(originalParser);
            }
            return fileVector.elements();
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public String getDirListingAsString() throws FileTransferException {
        try {
            return ftp.getDirListingAsString();
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public String getDirListingAsString(String s) throws FileTransferException {
        try {
            return ftp.getDirListingRegexAsString(s);
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public boolean isDirectory(String s) throws FileTransferException {
        String cwd = getDir();
        try {
            setDir(s);
            return true;
        } catch (Exception ex) {
            return false;
        } finally {
            try {
                setDir(cwd);
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public long getFilesize(String s) throws FileTransferException {
        try {
            return ftp.getFilesize(s);
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public Date getFileTimestamp(String s) throws FileTransferException {
        try {
            return ftp.getFileTimestamp(s);
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public FileTransfer setFileTimestamp(String s, Date date) throws FileTransferException {
        try {
            ftp.setFileTimestamp(s, date);
            return this;
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public FileTransfer setFileModificationTime(String s, Date date) throws FileTransferException {
        try {
            ftp.setFileModificationTime(s, date);
            return this;
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public boolean sameChecksum(File file, String remoteFile) throws FileTransferException {
        try {
            return ftp.checksum(file, remoteFile);
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public String getHostname() {
        return ftp.getHostname();
    }

    @Override
    public File getLocalDir() {
        return ftp.getLocalDir();
    }

    @Override
    public Enumeration getLocalDirListing() {
        return ftp.getLocalDirListing();
    }

    @Override
    public int getMode() {
        return ftp.getMode();
    }

    @Override
    public Enumeration getNameListing() throws FileTransferException {
        try {
            return ftp.getNameListing();
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public Enumeration getNameListing(String s) throws FileTransferException {
        try {
            return ftp.getNameListing(s);
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public boolean getPassive() {
        return ftp.getPassive();
    }

    @Override
    public String getPassword() {
        return ftp.getPassword();
    }

    @Override
    public int getPort() {
        return ftp.getPort();
    }

    @Override
    public long getTimeout() {
        return ftp.getTimeout();
    }

    @Override
    public String getUsername() {
        return ftp.getUsername();
    }

    @Override
    public void interrupt() {
        ftp.interrupt();
    }

    @Override
    public boolean interrupted() {
        return ftp.interrupted();
    }

    @Override
    public boolean isConnected() {
        return ftp.isConnected();
    }

    @Override
    public void makeDir(String dir) throws FileTransferException {
        try {
            ftp.makeDir(dir);
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public void makeDirRecursive(String s) throws FileTransferException {
        try {
            ftp.makeDirRecursive(s);
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public void mdelete(String s) throws FileTransferException {
        try {
            ftp.mdelete(s);
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public File makeLocalDir(String s) {
        return ftp.makeLocalDir(s);
    }

    @Override
    public void mdownload(Enumeration enumeration) throws FileTransferException {
        try {
            ftp.mdownload(enumeration);
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public void mdownload(String s) throws FileTransferException {
        try {
            ftp.mdownload(s);
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public void mupload(Enumeration enumeration) throws FileTransferException {
        try {
            ftp.mupload(enumeration);
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public void mupload(String s) throws FileTransferException {
        try {
            ftp.mupload(s);
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public void renameFile(String from, String to) throws FileTransferException {
        try {
            ftp.renameFile(from, to);
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public void reset() {
        ftp.reset();
    }

    @Override
    public void resumeDownload(String remote, long skipBytes) throws FileTransferException {
        try {
            File file = ftp.resumeDownload(remote, skipBytes);
            safeCheckChecksum(file, remote);
            eventConverter.raiseDownloadEvent();
        } catch (Exception ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public void resumeDownload(String s, String s1, long l) throws FileTransferException {
        try {
            File file = ftp.resumeDownload(s, s1, l);
            safeCheckChecksum(file, s1);
            eventConverter.raiseDownloadEvent();
        } catch (Exception ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public void resumeUpload(File file, long skipBytes) throws FileTransferException {
        try {
            ftp.resumeUpload(file, skipBytes);
            safeCheckChecksum(file, file.getName());
            eventConverter.raiseUploadEvent();
        } catch (Exception ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public void resumeUpload(String filename, long offset) throws FileTransferException {
        try {
            ftp.resumeUpload(filename, offset);
            safeCheckChecksum(new File(getLocalDir(), filename), filename);
            eventConverter.raiseUploadEvent();
        } catch (Exception ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public FileTransfer setAscii() {
        try {
            ftp.setAscii();
        } catch (FtpException ex) {

        }
        return this;
    }

    @Override
    public FileTransfer setAuto(boolean b) {
        ftp.setAuto(b);
        return this;
    }

    @Override
    public FileTransfer setBinary() {
        try {
            ftp.setBinary();
        } catch (FtpException ex) {

        }
        return this;
    }

    @Override
    public FileTransfer setDebug(boolean b) {
        ftp.setDebug(b);
        return this;
    }

    @Override
    public FileTransfer setDebugStream(PrintStream printStream) {
        ftp.setDebugStream(printStream);
        return this;
    }

    @Override
    public FileTransfer setDir(String s) throws FileTransferException {
        try {
            ftp.setDir(s);
            return this;
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public FileTransfer setDirUp() throws FileTransferException {
        try {
            ftp.setDirUp();
            return this;
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public FileTransfer setHostname(String s) {
        ftp.setHostname(s);
        return this;
    }

    public boolean getTcpNoDelay() {
        return ftp.getTcpNoDelay();
    }

    public FtpTransfer setTcpNoDelay(boolean noDelay) {
        ftp.setTcpNoDelay(noDelay);
        return this;
    }

    @Override
    public FileTransfer setLocalDir(File file) {
        ftp.setLocalDir(file);
        return this;
    }

    public FtpTransfer setErrorOnSizeCommand(boolean b) {
        ftp.setErrorOnSizeCommand(b);
        return this;
    }

    public boolean getErrorOnSizeCommand() {
        return ftp.getErrorOnSizeCommand();
    }

    public FtpTransfer setNATAddress(String natAddress) throws FileTransferException {
        try {
            ftp.setNATAddress(natAddress);
            return this;
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public FileTransfer setPassive(boolean b) {
        ftp.setPassive(b);
        return this;
    }

    @Override
    public FileTransfer setPassword(String s) {
        ftp.setPassword(s);
        return this;
    }

    @Override
    public FileTransfer setProxyAuthentication(String s, String s1) {
        ftp.setProxyAuthentication(s, s1);
        return this;
    }

    @Override
    public FileTransfer setProxyHost(String s, int i) {
        ftp.setProxyHost(s, i);
        return this;
    }

    @Override
    public FileTransfer setProxyType(String s) {
        ftp.setProxyType(s);
        return this;
    }

    @Override
    public void clearProxySettings() {
        ftp.clearProxySettings();
    }

    @Override
    public FileTransfer setTimeout(long timeout) {
        ftp.setTimeout((int) timeout);
        return this;
    }

    @Override
    public FileTransfer setUsername(String s) {
        ftp.setUsername(s);
        return this;
    }

    public FtpTransfer setUseEPSV(boolean useEPSV) {
        ftp.setUseEPSV(useEPSV);
        return this;
    }

    public FtpTransfer setAutoDetectIpv6(boolean autoDetectIpv6) {
        ftp.setAutoDetectIpv6(autoDetectIpv6);
        return this;
    }

    public FtpTransfer setUseEPRT(boolean useEPRT) {
        ftp.setUseEPRT(useEPRT);
        return this;
    }

    public void setUseExtendedDirectoryListing(boolean useExtendedDirectoryListing) {
        this.useExtendedDirectoryListing = useExtendedDirectoryListing;
    }

    public boolean getUseEPSV() {
        return ftp.getUseEPSV();
    }

    @Override
    public FileTransfer setWireEncoding(String s) {
        ftp.setWireEncoding(s);
        return this;
    }

    public FtpTransfer setConnectBeforeCommand(boolean connectBeforeCommand) {
        ftp.setConnectBeforeCommand(connectBeforeCommand);
        return this;
    }

    @Override
    public String getWireEncoding() {
        return ftp.getWireEncoding();
    }

    public String getRemoteFileChecksum(String remoteFile) throws FtpException {
        return ftp.getRemoteFileChecksum(remoteFile);
    }

    public String getLocalChecksum(File file) throws FtpException {
        return ftp.getLocalChecksum(file);
    }

    @Override
    public void upload(byte[] b, String s) throws FileTransferException {
        try {
            ftp.upload(b, s);
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public void upload(byte[] b, String s, boolean b1) throws FileTransferException {
        try {
            ftp.upload(b, s, b1);
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public void upload(File file) throws FileTransferException {
        String cwd = null;
        try {
            cwd = ftp.getDir();
            ftp.upload(file);
        } catch (FtpException ex) {
            if (!ftp.interrupted()) {
                raiseErrorEvent(new FileTransferErrorEvent(this, file.getName(), cwd, file.getPath(), 0));
            }
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public void upload(File file, boolean b) throws FileTransferException {
        try {
            ftp.upload(file, b);
            safeCheckChecksum(file, file.getName());
            eventConverter.raiseUploadEvent();
        } catch (Exception ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public void upload(String s, File file) throws FileTransferException {
        String cwd = null;
        try {
            cwd = ftp.getDir();
            ftp.upload(s, file);
        } catch (FtpException ex) {
            if (!ftp.interrupted()) {
                raiseErrorEvent(new FileTransferErrorEvent(this, file.getName(), cwd, file.getPath(), 0));
            }
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public void upload(File file, String s) throws FileTransferException {
        try {
            ftp.upload(file, s);
            safeCheckChecksum(file, s);
            eventConverter.raiseUploadEvent();
        } catch (Exception ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public void upload(File file, String s, boolean b) throws FileTransferException {
        try {
            ftp.upload(file, s, b);
            safeCheckChecksum(file, s);
            eventConverter.raiseUploadEvent();
        } catch (Exception ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public void upload(String s) throws FileTransferException {
        try {
            ftp.upload(s);
            safeCheckChecksum(new File(getLocalDir(), s), s);
            eventConverter.raiseUploadEvent();
        } catch (Exception ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public void upload(String s, boolean i) throws FileTransferException {
        try {
            ftp.upload(s, i);
            safeCheckChecksum(new File(getLocalDir(), s), s);
            eventConverter.raiseUploadEvent();
        } catch (Exception ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public void upload(String s, String s1) throws FileTransferException {
        try {
            ftp.upload(s, s1);
            safeCheckChecksum(new File(getLocalDir(), s), s1);
            eventConverter.raiseUploadEvent();
        } catch (Exception ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public void upload(String s, String s1, boolean b) throws FileTransferException {
        try {
            ftp.upload(s, s1, b);
            safeCheckChecksum(new File(getLocalDir(), s), s1);
            eventConverter.raiseUploadEvent();
        } catch (Exception ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public String uploadUnique(String s) throws FileTransferException {
        try {
            return ftp.uploadUnique(s);
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public String uploadUnique(File file) throws FileTransferException {
        try {
            return ftp.uploadUnique(file);
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public String uploadUnique(InputStream inputStream, String s) throws FileTransferException {
        try {
            return ftp.uploadUnique(inputStream, s);
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public void uploadDir(File file) throws FileTransferException {
        try {
            ftp.uploadDir(file);
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public void uploadDir(File file, String s) throws FileTransferException {
        try {
            ftp.uploadDir(file, s);
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public void uploadDir(File file, int i, boolean b, String s) throws FileTransferException {
        uploadDir(file, i, 0, b, s);
    }

    public void uploadDir(File file, int i, int i1, boolean b, String s) throws FileTransferException {
        try {
            ftp.uploadDir(file, i, i1, b, s);
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public void addFileTransferListener(FileTransferListener fileTransferListener) {
        ArgChecks.notNull(fileTransferListener);
        listeners.add(fileTransferListener);
    }

    @Override
    public void removeFileTransferListener(FileTransferListener fileTransferListener) {
        listeners.remove(fileTransferListener);
    }

    @Override
    public InputStream getInputStream(String s, long skipBytes) throws FileTransferException {
        try {
            return ftp.getInputStream(s, skipBytes);
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public Object getImplementation() {
        return ftp;
    }

    @Override
    public OutputStream getOutputStream(String s, long skipBytes) throws FileTransferException {
        try {
            return ftp.getOutputStream(s, skipBytes, false);
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public FileTransfer copy() {
        FtpTransfer transfer = new FtpTransfer(ftp.getHostname(), ftp.getPort(), ftp.getUsername(), ftp.getPassword(), ftp.getLocalDir(), listeners);
        transfer.setDebugStream(getDebugStream());
        transfer.setDebug(getDebug());
        return transfer;
    }

    @Override
    public FileTransfer setBlockTransferSize(int i) {
        ftp.setBlockTransferSize(i);
        return this;
    }

    @Override
    public int getBlockTransferSize() {
        return ftp.getBlockTransferSize();
    }

    @Override
    public void resumeDownload(OutputStream outputStream, String s, long l) throws FileTransferException {

    }

    @Override
    public void resumeUpload(InputStream inputStream, long l, String s, long l1) throws FileTransferException {

    }

    @Override
    public void upload(InputStream inputStream, long l, String s, boolean b) throws FileTransferException {

    }

    public FtpTransfer setCompression(boolean compression) {
        ftp.setCompression(compression);
        return this;
    }

    @Override
    public FileTransfer setPort(int port) {
        ftp.setPort(port);
        return this;
    }

    public boolean isFeatureSupported(String s) throws FileTransferException {
        try {
            return ftp.isFeatureSupported(s);
        } catch (Exception ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    public void checksum(File file, String s) throws FileTransferException {
        try {
            ftp.checksum(file, s);
        } catch (Exception ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public void abortDownloadThreads() {
        ftp.abortDownloadThreads();
    }

    @Override
    public void abortDownloadThread(String s) {
        ftp.abortDownloadThread(s);
    }

    @Override
    public void abortUploadThread(String s) {
        ftp.abortUploadThread(s);
    }

    @Override
    public void abortUploadThreads() {
        ftp.abortUploadThreads();
    }

    @Override
    public void downloadDir(String from, int maxThreads, boolean preserve, int maxDepth) throws FileTransferException {
        try {
            ftp.downloadDir(from, maxThreads, preserve, maxDepth);
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public Vector<FileTransferRemoteFile> getRemoteFileList(final String base) throws FileTransferException {
        return new Vector<>(new RecursiveFileListOperation(base).applyTo(this).files());
    }

    @Override
    public int getRecursiveDirectoryFileCount(String s) {
        return ftp.getRecursiveDirectoryFileCount(s);
    }

    @Override
    public long getRecursiveDirectorySize(String s) {
        return ftp.getRecursiveDirectorySize(s);
    }

    @Override
    public void uploadDir(File file, int i, boolean b, String s, int i1) throws FileTransferException {
        try {
            ftp.uploadDir(file, i, b, s, i1);
        } catch (FtpException ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    @Override
    public void resumeUpload(File localFile, String remotePath, long resumePosition) throws FileTransferException {
        try {
            ftp.resumeUpload(localFile, remotePath, resumePosition);
            safeCheckChecksum(localFile, remotePath);
            eventConverter.raiseUploadEvent();
        } catch (Exception ex) {
            throw FileTransferException.wrap(ex);
        }
    }

    protected void raiseEvent(FileTransferEvent event) {
        for (FileTransferListener listener : listeners) {
            event.accept(listener);
        }
    }

    protected void raiseErrorEvent(FileTransferErrorEvent event) {
        for (FileTransferListener listener : listeners) {
            if (listener instanceof FileTransferErrorListener) {
                ((FileTransferErrorListener) listener).error(event);
            }
        }
    }

    protected void safeCheckChecksum(File file, String s) throws Exception {
        if (checksumVerificationRequired && !sameChecksum(file, s)) {
            throw new Exception(String.format(encodedStrings[0], file, s));
        }
    }

    protected class FtpEventConverter implements FtpErrorListener {

        private final AtomicReference<FtpDownloadEvent> downloadEvent;
        private final AtomicReference<FtpUploadEvent> uploadEvent;

        public FtpEventConverter() {
            downloadEvent = new AtomicReference<>();
            uploadEvent = new AtomicReference<>();
        }

        @Override
        public void changeDir(FtpChangeDirEvent ftpChangeDirEvent) {
            raiseEvent(new FileTransferChangeDirEvent(FtpTransfer.this, ftpChangeDirEvent.getDirectory()));
        }

        @Override
        public void deleteFile(FtpDeleteFileEvent ftpDeleteFileEvent) {
            raiseEvent(new FileTransferDeleteFileEvent(FtpTransfer.this, ftpDeleteFileEvent.getFile(), ftpDeleteFileEvent.getPath()));
        }

        @Override
        public void deleteDir(FtpDeleteDirEvent ftpDeleteDirEvent) {
            raiseEvent(new FileTransferDeleteDirEvent(FtpTransfer.this, ftpDeleteDirEvent.getDirectory(), ftpDeleteDirEvent.getPath()));
        }

        @Override
        public void renameFile(FtpRenameFileEvent ftpRenameFileEvent) {
            raiseEvent(new FileTransferRenameFileEvent(FtpTransfer.this, ftpRenameFileEvent.getOldName(), ftpRenameFileEvent.getNewName(), ftpRenameFileEvent.getPath()));
        }

        @Override
        public void createDir(FtpCreateDirEvent ftpCreateDirEvent) {
            raiseEvent(new FileTransferCreateDirEvent(FtpTransfer.this, ftpCreateDirEvent.getDirectory(), ftpCreateDirEvent.getPath()));
        }

        @Override
        public void commandSent(FtpCommandEvent ftpCommandEvent) {
            raiseEvent(new FileTransferCommandEvent(FtpTransfer.this, ftpCommandEvent.getCommand()));
        }

        @Override
        public void connected(FtpConnectedEvent ftpConnectedEvent) {
            raiseEvent(new FileTransferConnectedEvent(FtpTransfer.this, ftpConnectedEvent.getHostname()));
        }

        @Override
        public void connectionLost(FtpConnectionLostEvent event) {

        }

        @Override
        public void disconnected(FtpDisconnectedEvent ftpDisconnectedEvent) {
            raiseEvent(new FileTransferDisconnectedEvent(FtpTransfer.this, ftpDisconnectedEvent.getHostname()));
        }

        @Override
        public void download(FtpDownloadEvent ftpDownloadEvent) {
            downloadEvent.set(ftpDownloadEvent);
        }

        @Override
        public void listing(FtpListingEvent ftpListingEvent) {

        }

        @Override
        public void progress(FtpProgressEvent ftpProgressEvent) {
            raiseEvent(new FileTransferProgressEvent(FtpTransfer.this, ftpProgressEvent.getFilename(), ftpProgressEvent.getAbsolutePath(),
                    ftpProgressEvent.getLocalFilePath(), ftpProgressEvent.getMode(), ftpProgressEvent.getBytes(), ftpProgressEvent.getReadBytes(),
                    ftpProgressEvent.getTotalBytes()));
        }

        @Override
        public void responseReceived(FtpResponseEvent ftpResponseEvent) {
            raiseEvent(new FileTransferResponseEvent(FtpTransfer.this, ftpResponseEvent.getResponse()));
        }

        @Override
        public void upload(FtpUploadEvent ftpUploadEvent) {
            uploadEvent.set(ftpUploadEvent);
        }

        @Override
        public void error(FtpErrorEvent event) {
            raiseErrorEvent(new FileTransferErrorEvent(FtpTransfer.this, event.getFilename(), event.getPath(), event.getLocalPath(), event.getMode() == 0L ? 0 : 1));
        }

        public void raiseDownloadEvent() {
            FtpDownloadEvent ftpDownloadEvent = downloadEvent.getAndSet(null);
            if (ftpDownloadEvent != null) {
                raiseEvent(new FileTransferDownloadEvent(FtpTransfer.this, ftpDownloadEvent.getFilename(),
                        ftpDownloadEvent.getPath(), ftpDownloadEvent.getLocalPath(),
                        ftpDownloadEvent.getSize(), ftpDownloadEvent.getTime(), false));
            }
        }

        public void raiseUploadEvent() {
            FtpUploadEvent ftpUploadEvent = uploadEvent.getAndSet(null);
            if (ftpUploadEvent != null) {
                raiseEvent(new FileTransferUploadEvent(FtpTransfer.this, ftpUploadEvent.getFilename(),
                        ftpUploadEvent.getPath(), ftpUploadEvent.getLocalPath(),
                        ftpUploadEvent.getSize(), ftpUploadEvent.getTime()));
            }
        }
    }
}
