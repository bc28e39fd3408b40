/*
 * Event carrying the source of a line-ending conversion and the file its output was written to,
 * sent to each ConversionListener by LineEndingConverter.notifyConverted.
 */
package com.elrorio.file;

import java.io.File;
import java.util.EventObject;

public class FileConversionEvent extends EventObject {
   private File original;
   private File target;
   
   public FileConversionEvent(Object source, File original, File target) {
      super(source);
      this.original = original;
      this.target = target;
   }

   public File getOriginal() {
      return this.original;
   }

   public File getTarget() {
      return this.target;
   }
}
