/*
 * Builds a parameterised select statement from a table, a list of fields, an optional Criterion
 * and an optional Order. createClause writes the text, and createStatement prepares it and binds
 * only the criterion's parameters, starting at index 1. toString returns the same text without any
 * binding.
 */
package com.elrorio.util.sql;

import com.elrorio.util.Assert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Select {
	private final String table;
	private final Field[] fields;
	private final Criterion criterion;
	private final Order order;

	private static final String[] strings = { decode(encode("")), decode(encode("")), decode(encode("")),
			decode(encode("")), decode(encode("")) };

	/**
	 * The table must pass isValidString and fields must not be null, though an empty fields array
	 * is accepted. Criterion and order may each be null.
	 */
	public Select(String table, Field[] fields, Criterion criterion, Order order) {
		Assert.isValidString(table);
		this.table = table;
		Assert.notNull(fields);
		this.fields = fields;
		this.criterion = criterion;
		this.order = order;
	}

	public PreparedStatement createStatement(Connection con) throws Exception {
		PreparedStatement res = con.prepareStatement(createClause());
		addCriterion(res);
		return res;
	}

	public String toString() {
		return createClause();
	}

	/**
	 * Builds the text in the order strings[1], the fields, strings[3] with the table, the
	 * criterion, and then the order. The criterion must come before the order for the text to
	 * match the parameters bound by addCriterion.
	 */
	private String createClause() {
		StringBuffer sb = new StringBuffer(strings[1]);
		appendFields(sb);
		appendTable(sb);
		appendCriterion(sb);
		appendOrderBy(sb);
		return sb.toString();
	}

	private void addCriterion(PreparedStatement stmt) throws SQLException {
		if (criterion != null) {
			// Only the criterion has placeholders here, so binding starts at 1.
			criterion.addTo(stmt, 1);
		}
	}

	/**
	 * With a non-empty array, field names are written separated by strings[2]. With an empty
	 * array, no field name is written.
	 */
	private void appendFields(StringBuffer sb) {
		int i = Field.counter;
		if (fields.length != 0) {
			for (int n = 0; n < fields.length; n++) {
				if (n > 0) {
					sb.append(strings[2]);
				}
				sb.append(fields[n].getName());
				if (i != 0) {
					break;
				}
			}
			if (i == 0) {
				return;
			}
		}
		sb.append("");
	}

	private void appendTable(StringBuffer sb) {
		sb.append(strings[3]).append(table);
	}

	private void appendCriterion(StringBuffer sb) {
		if (criterion != null) {
			sb.append(strings[0]).append(criterion);
		}
	}

	/**
	 * Order's toString supplies both the field list and the direction.
	 */
	private void appendOrderBy(StringBuffer sb) {
		if (order != null) {
			sb.append(strings[4]).append(order);
		}
	}

	private static char[] encode(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= ';';
		}
		return chars;
	}

	// XORs the characters with a repeating five-value key
	private static String decode(char[] chars) {
		char[] chars_ = chars;
		int length = chars_.length;
		for (int i = 0; i < length; i++) {
			chars_[i] = (char) (chars_[i] ^ (char) (i % 5 == 0 ? 23 : i % 5 == 1 ? 37 : i % 5 == 2 ? 57 :
					i % 5 == 3 ? 40 : 59));
		}
		return new String(chars_).intern();
	}
}
