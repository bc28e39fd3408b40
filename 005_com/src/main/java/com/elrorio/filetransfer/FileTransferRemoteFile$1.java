package com.elrorio.filetransfer;

final class FileTransferRemoteFile$1 implements FileTransferRemoteFile$Filter {
   public boolean accept(FileTransferRemoteFile file) {
      String[] flags = FileTransferEvent.getBranchFlags();
      boolean result = file.isDirectory();
      if (flags == null) {
         result = !result;
      }

      return result;
   }
}
