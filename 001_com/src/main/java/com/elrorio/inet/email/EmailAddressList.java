/*
 * Splits one string of email addresses into EmailAddress objects, in input order. The constructor
 * runs a single scan over the characters, which copies them into a buffer. A ',' or ';' ends the
 * current address only when an '@' has been seen and no quote or parenthesis is still open. Any
 * text left after the last separator becomes the final address.
 */
package com.elrorio.inet.email;

import java.util.Enumeration;
import java.util.Vector;

public class EmailAddressList
{

    private static final char QUOTE_CHAR = 34;

    private static final char COMMA_CHAR = 44;

    private static final char SEMICOLON_CHAR = 59;

    private static final char AT_CHAR = 64;

    private static final char OPEN_PAREN_CHAR = 40;

    private static final char CLOSE_PAREN_CHAR = 41;

    /**
     * Filled only by parseAddresses during construction, so the list is complete once the
     * constructor returns.
     */
    private Vector addresses;

    public EmailAddressList(String s)
    {
        addresses = new Vector();
        // A null input gives an empty list instead of an exception.
        if(s == null)
        {
            return;
        } else
        {
            parseAddresses(s);
            return;
        }
    }

    public Enumeration getEmailAddresses()
    {
        return addresses.elements();
    }

    private void parseAddresses(String s)
    {
        char chars[] = s.toCharArray();
        boolean atSeen = false;
        boolean closeParenSeen = false;
        boolean openParenSeen = false;
        boolean quoteOpened = false;
        boolean quoteClosed = false;
        StringBuffer buffer = new StringBuffer();
        int i = 0;
        do
        {
            if(i >= chars.length)
            {
                break;
            }
            char c = chars[i];
            switch(c)
            {
            case 34: // '"'
                // The first quote opens and every later one sets quoteClosed, so after one pair
                // any further quote still counts as closed.
                if(quoteOpened)
                {
                    quoteClosed = true;
                } else
                {
                    quoteOpened = true;
                }
                buffer.append(c);
                break;

            case 40: // '('
                openParenSeen = true;
                buffer.append(c);
                break;

            case 64: // '@'
                atSeen = true;
                buffer.append(c);
                break;

            case 41: // ')'
                closeParenSeen = true;
                buffer.append(c);
                break;

            case 44: // ','
            case 59: // ';'
                // A separator ends an address only after an '@' and when no quote or comment is left open
                if(!atSeen)
                {
                    buffer.append(c);
                    break;
                }
                if(!quoteOpened && !openParenSeen)
                {
                    addresses.addElement(new EmailAddress(buffer.toString().trim()));
                    quoteClosed = quoteOpened = openParenSeen = closeParenSeen = atSeen = false;
                    buffer = new StringBuffer();
                } else
                if(quoteOpened && !quoteClosed || openParenSeen && !closeParenSeen)
                {
                    buffer.append(c);
                } else
                {
                    addresses.addElement(new EmailAddress(buffer.toString().trim()));
                    quoteClosed = quoteOpened = openParenSeen = closeParenSeen = atSeen = false;
                    buffer = new StringBuffer();
                }
                break;

            default:
                buffer.append(c);
                break;
            }
            i++;
        } while(true);
        // Trimmed leftovers made only of whitespace are dropped, so a trailing separator does not
        // add an empty address.
        String s1 = buffer.toString().trim();
        if(s1.length() > 0)
        {
            addresses.addElement(new EmailAddress(s1));
        }
    }
}
