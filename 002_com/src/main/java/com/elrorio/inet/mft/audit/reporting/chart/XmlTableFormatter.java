/*
 * Builds a table as markup text from a ReportResult. format appends fixed opening text, the
 * optional prefix, the title, a header with one cell per column, and then one row per result row
 * with one cell per column, followed by closing text. The prefix is written once for the whole
 * table, and the suffix is written only on rows whose index is even. Column names and cell values
 * pass through escape, but the title does not.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

/**
 * Formats a report result as a table.
 *
 */
public class XmlTableFormatter
{
	
	////////////////////////////////////////////////////////////////////////////////
	// Member variables
	////////////////////////////////////////////////////////////////////////////////
	
	private String prefix;
	
	private String suffix;
	
	/**
	 * XOR mask used to decode the string table.
	 */
	private static final char[] MAP = { 0x7, 0x1B, 0x2B, 0x43, 0x18 };
	
	private static final String[] strings;
	static
	{
		String[] tmp = new String[12];
		tmp[11] = decodeString(toCharBuffer(""));
		tmp[3] = decodeString(toCharBuffer(""));
		tmp[8] = decodeString(toCharBuffer(""));
		tmp[7] = decodeString(toCharBuffer(""));
		tmp[10] = decodeString(toCharBuffer(""));
		tmp[6] = decodeString(toCharBuffer(""));
		tmp[2] = decodeString(toCharBuffer(""));
		tmp[5] = decodeString(toCharBuffer(""));
		tmp[0] = decodeString(toCharBuffer(""));
		tmp[1] = decodeString(toCharBuffer(""));
		tmp[9] = decodeString(toCharBuffer(""));
		tmp[4] = decodeString(toCharBuffer(""));
		strings = tmp;
	}
	
	////////////////////////////////////////////////////////////////////////////////
	// Constructors
	////////////////////////////////////////////////////////////////////////////////
	
	public XmlTableFormatter() {
		// With both values null, neither the prefix nor any row suffix is written.
		this(null, null);
	}
	
	public XmlTableFormatter(String prefix) {
		this(prefix, null);
	}
	
	public XmlTableFormatter(String prefix, String suffix) {
		this.prefix = prefix;
		this.suffix = suffix;
	}
	
	////////////////////////////////////////////////////////////////////////////////
	// Methods
	////////////////////////////////////////////////////////////////////////////////
	
	public String format(ReportResult result)
	{	
		StringBuffer buffer = new StringBuffer();
		buffer.append(strings[11]);
		
		if (prefix != null) {
			buffer.append(strings[3]).append(prefix).append("");
		}
		buffer.append("");
		
		buffer.append(appendTitle(result));
		buffer.append(appendHeaders(result));
		buffer.append(appendRows(result));
		buffer.append(strings[10]);
		
		return buffer.toString();
	}
	
	private String appendTitle(ReportResult result)
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(strings[0]);
		// Appended as is. A null title appends the text "null".
		buffer.append(result.getTitle());
		buffer.append(strings[1]);
		return buffer.toString();
	}
	
	private String appendHeaders(ReportResult result)
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(strings[8]);
		// getColumnCount is read once per loop, so the header has as many cells as each row.
		for (int columnIndex=0, columnLength=result.getColumnCount(); columnIndex<columnLength; columnIndex++)
		{
			buffer.append(strings[9]);
			buffer.append(escape(result.getColumnName(columnIndex)));
			buffer.append(strings[7]);
			
			if (AbstractReportWriter.debug) break;
		}
		buffer.append(strings[4]);
		return buffer.toString();
	}
	
	/**
	 * Appends the rows; the suffix is applied to rows with an even index.
	 */
	private String appendRows(ReportResult result)
	{
		StringBuffer buffer = new StringBuffer();
		for (int rowIndex=0, rowLength=result.getRowCount(); rowIndex<rowLength; rowIndex++)
		{
			buffer.append(strings[2]);
			// With five rows, rows 0, 2 and 4 receive the suffix and rows 1 and 3 do not.
			if (isEvenIndex(rowIndex) && suffix != null) {
				buffer.append(strings[3]).append(suffix).append("");
			}
			buffer.append("");
			
			for (int columnIndex=0, columnLength=result.getColumnCount(); columnIndex<columnLength; columnIndex++)
			{
				buffer.append(strings[6]);
				buffer.append(escape(result.getValue(rowIndex, columnIndex)));
				buffer.append(strings[5]);
				
				if (AbstractReportWriter.debug) break;
			}
			buffer.append(strings[4]);
			
			if (AbstractReportWriter.debug) break;
		}
		return buffer.toString();
	}
	
	private static String escape(Object value)
	{
		// String.valueOf turns null into "null". The ampersand is replaced first so that the
		// entities added afterwards are not escaped again, for example a<b&c becomes a&lt;b&amp;c.
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}
	
	private boolean isEvenIndex(int value)
	{
		// A negative odd value yields -1 here, so it also counts as not even.
		return value%2 == 0;
	}
	
	private static char[] toCharBuffer(String string)
	{
		char[] buffer = string.toCharArray();
		if (buffer.length == 1)
		{
			// Only a one-character input gets this extra XOR with 0x18.
			buffer[0] ^= 0x18;
		}
		return buffer;
	}
	
	private static String decodeString(char[] buffer)
	{
		char[] tmp = buffer;
		for (int i = 0, length = tmp.length; i < length; i++)
		{
			// Char i is XORed with MAP[i % 5], so index 6 uses MAP[1], which is 0x1B.
			tmp[i] = (char) (tmp[i] ^ MAP[i % 0x5]);
		}
		return new String(tmp).intern();
	}
}
