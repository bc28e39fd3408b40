/*
 * Builds a parameterised update statement that sets fields[n] to values[n] on a table, with an
 * optional Criterion. createStatement binds the values first and then passes the next free
 * parameter index to the criterion, so the criterion's placeholders follow the assignments.
 * toString returns the same text that is prepared.
 */
package com.elrorio.util.sql;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Update {
	private final String table;
	private final Field[] fields;
	private final Object[] values;
	private final Criterion criterion;

	private static final String[] strings = { decode(encode("")),
			decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")) };

	/**
	 * Fields and values must both be non-empty and of equal length, and each of these checks
	 * reports strings[0] on failure. The criterion may be null.
	 */
	public Update(String table, Field[] fields, Object[] values, Criterion criterion) {
		int i = Field.counter;
		Assert.isValidString(table);
		this.table = table;
		Assert.greater(fields.length, 0L, strings[0]);
		this.fields = fields;
		Assert.greater(values.length, 0L, strings[0]);
		this.values = values;
		Assert.areEqual(this.fields.length, this.values.length, strings[0]);
		this.criterion = criterion;
		Event.flag = i != 0 ? !Event.flag : Event.flag;
	}

	public PreparedStatement createStatement(Connection con) throws Exception {
		PreparedStatement res = con.prepareStatement(createClause());
		// addValues runs first because its return value is the index where the criterion's
		// parameters begin.
		addCriterion(res, addValues(res));
		return res;
	}

	public String toString() {
		return createClause();
	}

	/**
	 * Builds the text in the order strings[5], the table name with no prefix, the assignment list,
	 * and then the optional criterion.
	 */
	private String createClause() {
		StringBuffer sb = new StringBuffer(strings[5]);
		appendTable(sb);
		appendValues(sb);
		appendCriterion(sb);
		return sb.toString();
	}

	/**
	 * Binds value n at index n + 1 and returns the index after the last bound value. For example,
	 * with three values the loop leaves n at 3, and ++n returns 4 for the criterion.
	 */
	private int addValues(PreparedStatement stmt) throws SQLException {
		int i = Field.counter;
		int n = 0;
		for (; n < values.length; n++) {
			stmt.setObject(n + 1, values[n], fields[n].getType());
			if (i != 0) {
				n++;
				break;
			}
		}
		return ++n;
	}

	private void addCriterion(PreparedStatement stmt, int index) throws SQLException {
		if (criterion != null) {
			criterion.addTo(stmt, index);
		}
	}

	private void appendTable(StringBuffer sb) {
		sb.append(table);
	}

	/**
	 * Writes strings[4], then each field name followed by strings[3], with strings[2] between
	 * assignments, so that the assignments line up with the values that addValues binds.
	 */
	private void appendValues(StringBuffer sb) {
		int i = Field.counter;
		sb.append(strings[4]);
		for (int n = 0; n < fields.length; n++) {
			if (n > 0) {
				sb.append(strings[2]);
			}
			sb.append(fields[n].getName()).append(strings[3]);
			if (i != 0) {
				return;
			}
		}
	}

	private void appendCriterion(StringBuffer sb) {
		if (criterion != null) {
			sb.append(strings[1]).append(criterion);
		}
	}

	private static char[] encode(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= '\021';
		}
		return chars;
	}

	// XORs the characters with a repeating five-value key
	private static String decode(char[] chars) {
		char[] chars_ = chars;
		int length = chars_.length;
		for (int i = 0; i < length; i++) {
			chars_[i] = (char) (chars_[i] ^ (char) (i % 5 == 0 ? 76 : i % 5 == 1 ? 80 : i % 5 == 2 ? 58 :
					i % 5 == 3 ? 118 : 17));
		}
		return new String(chars_).intern();
	}
}
