/*
 * Renders the ordering part of a query. It joins the names of the given Fields with fragments[2]
 * and then adds fragments[3] when ascending, or fragments[1] otherwise. Select appends this text
 * as literal SQL, so an Order binds no parameters.
 */
package com.elrorio.util.sql;

import com.elrorio.util.Assert;

public class Order 
{

  private final Field[] fields;
  private final boolean ascending;

  private final static String[] fragments = { 
    Order.decode(Order.xorChars("")),
    Order.decode(Order.xorChars("")),
    Order.decode(Order.xorChars("")),
    Order.decode(Order.xorChars(""))
  };


  public Order(Field[] fields,boolean ascending) 
  {
    // At least one field is required, with fragments[0] as the failure message; the array is kept
    // by reference.
    Assert.greater(fields.length, 0L, Order.fragments[0]);
    this.fields = fields;

    this.ascending = ascending;
  }

  public String toString() 
  {
    boolean flag = Field.toggled;
    StringBuffer buffer = new StringBuffer();

    for(int i=0;fields.length>i;i++) 
    {
      if(i>0) 
        buffer.append(fragments[2]);

      buffer.append(fields[i].getName());

      if(flag) 
        break;
    } // end for();

    // The direction is written once, after the last field; fields a and b render as a, separator,
    // b, then the direction fragment.
    buffer.append(ascending ? fragments[3] : fragments[1]);

    return buffer.toString();
  }

  // single-character input gets its only character masked
  private static char[] xorChars(String str) 
  {
    char[] chars = str.toCharArray();

    if (chars.length == 1) 
       chars[0] ^= 0x38;

    return chars;
  } 

  // XORs every character with a five-key cycle and interns the result
  private static String decode(char[] chars) 
  {
    final int n = 56;

    int value = chars.length;
    char[] buffer = chars;

    for(int i=0;value>i;i++) 
    {
      switch(i%5) 
      {
        case 0:
          buffer[i] ^= 0x1d;			    
          break;
        case 1:
          buffer[i] ^= 0x61;			    
          break;
        case 2:
          buffer[i] ^= 0x4d;			    
          break;
        case 3:
          buffer[i] ^= 0x6e;			    
          break;
        default:
          buffer[i] ^= n;			    
          break;
      } // end switch(); 
    } // end for();

    return (new String(buffer)).intern();
  } 
}
