package com.elrorio.inet;

/**
 * A simple message that transports a single status code.
 */
public class StatusCode extends BaseMessage {

   private final int code;

   public StatusCode(int code) {
      this.code = code;
   }

   /**
    * The status code for this message.
    * @return			The code.
    */
   public int getCode() {
      return code;
   }
}
