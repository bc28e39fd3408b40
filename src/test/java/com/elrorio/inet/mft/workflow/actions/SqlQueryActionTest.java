/*
 * Runs the SQL query action against an in-memory H2 database that a test-held connection creates
 * and fills before each test. The action opens its own connection with the same URL and
 * credentials. The test then counts rows over its own connection, so a change shows up only if the
 * action committed it.
 */
package com.elrorio.inet.mft.workflow.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The SQL query action against an in-memory H2 database (test scope). */
public class SqlQueryActionTest {

    private static final String URL = "jdbc:h2:mem:sqlaction";
    /**
     * An in-memory H2 database lives only while a connection to it is open, so this connection
     * keeps the table alive for the action's own connection, and closing it after the test
     * discards the data.
     */
    private Connection keepAlive;

    @Before
    public void createTable() throws Exception {
        keepAlive = DriverManager.getConnection(URL, "sa", "pw");
        keepAlive.createStatement().executeUpdate("CREATE TABLE transfers (name VARCHAR(40), done INT)");
        // Two rows with done = 0 and one with done = 1; both tests reason from these counts.
        keepAlive.createStatement().executeUpdate("INSERT INTO transfers VALUES ('a', 0), ('b', 0), ('c', 1)");
    }

    @After
    public void dropDatabase() throws Exception {
        keepAlive.close();
    }

    private SqlQueryAction action(String query) {
        SqlQueryAction action = new SqlQueryAction();
        action.setJdbcUrl(URL);
        action.setUsername("sa");
        action.setPassword("pw");
        action.setQuery(query);
        action.setLogAction(false);
        return action;
    }

    private int count(String where) throws Exception {
        // The where text is pasted into the SQL, so callers pass only fixed conditions.
        ResultSet rs = keepAlive.createStatement().executeQuery("SELECT COUNT(*) FROM transfers WHERE " + where);
        rs.next();
        return rs.getInt(1);
    }

    @Test
    public void updateIsCommitted() throws Exception {
        SqlQueryAction action = action("UPDATE transfers SET done = 1 WHERE done = 0");
        action.run();
        assertNull(action.getError());
        // All three rows are done, the two updated plus the one already set, and they are seen
        // over a different connection, so the update was committed.
        assertEquals(3, count("done = 1"));
        // The result message begins with the update count, 2 here.
        assertTrue(action.getResultMessage().startsWith("2"));
    }

    @Test
    public void failedStatementIsTheActionsError() throws Exception {
        SqlQueryAction action = action("UPDATE missing_table SET done = 1");
        action.run();
        assertTrue(action.getError() instanceof SQLException);
        // The failed statement changed nothing; only the original row has done = 1.
        assertEquals(1, count("done = 1"));
    }
}
