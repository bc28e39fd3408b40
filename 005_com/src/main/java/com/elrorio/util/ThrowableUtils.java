/*
 * Static helpers that turn any Throwable into text or into an IOException; its private constructor
 * prevents instances.
 */
package com.elrorio.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class ThrowableUtils {

   public static String stackTraceToString(Throwable e) {
      StringWriter writer = new StringWriter();
      e.printStackTrace(new PrintWriter(writer));
      return writer.toString();
   }

   public static IOException toIOException(Throwable t) {
      // An IOException is returned as is; anything else is wrapped, keeping the original as its
      // cause.
      return (t instanceof IOException) ? (IOException) t : new IOException(toMessage(t), t);
   }

   public static String toMessage(Throwable t) {
      // A null message falls back to toString, which gives at least the class name.
      return (t.getMessage() != null) ? t.getMessage() : t.toString();
   }

   private ThrowableUtils() {
      super();
   }
}
