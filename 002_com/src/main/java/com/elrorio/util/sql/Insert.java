/*
 * Builds parameterized SQL text for one table from parallel arrays of Fields and values. The
 * constructor checks that the table name is valid and that both arrays are non-empty and equal in
 * length. createClause then joins fixed fragments with the table name, the field names and one
 * piece per value. createStatement prepares the clause and binds each value at position i+1, using
 * the SQL type from the matching Field.
 */
package com.elrorio.util.sql;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Insert 
{

  private final String table;
  /**
   * fields and values are parallel: values[i] is bound with the type of fields[i], so the two
   * orders must match.
   */
  private final Field[] fields;
  private final Object[] values;

  private static final String[] fragments = { 
      Insert.decode(Insert.xorChars("")),
      Insert.decode(Insert.xorChars("")),
      Insert.decode(Insert.xorChars("")),
      Insert.decode(Insert.xorChars("")),
      Insert.decode(Insert.xorChars("")),
      Insert.decode(Insert.xorChars("")),
      Insert.decode(Insert.xorChars(""))
    };

  public Insert(String table, Field[] fields, Object[] values) 
  {
    boolean flag = Field.toggled;

    Assert.isValidString(table);
    this.table=table;

    // The two emptiness checks share fragments[5] as their failure message.
    Assert.greater(fields.length, 0L, Insert.fragments[5]);
    this.fields = fields;

    Assert.greater(values.length, 0L, Insert.fragments[5]);
    this.values = values;

    // Equal length is required because addValues and appendFields index fields by the positions of
    // values.
    Assert.areEqual(this.fields.length, this.values.length, Insert.fragments[4]);

    if(Event.toggled) flag = Field.toggled = !flag;
  }

  public PreparedStatement createStatement(Connection connection) 
    throws Exception 
  {
    PreparedStatement retval = null;
    
    retval = connection.prepareStatement(createClause());
    addValues(retval);

    return retval;
  }

  public String toString() 
  {
    return createClause();
  }

  private String createClause() 
  {
    StringBuffer buffer = new StringBuffer(fragments[0]);

    appendTable(buffer);
    appendFields(buffer);
    appendValues(buffer);

    return buffer.toString();
  }

  private void addValues(PreparedStatement stmt) 
    throws SQLException 
  {
    boolean b = Field.toggled;

    for(int i=0;values.length>i;i++) 
    {
      // The Field's target SQL type goes to setObject; e.g. values {"a", 5} bind to parameters 1
      // and 2.
      stmt.setObject(i+1, values[i], fields[i].getType());

      if(b) 
        break;
    } // end for();
  }

  private void appendTable(StringBuffer buffer) 
  {
    buffer.append(fragments[1]).append(table);
  }

  private void appendFields(StringBuffer buffer) 
  { 
    boolean b = Field.toggled;

    buffer.append(fragments[6]);
    
    // The loop runs over values.length, not fields.length; the constructor's equality check keeps
    // the two the same.
    for(int i=0;values.length>i;i++) 
    {
      if(i>0) 
        buffer.append(fragments[3]);

      buffer.append(fields[i].getName());

      if(b) 
        break;
    } // end for();
    
    buffer.append("");
  }

  private void appendValues(StringBuffer buffer) 
  {
    boolean flag = Field.toggled;
    int i;

    buffer.append(fragments[2]);

    // One piece per value, separated by fragments[3]; three values give three pieces and two
    // separators.
    for(i=0;values.length>i;i++) 
    {
      if(i>0) 
        buffer.append(fragments[3]);

      buffer.append("");

      if(flag) 
        break;
    } // end for();
    
    buffer.append("");
  }

  // single-character input gets its only character masked
  private static char[] xorChars(String str) 
  {
    char[] chars = str.toCharArray();

    if (chars.length == 1) 
       chars[0] ^= 0x5e;

    return chars;
  } 

  // XORs every character with a five-key cycle and interns the result
  private static String decode(char[] chars) 
  {
    final int n = 94;

    int value = chars.length;
    char[] buffer = chars;

    for(int i=0;value>i;i++) 
    {
      switch(i%5) 
      {
        case 0:
          buffer[i] ^= 0x65;			    
          break;
        case 1:
          buffer[i] ^= 0x08;			    
          break;
        case 2:
          buffer[i] ^= 0x18;			    
          break;
        case 3:
          buffer[i] ^= 0x35;			    
          break;
        default:
          buffer[i] ^= n;			    
          break;
      } // end switch(); 
    } // end for();

    return (new String(buffer)).intern();
  } 
}
