package obsavia;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * One connection to the sensor database. Host, database, user and password come from
 * obsavia/db.properties on the class path; a system property obsavia.db.&lt;key&gt; overrides each.
 * It holds one open result at a time: a new query closes the previous one, so callers that read
 * results side by side use one dbConnection each.
 */
public class dbConnection {

    private Connection con;
    private Statement stmt;

    /** Runs a query and returns its rows as a scrollable result, so first() can be used. */
    public ResultSet returnQueryResult(String query) throws SQLException {
        // The connection opens on the first query and opens again whenever it has been closed.
        if (con == null || con.isClosed()) {
            Properties p = new Properties();
            try (InputStream in = dbConnection.class.getResourceAsStream("db.properties")) {
                p.load(in);
            } catch (IOException | NullPointerException e) {
                throw new SQLException("obsavia/db.properties not readable: " + e);
            }
            for (String k : p.stringPropertyNames()) {
                // Only keys already in the file can be overridden: obsavia.db.host replaces host.
                p.setProperty(k, System.getProperty("obsavia.db." + k, p.getProperty(k)));
            }
            con = DriverManager.getConnection("jdbc:mariadb://" + p.getProperty("host") + "/"
                    + p.getProperty("database"), p.getProperty("user"), p.getProperty("password"));
        }
        if (stmt != null) {
            // Closing the statement also closes the result it returned last.
            stmt.close();
        }
        stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        return stmt.executeQuery(query);
    }
}
