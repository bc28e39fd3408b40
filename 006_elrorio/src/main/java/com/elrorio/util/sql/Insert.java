/*
 * Builds a parameterised insert statement for one table, where fields[n] and values[n] are paired
 * by position. createClause writes the text, and createStatement prepares that text and binds the
 * values with setObject. toString returns the same clause text without any binding.
 */
package com.elrorio.util.sql;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Insert {
	private final String table;
	private final Field[] fields;
	private final Object[] values;

	/**
	 * Text pieces used to build the clause and to serve as assertion messages.
	 */
	private static final String[] strings = { decode(encode("")), decode(encode("")), decode(encode("")),
			decode(encode("")), decode(encode("")), decode(encode("")),
			decode(encode("")) };

	/**
	 * Fields and values must both be non-empty and of equal length. For example, two fields with
	 * three values fail areEqual with message strings[6].
	 */
	public Insert(String table, Field[] fields, Object[] values) {
		int i = Field.counter;
		Assert.isValidString(table);
		this.table = table;
		Assert.greater(fields.length, 0L, strings[5]);
		this.fields = fields;
		Assert.greater(values.length, 0L, strings[5]);
		this.values = values;
		Assert.areEqual(this.fields.length, this.values.length, strings[6]);
		if (Event.flag) {
			Field.counter = ++i;
		}
	}

	public PreparedStatement createStatement(Connection con) throws Exception {
		// The clause is prepared first and then the values are bound to it.
		PreparedStatement res = con.prepareStatement(createClause());
		addValues(res);
		return res;
	}

	public String toString() {
		return createClause();
	}

	/**
	 * Joins strings[1], then strings[0] with the table, then the field list, then the value list.
	 */
	private String createClause() {
		StringBuffer sb = new StringBuffer(strings[1]);
		appendTable(sb);
		appendFields(sb);
		appendValues(sb);
		return sb.toString();
	}

	private void addValues(PreparedStatement stmt) throws SQLException {
		int i = Field.counter;
		for (int n = 0; n < values.length; n++) {
			// Binds value n at JDBC index n + 1 and passes fields[n].getType() as setObject's
			// target type, so value 0 goes to parameter 1.
			stmt.setObject(n + 1, values[n], fields[n].getType());
			if (i != 0) {
				return;
			}
		}
	}

	private void appendTable(StringBuffer sb) {
		sb.append(strings[0]).append(table);
	}

	/**
	 * Writes strings[4], then field names separated by strings[3]. The loop runs over
	 * values.length, which the constructor made equal to fields.length.
	 */
	private void appendFields(StringBuffer sb) {
		int i = Field.counter;
		sb.append(strings[4]);
		for (int n = 0; n < values.length; n++) {
			if (n > 0) {
				sb.append(strings[3]);
			}
			sb.append(fields[n].getName());
			if (i != 0) {
				break;
			}
		}
		sb.append("");
	}

	/**
	 * Writes strings[2], then strings[3] between consecutive value positions, so the value list
	 * follows the same separator pattern as the field list.
	 */
	private void appendValues(StringBuffer sb) {
		int i = Field.counter;
		sb.append(strings[2]);
		for (int n = 0; n < values.length; n++) {
			if (n > 0) {
				sb.append(strings[3]);
			}
			sb.append("");
			if (i != 0) {
				break;
			}
		}
		sb.append("");
	}

	private static char[] encode(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= '\151';
		}
		return chars;
	}

	// XORs the characters with a repeating five-value key
	private static String decode(char[] chars) {
		char[] chars_ = chars;
		int length = chars_.length;
		for (int i = 0; i < length; i++) {
			chars_[i] = (char) (chars_[i] ^ (char) (i % 5 == 0 ? 113 : i % 5 == 1 ? 82 : i % 5 == 2 ? 66 :
					i % 5 == 3 ? 34 : 105));
		}
		return new String(chars_).intern();
	}
}
