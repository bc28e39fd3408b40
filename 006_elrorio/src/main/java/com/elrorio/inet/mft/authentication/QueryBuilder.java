package com.elrorio.inet.mft.authentication;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns an authentication query with named parameters into a JDBC statement: each occurrence of a
 * parameter's name becomes a '?' bound to its value, in the order they stand in the query.
 */
public class QueryBuilder {

    private final List parameters = new ArrayList();

    public void addParameter(QueryParameter parameter) {
        parameters.add(parameter);
    }

    public PreparedStatement prepareStatement(String query, Connection connection) throws SQLException {
        List values = new ArrayList();
        // toJdbc fills values while it rewrites the query, so bind gets them in query order.
        PreparedStatement statement = connection.prepareStatement(toJdbc(query, values));
        bind(statement, values);
        return statement;
    }

    /** For a stored procedure: the query is a JDBC call ({call name(...)}). */
    public PreparedStatement prepareCall(String query, Connection connection) throws SQLException {
        List values = new ArrayList();
        CallableStatement statement = connection.prepareCall(toJdbc(query, values));
        bind(statement, values);
        return statement;
    }

    private String toJdbc(String query, List values) {
        StringBuffer sql = new StringBuffer();
        int i = 0;
        // Matches plain text: a name found inside a longer word is replaced too. For example,
        // "login=:u and pw=:p" becomes "login=? and pw=?", binding the values of :u and :p. A name
        // used twice binds its value twice.
        while (i < query.length()) {
            QueryParameter found = null;
            for (int j = 0; j < parameters.size(); j++) {
                QueryParameter p = (QueryParameter) parameters.get(j);
                // Empty names are skipped; one would match everywhere without advancing i. The
                // longest match wins: with :user and :username, ":username" becomes one '?', not
                // "?name".
                if (p.getName().length() > 0 && query.startsWith(p.getName(), i)
                        && (found == null || p.getName().length() > found.getName().length())) {
                    found = p;
                }
            }
            if (found != null) {
                sql.append('?');
                values.add(found.getValue());
                i += found.getName().length();
            } else {
                sql.append(query.charAt(i++));
            }
        }
        return sql.toString();
    }

    private static void bind(PreparedStatement statement, List values) throws SQLException {
        for (int i = 0; i < values.size(); i++) {
            // Every value is bound as a string, null values included.
            statement.setString(i + 1, (String) values.get(i));
        }
    }
}
