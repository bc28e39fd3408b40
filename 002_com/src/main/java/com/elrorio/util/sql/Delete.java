/*
 * Builds parameterized SQL text for one table with an optional Criterion. createClause joins fixed
 * fragments with the table name and, when a criterion is present, with the criterion's text.
 * createStatement prepares that clause on the given connection and then lets the criterion bind
 * its parameters from index 1. toString returns the same clause without needing a connection.
 */
package com.elrorio.util.sql;

import com.elrorio.util.Assert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Delete {

    private final String table;
    private final Criterion criterion;

    /**
     * Fixed text pieces built once at class load. createClause starts with index 1, puts index 0
     * before the table and index 2 before the criterion.
     */
    private static final String[] fragments = { 
      Delete.decode(Delete.xorChars("")),
      Delete.decode(Delete.xorChars("")),
      Delete.decode(Delete.xorChars(""))
    };

    public Delete(String table, Criterion criterion) 
    {
      Assert.isValidString(table);
      this.table=table;
      // The criterion may be null; the clause then has no criterion part and no parameters are
      // bound.
      this.criterion=criterion;
    }

    public PreparedStatement createStatement(Connection connection) 
      throws Exception 
    {
      PreparedStatement retval = null;
      
      retval = connection.prepareStatement(createClause());
      // Binding must follow prepare, and JDBC parameter indexes are 1-based, hence the start
      // value.
      addCriterion(retval);

      return retval;
    }

    public String toString() 
    {
      return createClause();
    }

    private String createClause() 
    {
      StringBuffer buffer = new StringBuffer(fragments[1]);

      appendTable(buffer);
      appendCriterion(buffer);

      return buffer.toString();
    }

    private void addCriterion(PreparedStatement stmt) 
      throws SQLException 
    {
      if(criterion != null) 
       criterion.addTo(stmt, 1);
    }

    private void appendTable(StringBuffer buffer) 
    {
      buffer.append(fragments[0]).append(table);
    }

    private void appendCriterion(StringBuffer buffer) 
    {
      if(criterion != null) 
       buffer.append(fragments[2]).append(criterion);
    }

  // single-character input gets its only character masked
  private static char[] xorChars(String str) 
  {
    char[] chars = str.toCharArray();

    if (chars.length == 1) 
       chars[0] ^= 0x7d;

    return chars;
  } 

  // XORs every character with a five-key cycle and interns the result
  private static String decode(char[] chars) 
  {
    final int n = 125;

    int value = chars.length;
    char[] buffer = chars;

    for(int i=0;value>i;i++) 
    {
      switch(i%5) 
      {
        case 0:
          buffer[i] ^= 0x1c;			    
          break;
        case 1:
          buffer[i] ^= 0x75;			    
          break;
        case 2:
          buffer[i] ^= 0x2b;			    
          break;
        case 3:
          buffer[i] ^= 0x1f;			    
          break;
        default:
          buffer[i] ^= n;			    
          break;
      } // end switch(); 
    } // end for();

    return (new String(buffer)).intern();
  } 
}
