/*
 * Event carrying two strings, first and second, beside its source object; both are stored as
 * given, null included.
 */
package com.elrorio.file;

import java.util.EventObject;

public class NamePairEvent extends EventObject {
   private String first;
   private String second;

   public NamePairEvent(Object source, String first, String second) {
      super(source);
      this.first = first;
      this.second = second;
   }

   public String getFirst() {
      return this.first;
   }

   public String getSecond() {
      return this.second;
   }
}
