package com.elrorio.inet.ftp;

import com.elrorio.util.PathUtil;

import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

class Ftp$FtpUploadItem extends Thread {
   private Ftp source = null;
   private Ftp connection = null;
   private String uploadOption = null;
   private Vector files = null;
   private String remoteDir = null;
   private boolean connected = true;
   private File currentFile = null;
   private File localBaseDir = null;
   private boolean verifyChecksum = false;
   private boolean cancelled = false;
   private boolean failed = false;
   private String errorMessage = null;
   // Ftp instance whose listeners are told about failed uploads
   final Ftp owner;
   private static final String[] STRINGS;

   private Ftp$FtpUploadItem(Ftp owner, Ftp source, String uploadOption, Vector files, String remoteDir, File localBaseDir, boolean verifyChecksum) {
      super();
      this.owner = owner;
      this.source = source;
      this.uploadOption = uploadOption;
      this.files = files;
      this.remoteDir = remoteDir;
      this.localBaseDir = localBaseDir;
      this.verifyChecksum = verifyChecksum;
      this.connection = new Ftp(this.source.getHostname(), this.source.getUsername(), this.source.getPassword());
      this.connection.setTimezone(this.source.getTimeZone());
      this.connection.setPreserveUploadTimestamp(this.source.getPreserveUploadTimestamp());
      this.connection.setPreserveDownloadTimestamp(this.source.getPreserveDownloadTimestamp());
      this.connection.setPassive(this.source.getPassive());
      this.connection.setPort(this.source.getPort());
      this.connection.setConnectBeforeCommand(this.source.getConnectBeforeCommand());
      this.connection.setBlockTransferSize(this.source.getBlockTransferSize());
      this.connection.setCompression(this.source.getCompression());
      this.connection.setDataPortRange(this.source.getDataPortStart(), this.source.getDataPortEnd());
      this.connection.setErrorOnSizeCommand(this.source.getErrorOnSizeCommand());
      this.connection.setFtpFileParser(this.source.getFtpFileParser());
      this.connection.setLocalDir(this.source.getLocalDir());
      this.connection.setLinger(this.source.getLinger());

      try {
         this.connection.setNATAddress(this.source.getNATAddress());
      } catch (Exception ignored) {
         // the copy is made without a NAT address
      }

      this.connection.setPortAddress(this.source.getPortAddress());
      this.connection.setProxyAuthentication(Ftp.getImpl(this.source).getProxyUsername(), Ftp.getImpl(this.source).getProxyPassword());
      this.connection.setProxyHost(Ftp.getImpl(this.source).getProxyHostname(), Ftp.getImpl(this.source).getProxyPort());
      this.connection.setProxyType(Ftp.getImpl(this.source).getProxyType());
      this.connection.setTimeout(this.source.getTimeout());
      this.connection.setUseEPRT(this.source.getUseEPRT());
      this.connection.setUseEPSV(this.source.getUseEPSV());
      Ftp.getImpl(this.connection).setListeners(Ftp.getImpl(this.source).getListeners());
   }

   Ftp$FtpUploadItem(Ftp owner, Ftp source, String uploadOption, Vector files, String remoteDir, File localBaseDir, boolean verifyChecksum, Ftp$1 marker) {
      this(owner, source, uploadOption, files, remoteDir, localBaseDir, verifyChecksum);
   }

   public boolean getConnected() {
      return this.connected;
   }

   public void interruptTransfer() {
      try {
         this.connection.interrupt();
      } catch (Exception ignored) {
         // nothing to interrupt
      }
   }

   public void cancelTransfer() {
      try {
         this.cancelled = true;
         this.connection.interrupt();
      } catch (Exception ignored) {
         // nothing to interrupt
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
         this.connection.connect();
         this.connected = true;
         int mode = this.connection.getMode();
         if(mode == 1) {
            this.connection.setAscii();
         } else if(mode == 2) {
            this.connection.setBinary();
         } else if(mode == 0) {
            this.connection.setAuto(true);
         }

         Enumeration elements = this.files.elements();

         while(elements.hasMoreElements()) {
            if(this.cancelled) {
               break;
            }

            this.connection.reset();
            this.connection.setDir(this.remoteDir);
            String path = (String)elements.nextElement();
            this.currentFile = new File(path);
            String relativeDir = PathUtil.getRelativePath(this.localBaseDir, this.currentFile);
            if(relativeDir != null && !relativeDir.equals("")) {
               Ftp.prepareRemoteDir(this.connection, relativeDir);
            }

            if(!this.currentFile.isFile()) {
               continue;
            }

            try {
               this.connection.upload(this.uploadOption, this.currentFile);
               if(this.currentFile.length() > 0L && this.verifyChecksum && this.source.isFeatureSupported(STRINGS[1])) {
                  String dir = this.connection.getDir();
                  if(!dir.endsWith("") && !dir.endsWith("")) {
                     dir = dir + "";
                  }

                  if(!this.connection.checksum(this.currentFile, dir + this.currentFile.getName())) {
                     throw new FtpException(STRINGS[0]);
                  }
               }
            } catch (FtpException ex) {
               // an interrupted transfer moves on to the next file without reporting
               if(this.connection.interrupted()) {
                  continue;
               }

               this.failed = true;
               this.errorMessage = ex.getMessage();
               Iterator iterator = Ftp.getImpl(this.owner).getListeners().iterator();

               while(iterator.hasNext()) {
                  FtpListener listener = (FtpListener)iterator.next();
                  if(listener instanceof FtpErrorListener) {
                     ((FtpErrorListener)listener).error(new FtpErrorEvent(this, this.currentFile.getName(), this.connection.getDir(), this.currentFile.getPath(), 0));
                  }
               }

               ex.printStackTrace();
            }
         }
      } catch (Exception ignored) {
         // any other failure ends the whole transfer
      } finally {
         this.connection.disconnect();
         this.connected = false;
      }
   }

   static {
      String[] decoded = new String[2];
      int index = 0;
      String data = "";
      int length = data.length();
      char partLength = '\u0017';
      int offset = -1;

      while(true) {
         ++offset;
         char[] chars = data.substring(offset, Math.min(offset + partLength, data.length())).toCharArray();

         for(int pos = 0; pos < chars.length; ++pos) {
            int key;
            switch(pos % 7) {
            case 0:
               key = 89;
               break;
            case 1:
               key = 45;
               break;
            case 2:
               key = 99;
               break;
            case 3:
               key = 6;
               break;
            case 4:
               key = 55;
               break;
            case 5:
               key = 123;
               break;
            default:
               key = 121;
            }

            chars[pos] = (char)(chars[pos] ^ (83 ^ key));
         }

         decoded[index++] = (new String(chars)).intern();
         if((offset += partLength) < length) {
            partLength = data.charAt(offset);
         } else {
            break;
         }
      }

      STRINGS = decoded;
   }
}
