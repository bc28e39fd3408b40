/*
 * Splits one string of email addresses into EmailAddress objects, held in a Vector that the
 * constructor fills and getEmailAddresses exposes. The parser reads one character at a time and
 * tracks whether a quote or comment is open and whether an '@' has been seen. A comma or semicolon
 * ends an address only after an '@' and only outside an open quote or comment.
 */
package com.elrorio.inet.email;

import java.util.Enumeration;
import java.util.Vector;

public class EmailAddressList
{
   //~ Constructors ===========================================

   /**
    * Creates a new <code>EmailAddressList</code> instance.
    * @param addressList (String)
    */
   public EmailAddressList(String addressList)
   {
      // The Vector is created before the null check, so a null list still gives an empty
      // enumeration instead of failing.
      addresses = new Vector();

      if(null == addressList) return;

      parseAddresses(addressList);
   }

   //~ Methods ================================================

   /**
    * Returns an enumeration of the addresses in the list.
    *
    * @return List of EmailAddresses.
    *
    */
   public Enumeration getEmailAddresses()
   {
      // The enumeration walks the same Vector the parser filled; no copy is taken.
      return addresses.elements();
   }

   /**
    * Splits the list at commas or semicolons that follow an '@' and are
    * not inside an unclosed quote or comment.
    */
   private void parseAddresses(String addressList)
   {
      char[] chars = addressList.toCharArray();
      boolean commentOpened = false;
      boolean commentClosed = false;
      boolean quoteOpened = false;
      boolean quoteClosed = false;
      boolean atSeen = false;
      StringBuffer sb = new StringBuffer();

      for(int i = 0; i < chars.length; i++)
      {
         char c = chars[i];

         switch(c)
         {
            case quoteChar:
               // The first quote opens and any later quote only sets quoteClosed, so both flags
               // must be checked to tell whether a quote is still open.
               if(!quoteOpened)
               {
                  quoteOpened = true;
               }
               else
               {
                  quoteClosed = true;
               }
               sb.append(c);
               break;

            case commentStartChar:
               commentOpened = true;
               sb.append(c);
               break;

            case commentEndChar:
               commentClosed = true;
               sb.append(c);
               break;

            case atChar:
               atSeen = true;
               sb.append(c);
               break;

            case commaChar:
            case semicolonChar:
               if(atSeen && !(quoteOpened && !quoteClosed) && !(commentOpened && !commentClosed))
               {
                  addresses.addElement(new EmailAddress(sb.toString().trim()));
                  // All flags and the buffer are reset so the next address is judged only on its
                  // own characters.
                  commentOpened = commentClosed = quoteOpened = quoteClosed = false;
                  atSeen = false;
                  sb = new StringBuffer();
               }
               else
               {
                  sb.append(c);
               }

               break;

            default:
               sb.append(c);

               break;
         }
      }

      String part = sb.toString().trim();

      if(part.length() > 0)
      {
         addresses.addElement(new EmailAddress(part));
      }
   }

   //~ Constants ==========================================

   private static final char quoteChar = '"';
   private static final char commaChar = ',';
   private static final char semicolonChar = ';';
   private static final char atChar = '@';
   private static final char commentStartChar = '(';
   private static final char commentEndChar = ')';

   //~ Instance Vars ======================================

   private Vector addresses;
}
