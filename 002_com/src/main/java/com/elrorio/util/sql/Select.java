/*
 * Builds parameterized SQL query text for one table with a field list, an optional Criterion and
 * an optional Order. createClause appends, in order: fragments[3], the field names, fragments[1]
 * with the table, fragments[0] with the criterion and fragments[4] with the order. createStatement
 * prepares the clause and lets the criterion bind parameters from index 1. Only the criterion
 * binds values, since field names and order are written as literal text.
 */
package com.elrorio.util.sql;

import com.elrorio.util.Assert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Select 
{

  private final String table;
  private final Field[] fields;
  private final Criterion criterion;
  private final Order order;

  private static final String[] fragments = { 
      Select.decode(Select.xorChars("")),
      Select.decode(Select.xorChars("")),
      Select.decode(Select.xorChars("")),
      Select.decode(Select.xorChars("")),
      Select.decode(Select.xorChars(""))
    };

  public Select(String table, Field[] fields, Criterion criterion, Order order) 
  {
    Assert.isValidString(table);
    this.table=table;

    Assert.notNull(fields);
    // An empty array is allowed; appendFields handles it separately.
    this.fields=fields;

    // Either may be null, and the matching part of the clause is then left out.
    this.criterion=criterion;
    this.order=order;
  }

  public PreparedStatement createStatement(Connection connection) throws Exception 
  {
    PreparedStatement retval = null;

    retval = connection.prepareStatement(createClause());
    addCriterion(retval);

    return retval;
  }

  public String toString() {
    return createClause();
  }

  private String createClause() 
  {
    StringBuffer buffer = new StringBuffer(fragments[3]);

    // These appends fix the clause layout; moving appendOrderBy before appendCriterion would put
    // the order text ahead of the criterion.
    appendFields(buffer);
    appendTable(buffer);
    appendCriterion(buffer);
    appendOrderBy(buffer);

    return buffer.toString();
  }

  private void addCriterion(PreparedStatement stmt) 
    throws SQLException 
  {
    // Order contributes no parameters, so the criterion's placeholders start at 1.
    if(criterion != null) 
      criterion.addTo(stmt, 1);
  }

  private void appendFields(StringBuffer buffer) 
  {
    boolean flag = Field.toggled;

    if(fields.length==0) 
    {
      buffer.append("");
      return;
    } // end if();

    // Names are separated by fragments[2]; fields a, b and c give three names and two separators.
    for(int i=0;fields.length>i;i++) 
    {

      if(i>0) 
        buffer.append(fragments[2]);

      buffer.append(fields[i].getName());

      if(flag) 
        break;
    } // end for();
  }

  private void appendTable(StringBuffer buffer) 
  {
    buffer.append(fragments[1]).append(table);
  }

  private void appendCriterion(StringBuffer buffer) 
  {
    
    // The text comes from Criterion.toString, whose placeholders must line up with what addTo
    // binds.
    if(criterion != null)
      buffer.append(fragments[0]).append(criterion);
    
  } 

  private void appendOrderBy(StringBuffer buffer) 
  {
    if(order != null) 
     buffer.append(fragments[4]).append(order);
  }

  // single-character input gets its only character masked
  private static char[] xorChars(String str) 
  {
    char[] chars = str.toCharArray();

    if (chars.length == 1) 
       chars[0] ^= 0x3b;

    return chars;
  } 

  // XORs every character with a five-key cycle and interns the result
  private static String decode(char[] chars) 
  {
    final int n = 59;

    int value = chars.length;
    char[] buffer = chars;

    for(int i=0;value>i;i++) 
    {
      switch(i%5) 
      {
        case 0:
          buffer[i] ^= 0x3f;			    
          break;
        case 1:
          buffer[i] ^= 0x5d;			    
          break;
        case 2:
          buffer[i] ^= 0x5c;			    
          break;
        case 3:
          buffer[i] ^= 0x29;			    
          break;
        default:
          buffer[i] ^= n;			    
          break;
      } // end switch(); 
    } // end for();

    return (new String(buffer)).intern();
  } 
}
