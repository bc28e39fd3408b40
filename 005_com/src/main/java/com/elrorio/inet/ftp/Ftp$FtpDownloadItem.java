package com.elrorio.inet.ftp;

import com.elrorio.util.PathUtil;

import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

class Ftp$FtpDownloadItem extends Thread {
   private Ftp source = null;
   private Ftp client = null;
   private Vector files = null;
   private boolean overwrite = false;
   private String remoteDir = null;
   private File localDir = null;
   private boolean connected = true;
   private boolean cancelled = false;
   private boolean failed = false;
   private String errorMessage = null;
   final Ftp owner;
   private static final String[] strings;

   static {
      String[] decoded = new String[2];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      char chunkLength = '\u0004';
      int offset = -1;

      while (true) {
         offset++;
         char[] chars = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();

         for (int pos = 0; pos < chars.length; pos++) {
            int key;
            switch (pos % 7) {
               case 0:
                  key = 29;
                  break;
               case 1:
                  key = 26;
                  break;
               case 2:
                  key = 95;
                  break;
               case 3:
                  key = 71;
                  break;
               case 4:
                  key = 50;
                  break;
               case 5:
                  key = 85;
                  break;
               default:
                  key = 9;
                  break;
            }

            chars[pos] = (char) (chars[pos] ^ (91 ^ key));
         }

         decoded[count++] = new String(chars).intern();
         if ((offset += chunkLength) >= packedLength) {
            break;
         }

         chunkLength = packed.charAt(offset);
      }

      strings = decoded;
   }

   private Ftp$FtpDownloadItem(Ftp owner, Ftp source, Vector files, boolean overwrite, String remoteDir, File localDir) {
      super();
      this.owner = owner;
      this.source = source;
      this.files = files;
      this.overwrite = overwrite;
      this.remoteDir = remoteDir;
      this.localDir = localDir;
      this.client = new Ftp(source.getHostname(), source.getUsername(), source.getPassword());
      this.client.setTimezone(source.getTimeZone());
      this.client.setPreserveDownloadTimestamp(source.getPreserveDownloadTimestamp());
      this.client.setPreserveUploadTimestamp(source.getPreserveUploadTimestamp());
      this.client.setPassive(source.getPassive());
      this.client.setPort(source.getPort());
      this.client.setConnectBeforeCommand(source.getConnectBeforeCommand());
      this.client.setBlockTransferSize(source.getBlockTransferSize());
      this.client.setCompression(source.getCompression());
      this.client.setDataPortRange(source.getDataPortStart(), source.getDataPortEnd());
      this.client.setErrorOnSizeCommand(source.getErrorOnSizeCommand());
      this.client.setFtpFileParser(source.getFtpFileParser());
      this.client.setLocalDir(source.getLocalDir());
      this.client.setLinger(source.getLinger());
      this.client.setDebug(source.getDebug());
      this.client.setDebugStream(source.getDebugStream());

      try {
         this.client.setNATAddress(source.getNATAddress());
      } catch (Exception ignored) {
      }

      this.client.setPortAddress(source.getPortAddress());
      this.client.setProxyAuthentication(Ftp.getImplementation(source).getProxyUsername(), Ftp.getImplementation(source).getProxyPassword());
      this.client.setProxyHost(Ftp.getImplementation(source).getProxyHostname(), Ftp.getImplementation(source).getProxyPort());
      this.client.setProxyType(Ftp.getImplementation(source).getProxyType());
      this.client.setTimeout(source.getTimeout());
      this.client.setUseEPRT(source.getUseEPRT());
      this.client.setUseEPSV(source.getUseEPSV());
      Ftp.getImplementation(this.client).setListeners(Ftp.getImplementation(source).getListeners());
   }

   Ftp$FtpDownloadItem(Ftp owner, Ftp source, Vector files, boolean overwrite, String remoteDir, File localDir, Ftp$1 accessTag) {
      this(owner, source, files, overwrite, remoteDir, localDir);
   }

   public boolean getConnected() {
      return this.connected;
   }

   public void interruptTransfer() {
      try {
         this.client.interrupt();
      } catch (Exception ignored) {
      }
   }

   public void cancelTransfer() {
      try {
         this.cancelled = true;
         this.client.interrupt();
      } catch (Exception ignored) {
      } finally {
         this.connected = false;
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
      String token = FtpEvent.getToken();
      boolean disconnectOnExit = true;

      try {
         this.client.connect();
         this.connected = true;
         int mode = this.client.getMode();
         // with a token only binary mode is applied and no file is transferred
         if (token != null) {
            if (mode == 1) {
               this.client.setBinary();
            }
         } else if (mode == 1) {
            this.client.setAscii();
         } else if (this.client.getMode() == 2) {
            this.client.setBinary();
         } else if (this.client.getMode() == 0) {
            this.client.setAuto(true);
         }

         Enumeration enumeration = this.files.elements();

         while (enumeration.hasMoreElements()) {
            if (token != null) {
               // leaves without disconnecting
               disconnectOnExit = false;
               break;
            }

            if (this.cancelled) {
               break;
            }

            this.client.reset();
            this.client.setDir(this.remoteDir);
            this.client.setLocalDir(this.localDir);
            String path = (String) enumeration.nextElement();
            File file = new File(path);
            String subDir = PathUtil.getRelativePath(new File(this.remoteDir), file);
            if (subDir != null && !subDir.equals("")) {
               this.client.setDir(subDir);
               this.client.setLocalDir(this.client.makeLocalDir(subDir));
            }

            try {
               this.client.download(file.getName());
               File localFile = new File(this.client.getLocalDir() + "" + file.getName());
               // verify non-empty downloads when overwriting and the server supports it
               if (localFile.length() > 0L && this.overwrite && this.source.isFeatureSupported(strings[0])) {
                  String dir = this.client.getDir();
                  if (!dir.endsWith("") && !dir.endsWith("")) {
                     dir = dir + "";
                  }

                  if (!this.client.checksum(localFile, dir + file.getName())) {
                     throw new FtpException(strings[1]);
                  }
               }
            } catch (FtpException e) {
               if (this.client.interrupted()) {
                  continue;
               }

               this.failed = true;
               this.errorMessage = e.getMessage();
               Iterator iterator = Ftp.getImplementation(this.owner).getListeners().iterator();

               while (iterator.hasNext()) {
                  FtpListener listener = (FtpListener) iterator.next();
                  if (listener instanceof FtpErrorListener) {
                     ((FtpErrorListener) listener).error(new FtpErrorEvent(this, file.getName(), this.remoteDir + "" + subDir, this.localDir + File.separator + subDir + File.separator + file.getName(), 1));
                  }
               }

               e.printStackTrace();
            }
         }
      } catch (Exception ignored) {
      } finally {
         if (disconnectOnExit) {
            this.client.disconnect();
         }

         this.connected = false;
      }

   }
}
