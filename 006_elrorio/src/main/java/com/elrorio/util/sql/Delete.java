/*
 * Builds a delete statement from a table name and an optional Criterion, then prepares it on a
 * connection and has the criterion bind its parameters from index 1. toString returns the same
 * text that createStatement prepares.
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
	 * Text pieces that createClause joins with the table name and criterion.
	 */
	private static final String[] strings = { decode(encode("")), decode(encode("")),
			decode(encode("")) };

	/**
	 * The table name must pass Assert.isValidString. The criterion may be null, and then neither
	 * strings[1] nor any condition is written or bound.
	 */
	public Delete(String table, Criterion criterion) {
		Assert.isValidString(table);
		this.table = table;
		this.criterion = criterion;
	}

	public PreparedStatement createStatement(Connection con) throws Exception {
		PreparedStatement res = con.prepareStatement(createClause());
		// Parameters are bound only after prepareStatement, because binding needs the prepared
		// statement.
		addCriterion(res);
		return res;
	}

	public String toString() {
		return createClause();
	}

	/**
	 * Builds the text in the order strings[2], then strings[0] with the table, then strings[1]
	 * with the criterion's toString when a criterion is present.
	 */
	private String createClause() {
		StringBuffer sb = new StringBuffer(strings[2]);
		appendTable(sb);
		appendCriterion(sb);
		return sb.toString();
	}

	private void addCriterion(PreparedStatement stmt) throws SQLException {
		if (criterion != null) {
			// JDBC parameter indexes start at 1, and the returned next index is not used because
			// nothing follows the criterion.
			criterion.addTo(stmt, 1);
		}
	}

	private void appendTable(StringBuffer sb) {
		sb.append(strings[0]).append(table);
	}

	private void appendCriterion(StringBuffer sb) {
		if (criterion != null) {
			sb.append(strings[1]).append(criterion);
		}
	}

	private static char[] encode(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= '\106';
		}
		return chars;
	}

	// XORs the characters with a repeating five-value key
	private static String decode(char[] chars) {
		char[] chars_ = chars;
		int length = chars_.length;
		for (int i = 0; i < length; i++) {
			chars_[i] = (char) (chars_[i] ^ (char) (i % 5 == 0 ? 22 : i % 5 == 1 ? 118 : i % 5 == 2 ? 18 : i % 5 == 3 ? 40 : 70));
		}
		return new String(chars_).intern();
	}
}
