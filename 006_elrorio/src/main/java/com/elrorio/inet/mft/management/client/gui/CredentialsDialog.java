/*
 * Shows a standard dialog whose content is a UsernamePasswordPanel, and reads the two values
 * entered in that panel back to callers. The title is a resource looked up through the event
 * context, and its key is built when the class loads by the local toChars and decode helpers.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.StringResource;

public class CredentialsDialog extends StandardDialog {

     /**
      * Built once when the class loads; decode changes the array that toChars returns, so the two
      * helpers must run in this order.
      */
     private static final String dialogTitle = decode(toChars(""));

     public CredentialsDialog(EventContext context) {
          super(null, new StringResource(context, dialogTitle).toString(), new UsernamePasswordPanel(context),
                  context);
     }

     /**
      * The cast holds because the constructor passes a UsernamePasswordPanel as the dialog
      * content; this returns that panel's username.
      */
     public String getPrimaryPath() {
          UsernamePasswordPanel controller = (UsernamePasswordPanel) content;
          return controller.getUsername();
     }

     /**
      * Returns the password from the same panel, under the same cast precondition.
      */
     public String getSecondaryPath() {
          UsernamePasswordPanel controller = (UsernamePasswordPanel) content;
          return controller.getPassword();
     }

     /**
      * Converts a masked constant to characters, unmasking a single-character value.
      */
     private static char[] toChars(String value) {
          char[] chars = value.toCharArray();
          if (chars.length == 1) {
               // Only a value of exactly one character gets this extra XOR; empty and longer
               // values come back as a plain char array.
               chars[0] ^= 0xd;
          }
          return chars;
     }

     /**
      * Reverses the rotating XOR mask applied to string constants.
      */
     private static String decode(char[] chars) {
          for (int index = 0; index < chars.length; index++) {
               int key;
               switch (index % 5) {
                    case 0:
                         key = 26;
                         break;
                    case 1:
                         key = 89;
                         break;
                    case 2:
                         key = 72;
                         break;
                    case 3:
                         key = 46;
                         break;
                    default:
                         key = 13;
                         break;
               }
               // The key is chosen by the position modulo 5, so the five keys repeat every five
               // characters; the array is changed in place, and interning makes equal results
               // share one String instance.
               chars[index] = (char) (chars[index] ^ key);
          }
          return new String(chars).intern();
     }

}
