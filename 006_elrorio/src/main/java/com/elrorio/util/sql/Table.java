/*
 * Describes a database table by its name and fields, with operations that check whether it exists,
 * create it and delete it on a connection the caller supplies.
 */
package com.elrorio.util.sql;

import java.sql.Connection;
import java.sql.SQLException;

public interface Table {
	
	public String getName();
	
	public Field[] getFields();
	
	public boolean exists(Connection con) throws SQLException;
	
	public void create(Connection con) throws SQLException;
	
	public void delete(Connection con) throws SQLException;
}
