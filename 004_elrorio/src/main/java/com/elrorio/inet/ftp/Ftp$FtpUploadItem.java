package com.elrorio.inet.ftp;

import com.elrorio.util.FileUtils;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

class Ftp$FtpUploadItem extends Thread {
  private Ftp sourceFtp = null;
  private Ftp transferFtp = null;
  private String remoteName = null;
  private Vector files = null;
  private String remoteDir = null;
  private boolean connected = true;
  private File localFile = null;
  private File localDir = null;
  private boolean verifyChecksum = false;
  private boolean cancelled = false;


  public Ftp$FtpUploadItem(
                            Ftp this$0, 
                            Ftp sourceFtp, 
                            String remoteName, 
                            Vector files, 
                            String remoteDir, 
                            File localDir, 
                            boolean verifyChecksum  ) {
    super();
    this.this$0 = this$0;

    this.sourceFtp = sourceFtp;
    this.remoteName = remoteName;
    this.files = files;
    this.remoteDir = remoteDir;
    this.localDir = localDir;
    this.verifyChecksum = verifyChecksum;

    transferFtp = new Ftp(sourceFtp.getHostname(), 
      sourceFtp.getUsername(), sourceFtp.getPassword());
    transferFtp.setTimezone(sourceFtp.getTimeZone());
    transferFtp.setPreserveUploadTimestamp(sourceFtp.getPreserveUploadTimestamp());
    transferFtp.setPreserveDownloadTimestamp(sourceFtp.getPreserveDownloadTimestamp());
    transferFtp.setPassive(sourceFtp.getPassive());
    transferFtp.setPort(sourceFtp.getPort());
    transferFtp.setConnectBeforeCommand(sourceFtp.getConnectBeforeCommand());
    transferFtp.setBlockTransferSize(sourceFtp.getBlockTransferSize());
    transferFtp.setCompression(sourceFtp.getCompression());
    transferFtp.setDataPortRange(sourceFtp.getDataPortStart(), sourceFtp.getDataPortEnd());
    transferFtp.setErrorOnSizeCommand(sourceFtp.getErrorOnSizeCommand());
    transferFtp.setFtpFileParser(sourceFtp.getFtpFileParser());
    transferFtp.setLocalDir(sourceFtp.getLocalDir());
    transferFtp.setLinger(sourceFtp.getLinger());
    try { transferFtp.setNATAddress(sourceFtp.getNATAddress()); } catch ( Exception ex ) {}
    transferFtp.setPortAddress(sourceFtp.getPortAddress());
    transferFtp.setProxyAuthentication(Ftp.getImplementation(sourceFtp).getProxyUsername(), Ftp.getImplementation(sourceFtp).getProxyPassword());
    transferFtp.setProxyHost(Ftp.getImplementation(sourceFtp).getProxyHostname(), Ftp.getImplementation(sourceFtp).getProxyPort());
    transferFtp.setProxyType(Ftp.getImplementation(sourceFtp).getProxyType());
    transferFtp.setTimeout(sourceFtp.getTimeout());
    transferFtp.setUseEPRT(sourceFtp.getUseEPRT());
    transferFtp.setUseEPSV(sourceFtp.getUseEPSV());

    Ftp.getImplementation(transferFtp).setListeners(Ftp.getImplementation(sourceFtp).getListeners());
  }

  public boolean getConnected() { return connected; }

  public void interruptTransfer() {
    try { transferFtp.interrupt(); } catch ( Exception ex ) {}
  }

  public void cancelTransfer() {
    try {
      cancelled = true;
      transferFtp.interrupt();
    } catch ( Exception ex ) {}
  }

  public void run() {
    boolean b;
    try {
      transferFtp.connect();
      connected = true;

      // transfer modes: 1 = ascii, 2 = binary, 0 = auto
      int transferMode = transferFtp.getMode();
      if ( transferMode == 1 ) {
        transferFtp.setAscii();
      } else {
        transferMode = transferFtp.getMode();
        if ( transferMode == 2 ) {
          transferFtp.setBinary();
        } else if ( transferFtp.getMode() == 0 ) {
          transferFtp.setAuto(true);
        }
      }

      for ( Enumeration enu = files.elements(); enu.hasMoreElements(); ) {
        if ( cancelled ) break;

        transferFtp.reset();
        transferFtp.setDir(remoteDir);
        localFile = new File((String) enu.nextElement());

        String transferDir = "";
        String relPath = FileUtils.relativePath(localDir, localFile);
        if ( relPath != null && !relPath.equals("") ) {
          Ftp.makeRemoteDirs(transferFtp, relPath);
        } else {
          transferDir = remoteDir;
        }

        if ( localFile.isFile() ) {
          try {
            transferFtp.upload(remoteName, localFile);
          } catch ( FtpException ex ) {
            if ( transferFtp.interrupted() ) {
              continue;
            }
            throw ex;
          }
          if ( localFile.length() > 0 ) {
            if ( verifyChecksum ) {
              if  ( sourceFtp.isFeatureSupported(strings[1]) ) {
                transferDir = transferFtp.getDir();
                if ( !transferDir.endsWith("") ) {
                  if ( !transferDir.endsWith("") ) {
                    transferDir += "";
                  }
                }
                b = transferFtp.checksum(localFile, transferDir + localFile.getName());
                if ( !b ) {
                  throw new FtpException(strings[0]);
                }
              }
            }
          }
        }
      }
    } catch (Exception ex) {
    } finally {
      transferFtp.disconnect();
      connected = false;
    }
  }


  
  // --- Auto Generated Outer This -----------------------------------------

  final Ftp this$0;
  
  // --- Auto Generated Outer This -----------------------------------------

  
// --- String Deobfuscation -----------------------------------------------


  private static final String[] strings = {
    "".intern(),
    "".intern() };
  
  
// --- String Deobfuscation -----------------------------------------------


}
