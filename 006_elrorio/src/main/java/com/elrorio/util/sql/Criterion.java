package com.elrorio.util.sql;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface Criterion {

	/**
	 * Add criterion values to prepared statement.
	 * 
	 * @param stmt the statement, which should receive values of this fragment
	 * @param index the position, at which value substitution should begin
	 * @throws SQLException if error occurs
	 */
	public abstract int addTo(PreparedStatement stmt, int index) throws SQLException;

	/**
	 * Returns String representation of this Criterion. 
	 */
	public abstract String toString();
}
