/*
 * Runs one configured SQL statement through JDBC as a single transaction and reports how many rows
 * it affected. The setters supply the URL, credentials and statement. execute then opens a
 * DriverManager connection with auto-commit off, runs executeUpdate and commits, rolling back on a
 * SQLException, and closes the connection in every case.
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

    private static final String DESCRIPTION = decodeString(toKeyedChars(""));

    private static final String[] lookupStrings = new String[] {
            decodeString(toKeyedChars("")), decodeString(toKeyedChars("")),
            decodeString(toKeyedChars(""))};

    private String jdbcUrl;
    private String userName;
    private String password;
    private String query;

    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decodeString(toKeyedChars("")), true),
            new PropertyDescriptor(decodeString(toKeyedChars("")), true),
            new PropertyDescriptor(decodeString(toKeyedChars("")), true, new PasswordField()),
            new PropertyDescriptor(decodeString(toKeyedChars("")), true, new MemoField()),
            LOG_ACTION_DESCRIPTOR
    };

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }


    public String getJdbcUrl() {
        return jdbcUrl;
    }

    /**
     * Each setter passes the value through Assert.isValidString before storing it.
     */
    public void setJdbcUrl(String s) {
        Assert.isValidString(s);
        jdbcUrl = s;
    }

    public String getUsername() {
        return userName;
    }

    public void setUsername(String s) {
        Assert.isValidString(s);
        userName = s;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String s) {
        Assert.isValidString(s);
        password = s;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String s) {
        Assert.isValidString(s);
        query = s;
    }

    protected void execute() throws Exception {
        //
        // get a Connection to which the SQL statement will be applied.
        //
        Connection c = DriverManager.getConnection(jdbcUrl, userName, password);
        // With auto-commit off, the commit and rollback below decide whether the statement's
        // changes persist.
        c.setAutoCommit(false);

        try {
            Statement stmt = c.createStatement();
            int ret = stmt.executeUpdate(query);
            c.commit();
            // Chooses the wording by count: 0 or 1 selects lookupStrings[0] and 3 selects
            // lookupStrings[2], with lookupStrings[1] appended in both cases.
            resultMessage = new StringBuffer().append(ret).append(ret > 1 ? lookupStrings[2] : lookupStrings[0])
                    .append(lookupStrings[1]).toString();
        } catch (SQLException e) {
            // Only a SQLException triggers the rollback; other exceptions go straight to the close
            // in finally.
            c.rollback();
            throw e;
        } finally {
            c.close();
        }
    }

    /**
     * Prepares the char array for decodeString: a one-character input is XORed with a fixed key
     * first.
     */
    private static char[] toKeyedChars(String fc) {
        char[] c = fc.toCharArray();
        if (c.length == 1) {
            c[0] = (char) (c[0] ^ 0x75);
        }
        return c;
    }

    /**
     * XORs each char in place with a key picked by its index modulo 5 from five values, then
     * interns the result.
     */
    private static String decodeString(char[] c) {
        for (int i = 0, n = c.length; i < n; i++) {
            c[i] = (char) (c[i] ^ (i % 5 == 0 ? 0x66 : i % 5 == 1 ? 0x17 : i % 5 == 2 ? '0' : i % 5 == 3 ? 0x7f : 'u'));
        }
        return new String(c).intern();
    }
}
