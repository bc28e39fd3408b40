package com.elrorio.inet.ftp;

import com.elrorio.util.FileUtils;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

class Ftp$FtpDownloadItem extends Thread {

  private Ftp        sourceFtp      = null;
  private Ftp        transferFtp    = null;
  private Vector     files          = null;
  private boolean    verifyChecksum = false;
  private String     remoteDir      = null;
  private File       localDir       = null;
  private boolean    connected      = true;
  private boolean    cancelled      = false;

  public Ftp$FtpDownloadItem( Ftp this$0, Ftp sourceFtp, Vector files,
                              boolean verifyChecksum, String remoteDir,
                              File localDir ) 
  {
    super();
    this.this$0 = this$0;

    this.sourceFtp = sourceFtp;
    this.files = files;
    this.verifyChecksum = verifyChecksum;
    this.remoteDir = remoteDir;
    this.localDir = localDir;

    transferFtp = new Ftp(sourceFtp.getHostname(), 
      sourceFtp.getUsername(), sourceFtp.getPassword());
    transferFtp.setTimezone(sourceFtp.getTimeZone());
    transferFtp.setPreserveDownloadTimestamp(sourceFtp.getPreserveDownloadTimestamp());
    transferFtp.setPreserveUploadTimestamp(sourceFtp.getPreserveUploadTimestamp());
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
    transferFtp.setDebug(sourceFtp.getDebug());
    transferFtp.setDebugStream(sourceFtp.getDebugStream());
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
    } catch ( Exception ex ) {} finally {
      connected = false;
    }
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

      String localFileName;
      File localFile;
      String transferDir;
      for ( Enumeration enu = files.elements(); enu.hasMoreElements(); ) {
        if ( cancelled ) break;

        transferFtp.reset();
        transferFtp.setDir(remoteDir);
        transferFtp.setLocalDir(localDir);

        localFileName = (String) enu.nextElement();
        localFile = new File(localFileName);
        transferDir = FileUtils.relativePath(new File(remoteDir), localFile);
        if ( transferDir != null && !transferDir.equals("") ) {
          transferFtp.setDir(transferDir);
          transferFtp.setLocalDir(transferFtp.makeLocalDir(transferDir));
        }
        try {
          transferFtp.download(localFile.getName());
        } catch ( FtpException ex ) {
          if ( transferFtp.interrupted() ) {
            continue;
          }
          throw ex;
        }

        localFile = new File(transferFtp.getLocalDir() + "" + localFile.getName());
        if ( localFile.length() > 0 ) {
          if ( verifyChecksum ) {
            if  ( sourceFtp.isFeatureSupported(strings[0]) ) {
              transferDir = transferFtp.getDir();
              if ( !transferDir.endsWith("") ) {
                if ( !transferDir.endsWith("") ) {
                  transferDir += "";
                }
              }
              b = transferFtp.checksum(localFile, transferDir + localFile.getName());
              if ( !b ) {
                throw new FtpException(strings[1]);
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
