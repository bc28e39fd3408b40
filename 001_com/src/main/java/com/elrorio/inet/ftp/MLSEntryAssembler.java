package com.elrorio.inet.ftp;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.Wildcard;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;

public final class MLSEntryAssembler
{
	private static final String sizeKey;
	private static final String lastModifiedKey;
	private static final String creationKey;
	private static final String typeKey;
	private static final String uniqueIdKey;
	private static final String permissionsKey;
	private static final String languageKey;
	private static final String mediaTypeKey;
	private static final String charsetKey;
	
	private static final char appendFlag = 'a';
	private static final char createFlag = 'c';
	private static final char deleteFlag = 'd';
	private static final char enterFlag = 'e';
	private static final char renameFlag = 'f';
	private static final char listFlag = 'l';
	private static final char mkdirFlag = 'm';
	private static final char purgeFlag = 'p';
	private static final char readFlag = 'r';
	private static final char writeFlag = 'w';
    private static final char space = ' ';
    
	private static final char equalsSign = '=';
    private static final String emptyString = "";
    private static final String factSeparator = ";";
    
    private static final DateFormat secondsFormat;
    private static final DateFormat millisFormat;
    private static String[] messages;

	public String storeEntry(MLSEntry entry)
	{
		ArgChecks.checkNotNull(entry);
		StringBuffer buffer = new StringBuffer();
		if (entry.getSize() != null)
		{
			appendFact(sizeKey, entry.getSize().toString(), buffer);
		}
		if (entry.getLastModificationDate() != null)
		{
			appendFact(lastModifiedKey, formatDate(entry.getLastModificationDate()), buffer);
		}
		if (entry.getCreationDate() != null)
		{
			appendFact(creationKey, formatDate(entry.getCreationDate()), buffer);
		}
		if (entry.getType() != null)
		{
			MLSEntry.Type type = entry.getType();
			appendFact(typeKey, new StringBuffer().append(type.getOsName().length() > 0 ? new StringBuffer().append(type.getOsName()).append(equalsSign).toString() : emptyString).append(type.getName()).toString(), buffer);
		}
		if (entry.getUniqueId() != null)
		{
			appendFact(uniqueIdKey, entry.getUniqueId(), buffer);
		}
		if (entry.getPermissions() != null)
		{
			MLSEntry.Permissions permissions = entry.getPermissions();
			appendFact(permissionsKey, formatPermissions(permissions), buffer);
		}
		if (entry.getLanguage() != null)
		{
			appendFact(languageKey, entry.getLanguage(), buffer);
		}
		if (entry.getMediaType() != null)
		{
			appendFact(mediaTypeKey, entry.getMediaType(), buffer);
		}
		if (entry.getCharset() != null)
		{
			appendFact(charsetKey, entry.getCharset(), buffer);
		}
		appendFacts(entry.getAdditionalFacts(), buffer);
		buffer.append(space);
		buffer.append(entry.getPathname());
		return buffer.toString();
	}

	private void appendFact(String name, String value, StringBuffer buffer)
	{
		buffer.append(name).append(equalsSign).append(value).append(factSeparator);
	}
	
	private void appendFacts(Map facts, StringBuffer buffer)
	{
		for (String name : (Set<String>)facts.keySet())
		{
			String value = (String)facts.get(name);
			if (value == null)
			{
				continue;
			}
            appendFact(name, value, buffer);
		}
	}
	
	public MLSEntry restoreEntry(String line)
	{
		ArgChecks.checkNotNull(line);
		int pathnameStart = line.indexOf(space);
		ArgChecks.checkGreaterThan(pathnameStart, 0L, messages[1]);
		String[] facts = Wildcard.split(line.substring(0, pathnameStart), factSeparator, false);
		String pathname = line.substring(pathnameStart + 1);
		MLSEntry entry = new MLSEntry(pathname);
		for (String fact : facts)
		{
			int nameEnd = fact.indexOf(equalsSign);
			ArgChecks.checkNotLessThan(nameEnd, 0L, messages[0]);
			String name = fact.substring(0, nameEnd);
			String value = fact.substring(nameEnd + 1);
			if (sizeKey.equalsIgnoreCase(name))
			{
				entry.setSize(new Long(value));
			}
			else if (lastModifiedKey.equalsIgnoreCase(name))
			{
				entry.setLastModificationDate(parseDate(value));
			}
			else if (creationKey.equalsIgnoreCase(name))
			{
				entry.setCreationDate(parseDate(value));
			}
			else if (typeKey.equalsIgnoreCase(name))
			{
				entry.setType(parseType(value));
			}
			else if (uniqueIdKey.equalsIgnoreCase(name))
			{
				entry.setUniqueId(value);
			}
			else if (permissionsKey.equalsIgnoreCase(name))
			{
				entry.setPermissions(parsePermissions(value.toLowerCase()));
			}
			else if (languageKey.equalsIgnoreCase(name))
			{
				entry.setLanguage(value);
			}
			else if (mediaTypeKey.equalsIgnoreCase(name))
			{
				entry.setMediaType(value);
			}
			else if (charsetKey.equalsIgnoreCase(name))
			{
				entry.setCharset(value);
			}
			else
			{
				entry.setAdditionalFact(name, value);
			}
		}
		return entry;
	}

	private String formatDate(Date date)
	{
        return date.getTime() % 1000L == 0L ? secondsFormat.format(date) : millisFormat.format(date);
	}
	
	private Date parseDate(String dateString)
	{
		try
		{
			return millisFormat.parse(dateString);
		}
		catch (ParseException e)
		{
			// Try again without milliseconds.
			try
			{
				return secondsFormat.parse(dateString);
			}
			catch (ParseException e2)
			{
			}
		}
        throw new IllegalArgumentException(messages[0]);
	}
	
	private MLSEntry.Type parseType(String typeString)
	{
		if (MLSEntry.Type.FILE.getName().equalsIgnoreCase(typeString))
		{
			return MLSEntry.Type.FILE;
		}
		if (MLSEntry.Type.CURRENT_DIRECTORY.getName().equalsIgnoreCase(typeString))
		{
			return MLSEntry.Type.CURRENT_DIRECTORY;
		}
		if (MLSEntry.Type.PARENT_DIRECTORY.getName().equalsIgnoreCase(typeString))
		{
			return MLSEntry.Type.PARENT_DIRECTORY;
		}
		if (MLSEntry.Type.DIRECTORY.getName().equalsIgnoreCase(typeString))
		{
			return MLSEntry.Type.DIRECTORY;
		}
		int equalsPos = typeString.indexOf(equalsSign);
		ArgChecks.checkNotLessThan(equalsPos, 0L, messages[0]);
		String name = typeString.substring(0, equalsPos);
		String value = typeString.substring(equalsPos + 1);
		return new MLSEntry.Type(name, value);
	}
	
	private String formatPermissions(MLSEntry.Permissions permissions)
	{
		StringBuffer buffer = new StringBuffer();
		if (permissions.isFileAppendingAllowed())
		{
			buffer.append(appendFlag);
		}
		if (permissions.isFileCreationAllowed())
		{
			buffer.append(createFlag);
		}
		if (permissions.isDeletionAllowed())
		{
			buffer.append(deleteFlag);
		}
		if (permissions.isDirectoryEnteringAllowed())
		{
			buffer.append(enterFlag);
		}
		if (permissions.isRenamingAllowed())
		{
			buffer.append(renameFlag);
		}
		if (permissions.isListingAllowed())
		{
			buffer.append(listFlag);
		}
		if (permissions.isDirectoryCreationAllowed())
		{
			buffer.append(mkdirFlag);
		}
		if (permissions.isDirectoryPurgingAllowed())
		{
			buffer.append(purgeFlag);
		}
		if (permissions.isFileReadingAllowed())
		{
			buffer.append(readFlag);
		}
		if (permissions.isFileWritingAllowed())
		{
			buffer.append(writeFlag);
		}
		return buffer.toString();
	}
	
	private MLSEntry.Permissions parsePermissions(String permissionsString)
	{
		MLSEntry.Permissions permissions = new MLSEntry.Permissions();
		int length = permissionsString.length();
		for (int i = 0; i < length; i++)
		{
			char flag = permissionsString.charAt(i);
			if (appendFlag == flag)
			{
				permissions.setFileAppendingAllowed(true);
			}
			else if (createFlag == flag)
			{
				permissions.setFileCreationAllowed(true);
			}
			else if (deleteFlag == flag)
			{
				permissions.setDeletionAllowed(true);
			}
			else if (enterFlag == flag)
			{
				permissions.setDirectoryEnteringAllowed(true);
			}
			else if (renameFlag == flag)
			{
				permissions.setRenamingAllowed(true);
			}
			else if (listFlag == flag)
			{
				permissions.setListingAllowed(true);
			}
			else if (mkdirFlag == flag)
			{
				permissions.setDirectoryCreationAllowed(true);
			}
			else if (purgeFlag == flag)
			{
				permissions.setDirectoryPurgingAllowed(true);
			}
			else if (readFlag == flag)
			{
				permissions.setFileReadingAllowed(true);
			}
			else if (writeFlag == flag)
			{
				permissions.setFileWritingAllowed(true);
			}
		}
		return permissions;
	}

	static 
	{
        String[] strings = new String[4];
        char[] chars = "".toCharArray();
        for(int i = 0; i < chars.length; i++)
            chars[i] ^= switch (i % 5) {
            case 0 -> '\u0003';
            case 1 -> 'G';
            case 2 -> '|';
            case 3 -> '\033';
            default -> '\016';
            };
        sizeKey = (new String(chars)).intern();
        chars = "".toCharArray();
        for(int i = 0; i < chars.length; i++)
            chars[i] ^= switch (i % 5) {
            case 0 -> '\u0003';
            case 1 -> 'G';
            case 2 -> '|';
            case 3 -> '\033';
            default -> '\016';
            };
        lastModifiedKey = (new String(chars)).intern();
        chars = "".toCharArray();
        for(int i = 0; i < chars.length; i++)
            chars[i] ^= switch (i % 5) {
            case 0 -> '\u0003';
            case 1 -> 'G';
            case 2 -> '|';
            case 3 -> '\033';
            default -> '\016';
            };
        creationKey = (new String(chars)).intern();
        chars = "".toCharArray();
        for(int i = 0; i < chars.length; i++)
            chars[i] ^= switch (i % 5) {
            case 0 -> '\u0003';
            case 1 -> 'G';
            case 2 -> '|';
            case 3 -> '\033';
            default -> '\016';
            };
        typeKey = (new String(chars)).intern();
        chars = "".toCharArray();
        for(int i = 0; i < chars.length; i++)
            chars[i] ^= switch (i % 5) {
            case 0 -> '\u0003';
            case 1 -> 'G';
            case 2 -> '|';
            case 3 -> '\033';
            default -> '\016';
            };
        uniqueIdKey = (new String(chars)).intern();
        chars = "".toCharArray();
        for(int i = 0; i < chars.length; i++)
            chars[i] ^= switch (i % 5) {
            case 0 -> '\u0003';
            case 1 -> 'G';
            case 2 -> '|';
            case 3 -> '\033';
            default -> '\016';
            };
        permissionsKey = (new String(chars)).intern();
        chars = "".toCharArray();
        for(int i = 0; i < chars.length; i++)
            chars[i] ^= switch (i % 5) {
            case 0 -> '\u0003';
            case 1 -> 'G';
            case 2 -> '|';
            case 3 -> '\033';
            default -> '\016';
            };
        languageKey = (new String(chars)).intern();
        chars = "".toCharArray();
        for(int i = 0; i < chars.length; i++)
            chars[i] ^= switch (i % 5) {
            case 0 -> '\u0003';
            case 1 -> 'G';
            case 2 -> '|';
            case 3 -> '\033';
            default -> '\016';
            };
        mediaTypeKey = (new String(chars)).intern();
        chars = "".toCharArray();
        for(int i = 0; i < chars.length; i++)
            chars[i] ^= switch (i % 5) {
            case 0 -> '\u0003';
            case 1 -> 'G';
            case 2 -> '|';
            case 3 -> '\033';
            default -> '\016';
            };
        charsetKey = (new String(chars)).intern();
        chars = "".toCharArray();
        for(int i = 0; i < chars.length; i++)
            chars[i] ^= switch (i % 5) {
            case 0 -> '\u0003';
            case 1 -> 'G';
            case 2 -> '|';
            case 3 -> '\033';
            default -> '\016';
            };
        strings[0] = (new String(chars)).intern();
        chars = "".toCharArray();
        for(int i = 0; i < chars.length; i++)
            chars[i] ^= switch (i % 5) {
            case 0 -> '\u0003';
            case 1 -> 'G';
            case 2 -> '|';
            case 3 -> '\033';
            default -> '\016';
            };
        strings[1] = (new String(chars)).intern();
        chars = "".toCharArray();
        for(int i = 0; i < chars.length; i++)
            chars[i] ^= switch (i % 5) {
            case 0 -> '\u0003';
            case 1 -> 'G';
            case 2 -> '|';
            case 3 -> '\033';
            default -> '\016';
            };
        strings[2] = (new String(chars)).intern();
        chars = "".toCharArray();
        for(int i = 0; i < chars.length; i++)
            chars[i] ^= switch (i % 5) {
            case 0 -> '\u0003';
            case 1 -> 'G';
            case 2 -> '|';
            case 3 -> '\033';
            default -> '\016';
            };
        strings[3] = (new String(chars)).intern();
        messages = strings;
		secondsFormat = new SimpleDateFormat(messages[3]);
		millisFormat = new SimpleDateFormat(messages[2]);
	}
}
