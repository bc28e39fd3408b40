package com.elrorio.ant;

public class ConfigSyntaxException extends Exception
{
	public ConfigNode errorNode;
	public int[][] errorPositions;
	public String[] tokenNames;
	protected boolean detailed;
	protected String lineSeparator;

	public ConfigSyntaxException(ConfigNode paramConfigNode, int[][] paramArrayOfInt, String[] paramArrayOfString)
	{
		super("");
		lineSeparator = System.getProperty(strings[10], "\n");
		detailed = true;
		errorNode = paramConfigNode;
		errorPositions = paramArrayOfInt;
		tokenNames = paramArrayOfString;
	}

	public ConfigSyntaxException()
	{
		lineSeparator = System.getProperty(strings[10], "\n");
		detailed = false;
	}

	public ConfigSyntaxException(String paramString)
	{
		super(paramString);

		lineSeparator = System.getProperty(strings[10], "\n");
		detailed = false;
	}

	public String getMessage()
	{
		int flag = Settings.controlFlag;
		if (!detailed)
		{
			return super.getMessage();
		}

		String str1 = "";
		int i = 0;
		for (int j = 0; j < errorPositions.length; j++)
		{
			if (i < errorPositions[j].length)
			{
				i = errorPositions[j].length;
			}
			for (int k = 0; k < errorPositions[j].length; k++)
			{
				str1 = new StringBuffer().append(str1).append(tokenNames[errorPositions[j][k]]).append(" ").toString();
				if (flag != 0)
					break;
			}
			if (errorPositions[j][(errorPositions[j].length - 1)] != 0) str1 = new StringBuffer().append(str1).append(strings[12]).toString();
			str1 = new StringBuffer().append(str1).append(lineSeparator).append(strings[17]).toString();

			if (flag != 0) break;
		}
		String str2 = strings[16];
		ConfigNode localConfigNode = errorNode.next;
		for (int m = 0; m < i; m++)
		{
			if (m != 0) str2 = new StringBuffer().append(str2).append(" ").toString();
			if (localConfigNode.kind == 0)
			{
				str2 = new StringBuffer().append(str2).append(tokenNames[0]).toString();
				if (flag == 0)
					break;
			}

			str2 = new StringBuffer().append(str2).append(escapeString(localConfigNode.text)).toString();
			localConfigNode = localConfigNode.next;
			if (flag != 0)
				break;
		}
		String str3 = new StringBuffer().append(str2).append(strings[15]).append(errorNode.next.line).append(strings[14]).append(errorNode.next.column).toString();

		String str4 = new StringBuffer().append(str3).append("").append(lineSeparator).toString();
		if (errorPositions.length == 1)
		{
			str4 = new StringBuffer().append(str4).append(strings[11]).append(lineSeparator).append(strings[17]).toString();
		}
		if (errorPositions.length != 1 || flag != 0)
		{
			str4 = new StringBuffer().append(str4).append(strings[13]).append(lineSeparator).append(strings[17]).toString();
		}

		return new StringBuffer().append(str4).append(str1).toString();
	}

	protected String escapeString(String paramString)
	{
		int flag = Settings.controlFlag;
		StringBuffer localStringBuffer = new StringBuffer();
		for (int j = 0; j < paramString.length(); j++)
		{
			switch (paramString.charAt(j))
			{
			case '\000':
				// NUL characters are dropped
				if (flag == 0)
					break;
			case '\b':
				localStringBuffer.append(strings[0]);
				if (flag == 0)
					break;
			case '\t':
				localStringBuffer.append(strings[1]);
				if (flag == 0)
					break;
			case '\n':
				localStringBuffer.append(strings[9]);
				if (flag == 0)
					break;
			case '\f':
				localStringBuffer.append(strings[8]);
				if (flag == 0)
					break;
			case '\r':
				localStringBuffer.append(strings[3]);
				if (flag == 0)
					break;
			case '"':
				localStringBuffer.append(strings[2]);
				if (flag == 0)
					break;
			case '\'':
				localStringBuffer.append(strings[5]);
				if (flag == 0)
					break;
			case '\\':
				localStringBuffer.append(strings[4]);
				if (flag == 0)
					break;
			default:
				if ((paramString.charAt(j) < ' ') || (paramString.charAt(j) > '~'))
				{
					String str = new StringBuffer().append(strings[6]).append(Integer.toString(paramString.charAt(j), 16)).toString();

					localStringBuffer.append(new StringBuffer().append(strings[7]).append(str.substring(str.length() - 4, str.length())).toString());

					if (flag != 0)
					{
						localStringBuffer.append(paramString.charAt(j));
					}
				}
				else {
					localStringBuffer.append(paramString.charAt(j));
				}
			}
			if (flag != 0) break;
		}

		return localStringBuffer.toString();
	}

	private static char[] decodeChars(String paramString)
	{
		char[] arrayOfChar = paramString.toCharArray();
		if (arrayOfChar.length == 1)
		{
			arrayOfChar[0] = (char)(arrayOfChar[0] ^ 0x62);
		}
		return arrayOfChar;
	}

	// XOR-decodes a string constant with a five-byte repeating key
	private static String decodeString(char[] paramArrayOfChar)
	{
		int i = paramArrayOfChar.length;
		for (int j = 0; j < i; j++)
		{
			switch (j % 5)
			{
			case 0:
				paramArrayOfChar[j] = ((char)(paramArrayOfChar[j] ^ 0x1E));
				break;
			case 1:
				paramArrayOfChar[j] = ((char)(paramArrayOfChar[j] ^ 0x32));
				break;
			case 2:
				paramArrayOfChar[j] = ((char)(paramArrayOfChar[j] ^ 0x1A));
				break;
			case 3:
				paramArrayOfChar[j] = ((char)(paramArrayOfChar[j] ^ 0x6F));
				break;
			default:
				paramArrayOfChar[j] = ((char)(paramArrayOfChar[j] ^ 0x62));
			}

		}

		return new String(paramArrayOfChar).intern();
	}

	private static final String[] strings =
	{
	decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")) };
}
