package com.elrorio.ant;

import com.elrorio.ConfigException;
import com.elrorio.PairTable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class ArchiveTool
{
	private Hashtable keyAliases;
	private Hashtable values;
	private ScriptRunner reporter;
	private byte[] data;

	public ArchiveTool()
	{
		keyAliases = new Hashtable();
		values = new Hashtable();
		reporter = new ScriptRunner();
		data = null;
		initKeyAliases();
	}

	private ArchiveTool(String[] paramArrayOfString)
		throws ConfigException
	{
		this();
		int flag = Settings.controlFlag;
		Hashtable localHashtable = new PairTable(paramArrayOfString).getTable();

		Enumeration localEnumeration = localHashtable.keys();
		while (localEnumeration.hasMoreElements())
		{
			String str1 = (String)localEnumeration.nextElement();
			String str2 = ScriptRunner.stripQuotes((String)localHashtable.get(str1));
			if (!str1.startsWith(""))
			{
				throw new ConfigException(str1);
			}
			if (keyAliases.get(str1) != null)
			{
				str1 = (String)keyAliases.get(str1);
				if (flag != 0)
				{
					str1 = str1.substring(1);
				}
			}
			else
			{
				str1 = str1.substring(1);
			}
			reporter.setVariable(str1, str2);
			values.put(str1, str2);

			if (flag != 0) break;
		}
		String str1 = (String)values.get(strings[0]);
		if (str1 == null)
		{
			reporter.logLine(strings[20]);
			if (flag == 0)
			{
				reporter.closeLog();
				return;
			}
		}
		File localFile = new File(str1);
		if (!localFile.exists())
		{
			reporter.logLine(new StringBuffer().append(strings[19]).append(localFile.getAbsolutePath()).append(strings[18]).toString());
			if (flag == 0)
			{
				reporter.closeLog();
				return;
			}
		}
		try
		{
			load(readFile(new File(str1)));
		}
		catch (TaskException localTaskException)
		{
			reporter.logLine(localTaskException.getMessage());
		}
		catch (IOException localIOException)
		{
			reporter.logLine(localIOException.getMessage());
		}
		catch (Exception localException)
		{
			reporter.logLine(localException.getMessage());
		}
		catch (Throwable localThrowable)
		{
			reporter.logLine(localThrowable.getMessage());
		}

		reporter.closeLog();
	}

	public void load(File paramFile)
		throws TaskException
	{
		try
		{
			load(readFile(paramFile));
		}
		catch (IOException localIOException)
		{
			throw new TaskException(localIOException.getMessage(), localIOException);
		}
	}

	public void load(byte[] paramArrayOfByte)
		throws TaskException
	{
		try
		{
			ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(paramArrayOfByte);
			Settings localSettings = new ConfigReader(localByteArrayInputStream).parse();

			applySettings();
			applyNode(localSettings, reporter);
		}
		catch (Exception localException)
		{
			localException.printStackTrace();
			throw new TaskException(localException.getMessage(), localException);
		}
	}

	private byte[] readFile(File paramFile)
		throws IOException
	{
		int flag = Settings.controlFlag;
		FileInputStream localFileInputStream = new FileInputStream(paramFile);
		ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
		int i = -1;
		while ((i = localFileInputStream.read()) != -1)
		{
			localByteArrayOutputStream.write(i);
			if (flag != 0)
				break;
		}
		return localByteArrayOutputStream.toByteArray();
	}

	public void printErrorsTo(PrintStream paramPrintStream)
	{
		reporter.setLogStream(paramPrintStream);
	}

	private void applyNode(Settings paramSettings, ConfigVisitor paramConfigVisitor)
		throws TaskException
	{
		int flag = Settings.controlFlag;
		paramSettings.accept(paramConfigVisitor, null);
		ConfigElement[] arrayOfConfigElement = paramSettings.children;
		if (arrayOfConfigElement == null)
		{
			return;
		}
		for (int i = 0; i < arrayOfConfigElement.length; i++)
		{
			applyNode((Settings)arrayOfConfigElement[i], paramConfigVisitor);
			if (flag != 0)
				break;
		}
	}

	private void applySettings()
		throws TaskException
	{
		if (values.get(strings[16]) != null)
		{
			reporter.setHost((String)values.get(strings[16]));
		}

		if (values.get(strings[8]) != null)
		{
			reporter.setUser((String)values.get(strings[8]));
		}

		if (values.get(strings[7]) != null)
		{
			reporter.setPassword((String)values.get(strings[7]));
		}

		if (values.get(strings[10]) != null)
		{
			reporter.setSandboxed(Boolean.valueOf((String)values.get(strings[10])).booleanValue());
		}

		if (values.get(strings[1]) != null)
		{
			reporter.setVerbose(Boolean.valueOf((String)values.get(strings[1])).booleanValue());
		}

		if (values.get(strings[12]) != null)
		{
			reporter.setLocalDir((String)values.get(strings[12]));
		}

		if (values.get(strings[11]) != null)
		{
			reporter.setTimeout(Integer.parseInt((String)values.get(strings[11])));
		}

		if (values.get(strings[17]) != null)
		{
			reporter.setPort(Integer.parseInt((String)values.get(strings[17])));
		}
	}

	private void initKeyAliases()
	{
		keyAliases.put(strings[5], strings[0]);
		keyAliases.put(strings[2], strings[16]);
		keyAliases.put(strings[15], strings[17]);
		keyAliases.put(strings[14], strings[8]);
		keyAliases.put(strings[4], strings[7]);
		keyAliases.put(strings[13], strings[10]);
		keyAliases.put(strings[3], strings[12]);
		keyAliases.put(strings[6], strings[1]);
		keyAliases.put(strings[9], strings[11]);
	}

	public static void main(String[] paramArrayOfString)
	{
		if (paramArrayOfString.length < 1)
		{
			printUsage();
			if (Settings.controlFlag == 0)
			{
				return;
			}
		}

		try
		{
			new ArchiveTool(paramArrayOfString);
		}
		catch (ConfigException localConfigException)
		{
			System.out.println(localConfigException.getMessage());
		}
	}

	private static void printUsage()
	{
		System.out.println(strings[30]);
		System.out.println("");
		System.out.println(strings[32]);
		System.out.println(strings[23]);
		System.out.println(strings[31]);
		System.out.println("");
		System.out.println(strings[27]);
		System.out.println("");
		System.out.println(strings[26]);
		System.out.println("");
		System.out.println(strings[22]);
		System.out.println("");
		System.out.println(strings[25]);
		System.out.println("");
		System.out.println(strings[33]);
		System.out.println("");
		System.out.println(strings[28]);
		System.out.println("");
		System.out.println(strings[29]);
		System.out.println("");
		System.out.println(strings[21]);
		System.out.println("");
		System.out.println(strings[24]);
		System.out.println(strings[34]);
		System.out.println("");
	}

	private static char[] decodeChars(String paramString)
	{
		char[] arrayOfChar = paramString.toCharArray();
		if (arrayOfChar.length == 1)
		{
			arrayOfChar[0] = (char)(arrayOfChar[0] ^ 0x19);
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
				paramArrayOfChar[j] = ((char)(paramArrayOfChar[j] ^ 0x1D));
				break;
			case 1:
				paramArrayOfChar[j] = ((char)(paramArrayOfChar[j] ^ 0x29));
				break;
			case 2:
				paramArrayOfChar[j] = ((char)(paramArrayOfChar[j] ^ 0x14));
				break;
			case 3:
				paramArrayOfChar[j] = ((char)(paramArrayOfChar[j] ^ 0x57));
				break;
			default:
				paramArrayOfChar[j] = ((char)(paramArrayOfChar[j] ^ 0x19));
			}

		}

		return new String(paramArrayOfChar).intern();
	}

	private static final String[] strings =
	{
	decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")) };
}
