/*
 * Runs one configured SQL statement against a database reached through JDBC, as a workflow action.
 * The four setters hold the connection URL, user name, password and statement text, and each
 * checks its value with Assert.isValidString. execute() then opens a connection with them, runs
 * the statement in a single manual transaction and writes a row-count message into resultMessage.
 * The property descriptors and the description are static and are returned unchanged on every
 * call; unmask and decode build those strings once, when the class loads.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;
import com.elrorio.util.reflection.types.PasswordField;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class SqlQueryAction extends AbstractAction {
   
    private static final String DESCRIPTION = decode(unmask(""));
    private static final String[] STRINGS = new String[] {
        decode(unmask("")),
        decode(unmask("")),
        decode(unmask("")),
    };
    /**
     * Four editable properties, all flagged true, come before the shared LOG_ACTION_DESCRIPTOR;
     * the third uses a password field type and the fourth a memo field.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
        new PropertyDescriptor(decode(unmask("")), true),
        new PropertyDescriptor(decode(unmask("")), true),
        new PropertyDescriptor(decode(unmask("")), true, new PasswordField()),
        new PropertyDescriptor(decode(unmask("")), true, new MemoField()),
        LOG_ACTION_DESCRIPTOR,
    };
   
    private String jdbcUrl;
    private String userName;
    private String password;
    private String query;
   
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }
   
    public String getDescription() {
        return DESCRIPTION;
    }

    public String getJdbcUrl() {
        return jdbcUrl;
    }

    public void setJdbcUrl(String jdbcUrl) {
        Assert.isValidString(jdbcUrl);
        this.jdbcUrl = jdbcUrl;
    }

    public String getUsername() {
        return userName;
    }

    public void setUsername(String userName) {
        Assert.isValidString(userName);
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        Assert.isValidString(password);
        this.password = password;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        Assert.isValidString(query);
        this.query = query;
    }   
   
    protected void execute() throws Exception {
        Connection conn = DriverManager.getConnection(jdbcUrl, userName, password);
        // Auto-commit is off, so the statement's effects become visible only at the explicit
        // commit below and can still be rolled back if it fails.
        conn.setAutoCommit(false);
        try {
            Statement sta = conn.createStatement();
            // executeUpdate returns the affected row count; a statement that produces a result set
            // makes the JDBC driver throw an SQLException, which reaches the rollback below.
            int rows = sta.executeUpdate(query);
            conn.commit();
            // The message uses STRINGS[1] when more than one row changed and STRINGS[0] otherwise,
            // so 3 rows take the second entry while 1 or 0 rows take the first; STRINGS[2] always
            // ends it.
            resultMessage = new StringBuffer()
                .append(rows)
                .append(rows > 1 ? STRINGS[1] : STRINGS[0])
                .append(STRINGS[2])
                .toString();
        }
        catch (SQLException e) {
            // Only SQLException triggers the rollback. It is rethrown so the caller still sees the
            // failure, and any other exception goes straight to the finally block.
            conn.rollback();
            throw e;
        }
        finally {
            // Closing in finally releases the connection on success and on every failure path; an
            // exception thrown by close itself replaces any earlier one.
            conn.close();
        }
    }

    // Reverses the masking applied to the class's string constants.
    private static char[] unmask(String text) {
        char[] chars = text.toCharArray();
        // Only a one-character input is changed here, by XOR with 0x73. Empty and longer inputs
        // pass to decode untouched.
        if (chars.length == 1) {
            chars[0] ^= 0x73;
        }
        return chars;
    }

    /**
     * Applies a repeating five-key XOR to the array in place, with index i using the key for i %
     * 5: indexes 0 and 5 both use 30, and index 7 uses 103. Because XOR is its own inverse,
     * applying the same keys twice restores the input. The result is interned, so equal decoded
     * constants share one String instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 115;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
   
}
