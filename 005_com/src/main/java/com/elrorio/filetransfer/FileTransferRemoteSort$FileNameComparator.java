package com.elrorio.filetransfer;

import com.elrorio.util.KeepAnnotation;

@KeepAnnotation
public class FileTransferRemoteSort$FileNameComparator extends FileTransferRemoteSort$FileTransferRemoteComparator {
   public int compare(Object obj1, Object obj2) {
      FileTransferRemoteFile file = (FileTransferRemoteFile)obj1;
      FileTransferRemoteFile other = (FileTransferRemoteFile)obj2;
      String[] flags = FileTransferEvent.getBranchFlags();
      String filename = file.getFilename();
      String[] branchFlags = flags;
      String otherFilename = other.getFilename();
      String current = filename;
      int result;
      if (flags == null) {
         if (filename == null) {
            result = 0;
            return result;
         }

         current = otherFilename;
      }

      if (flags == null) {
         if (current == null) {
            result = 0;
         } else {
            current = filename;
            result = current.compareToIgnoreCase(otherFilename);
         }
      } else {
         result = filename.compareToIgnoreCase(otherFilename);
      }

      int signed = result;
      int ordered = this.isAscendent ? 1 : 0;
      if (branchFlags == null) {
         if (ordered == 0) {
            signed = -result;
         }

         ordered = signed;
      }

      return ordered;
   }
}
