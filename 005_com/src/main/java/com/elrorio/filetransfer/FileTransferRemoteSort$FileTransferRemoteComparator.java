package com.elrorio.filetransfer;

import com.elrorio.util.KeepAnnotation;

import java.util.Comparator;

@KeepAnnotation
public abstract class FileTransferRemoteSort$FileTransferRemoteComparator implements Comparator {
   protected boolean isAscendent = true;

   public void setAscendent(boolean isAscendent) {
      this.isAscendent = isAscendent;
   }

   public boolean getAscendent() {
      return this.isAscendent;
   }

   public abstract int compare(Object first, Object second);

   public boolean equals(Object obj) {
      String[] flags = FileTransferEvent.getBranchFlags();
      Object candidate = this;
      if (flags == null) {
         if (candidate == obj) {
            return true;
         }

         candidate = obj;
      }

      if (candidate != null) {
         Object target = this.getClass();
         if (flags == null) {
            if (target != obj.getClass()) {
               return false;
            }

            target = obj;
         }

         FileTransferRemoteSort$FileTransferRemoteComparator comparator = (FileTransferRemoteSort$FileTransferRemoteComparator)target;
         boolean same = this.isAscendent;
         if (flags == null) {
            same = same == comparator.isAscendent;
         }

         return same;
      } else {
         return false;
      }
   }

   public int hashCode() {
      String[] flags = FileTransferEvent.getBranchFlags();
      boolean ascendent = this.isAscendent;
      if (flags == null) {
         return ascendent ? 1 : 0;
      } else {
         return ascendent ? 1 : 0;
      }
   }
}
