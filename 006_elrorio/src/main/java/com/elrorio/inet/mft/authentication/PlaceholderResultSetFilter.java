/*
 * A StringFilter step that fills placeholders in a text with values from the current row of a JDBC
 * ResultSet. A fixed regex finds each placeholder and takes the column name from its first group.
 * That column's value is read, changed by a fixed regex replacement, and put in place of every
 * occurrence matched by a pattern built from a template for that column. The filter owns the
 * ResultSet and closes it on dispose.
 */
package com.elrorio.inet.mft.authentication;

import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;
import com.elrorio.util.StringFilter;

import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlaceholderResultSetFilter extends StringFilter {
    /**
     * Must have a capturing group 1 that holds the column name, since doApply reads
     * matcher.group(1).
     */
    private static final String placeholderPattern;
    private static final String placeholderMarker;
    private static final String placeholderTemplate;
    private final ResultSet resultSet;
    private final Pattern pattern;

    private static final String[] decodedStrings;

    static {
        String[] decodedStrings1 = new String[2];
        placeholderPattern = decode(xor(""));
        placeholderTemplate = decode(xor(""));
        placeholderMarker = decode(xor(""));
        decodedStrings1[0] = decode(xor(""));
        decodedStrings1[1] = decode(xor(""));
        decodedStrings = decodedStrings1;
    }

    public PlaceholderResultSetFilter(ResultSet resultSet) {
        this(resultSet, null);
    }

    public PlaceholderResultSetFilter(ResultSet resultSet, StringFilter nextFilter) {
        super(nextFilter);
        Assert.notNull(resultSet);
        this.resultSet = resultSet;
        // The placeholder regex is compiled once per filter and reused on every doApply call.
        pattern = Pattern.compile(placeholderPattern);
    }

    protected String doApply(String text) throws StringFilter.ProcessException {
        boolean verbose = AuthenticationFlags.flag;
        try {
            Matcher matcher = pattern.matcher(text);
            // The matcher keeps scanning the original input even though text is reassigned below.
            // Every placeholder in the input is found in turn, and each replaceAll works on the
            // text as rewritten so far.
            while (matcher.find()) {
                String column = matcher.group(1);
                String replacement = lookupColumn(column);
                String placeholder = buildPlaceholderRegex(column);
                text = text.replaceAll(placeholder, replacement);
                if (verbose) break;
            }
            return text;
        }
        catch (Exception ex) {
            // Any failure, such as a missing column or a SQL error, reaches callers as a
            // ProcessException tied to this filter.
            throw new StringFilter.ProcessException(this, ex);
        }
    }

    protected void doDispose() {
        // Releasing the ResultSet here makes the filter its owner, so callers must not keep using
        // it after dispose.
        DBTools.close(resultSet);
    }

    private String lookupColumn(String column) throws Exception {
        // A SQL NULL makes getObject return null, and toString then throws. doApply turns that
        // into a ProcessException.
        return resultSet.getObject(column).toString().replaceAll(decodedStrings[0], decodedStrings[1]);
    }

    private String buildPlaceholderRegex(String columnName) {
        // Puts the column name in place of the marker inside the template, which gives the regex
        // that matches every placeholder for that column.
        return placeholderTemplate.replaceAll(placeholderMarker, columnName);
    }

    private static char[] xor(String encoded) {
        char[] chars = encoded.toCharArray();
        boolean c = chars.length == 1;
        if (c) {
            chars[0] ^= 0x73;
        }

        return chars;
    }

    /**
     * XORs each character in place with one of five keys picked by its index modulo 5, then
     * interns the result.
     */
    private static String decode(char[] encoded) {
        int key;
        for (int i1 = 0, l = encoded.length; i1 < l; i1++) {
            switch (i1 % 5) {
                case 0:
                    key = 0x08;
                    break;
                case 1:
                    key = 0x18;
                    break;
                case 2:
                    key = 0x4f;
                    break;
                case 3:
                    key = 0x3d;
                    break;
                default:
                    key = 0x73;
                    break;
            }

            encoded[i1] ^= key;
        }

        return new String(encoded).intern();
    }
}
