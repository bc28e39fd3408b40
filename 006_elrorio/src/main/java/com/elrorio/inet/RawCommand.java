package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * A message carrying raw bytes; the first byte is the code of the command.
 */

public final class RawCommand extends Command {

   private final byte[] data;

   private static final String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
   
   public RawCommand(Session session, byte[] data) {
      super(session);
      this.data = data;
   }

   /**
    * The command code for this command.
    */
   public int getCode() {
      return data[0] & 0xff;
   }

   /**
    * The data encapsulated in this command.
    */
   public byte[] getData() {
      return data;
   }

   public String getName() {
      return Integer.toString(getCode());
   }

   public String getParametersString() {
      StringBuffer buf = new StringBuffer();
      buf.append(strings[0]).append(id).append(strings[1]);
      if (data.length > 1)
         buf.append(HexFormat.formatData(data, 1, limitLength(data.length - 1)));
      return buf.toString();
   }

   protected void accept(EventHandler handler) {
      ((Handler)handler).handleSessionEvent(this);
   }

   /** Receives messages of a type no codec knows (answered with SSH_MSG_UNIMPLEMENTED). */
   public interface Handler extends EventHandler {
      void handleSessionEvent(RawCommand command);
   }

   static private char[] toXorChars(String in) {
      char[] out = in.toCharArray();
      if (out.length == 1)
         out[0] ^= 123;
      return out;
   }

   static private String xorDecode(char[] in) {
      String out = "";
      for (int offset = 0; offset < in.length; offset++) {
         in[offset] ^= offset % 5 == 0 ? 127 : (offset % 5 == 1) ? 14 : (offset % 5 == 2) ? 99 : (offset % 5 == 3) ? 32 : 123;
      }

      out = new String(in).intern();
      return out;
   }

}
