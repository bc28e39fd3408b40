/*
 * Event carrying one string value beside its source; the field is package-visible.
 */
package com.elrorio.file;

import java.util.EventObject;

public class StringEvent extends EventObject {
   String value = null;

   public StringEvent(Object source, String value) {
      super(source);
      this.value = value;
   }

   public String getValue() {
      return this.value;
   }
}
