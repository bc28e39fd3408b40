/*
 * TerminalListener with empty handlers, meant to be extended by overriding only the events of
 * interest. update has the Observer signature: it checks that the notification carries a
 * TerminalEvent and passes this adapter to that event's accept method.
 */
package com.elrorio.inet.terminal;

import com.elrorio.inet.terminal.events.CellEvent;
import com.elrorio.inet.terminal.events.CommandEvent;
import com.elrorio.inet.terminal.events.ExceptionEvent;
import com.elrorio.inet.terminal.events.TerminalEvent;

import java.util.Observable;

public class TerminalAdapter
   implements TerminalListener {

   static {
      // Index 0 is the wrong-type message, index 1 the null-argument message.
      String[] arr = new String[2];
      arr[0] = decode("");
      arr[1] = decode("");
      strings = arr;
   }

   // Removes the XOR mask from an encoded string constant.
   private static String decode(String encoded) {
      char[] chArr = encoded.toCharArray();
      for (int i = 0; i < chArr.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 0x5C;
               break;
            case 1:
               key = 0x12;
               break;
            case 2:
               key = 0x34;
               break;
            case 3:
               key = 0x25;
               break;
            default:
               key = 0x10;
               break;
         }
         chArr[i] = (char) (chArr[i] ^ key);
      }
      return new String(chArr).intern();
   }

   public void onCellEvent(CellEvent event) {
   }

   public void onCommandEvent(CommandEvent event) {
   }

   public void onExceptionEvent(ExceptionEvent event) {
   }

   /**
    * A null Observable or argument throws NullPointerException with the same message, and a
    * non-TerminalEvent argument throws IllegalArgumentException; beyond its null check the
    * Observable is not used.
    */
   public void update(Observable o, Object arg) {
      Object target = o;
      if (!Terminal.disabled) {
         if (o == null) {
            throw new NullPointerException(strings[1]);
         }
         if (arg == null) {
            throw new NullPointerException(strings[1]);
         }
         if (!(arg instanceof TerminalEvent)) {
            throw new IllegalArgumentException(strings[0]);
         }
         target = arg;
      }
      ((TerminalEvent)target).accept(this);
   }

   /**
    * Declared without an initializer, so the static block's assignment is kept.
    */
   private static String[] strings;
}
