/*
 * Converts MLSEntry objects to and from a one-line form: a run of name=value facts, each ending in
 * a semicolon, then a space and the pathname. storeEntry writes the known facts in a fixed order
 * and then any additional facts. restoreEntry splits the line at its first space, splits the
 * facts, and sends each one by case-insensitive name to a setter or to the additional facts.
 * Dates, types and permissions each have a format helper and a parse helper. The only state is
 * static constants, built by decode during class initialisation.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.ByteStrings;
import com.elrorio.util.ArgChecks;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds no instance state. Each call builds its own buffers and SimpleDateFormat objects, so no
 * formatter is shared between calls or threads.
 */
public final class MLSEntryAssembler {

    /**
     * Names of the standard facts. Parsing compares them ignoring case, so a fact name in any case
     * maps to the same setter.
     */
    private static final String sizeKey = decode("");
    private static final String modifyKey = decode("");
    private static final String createKey = decode("");
    private static final String typeKey = decode("");
    private static final String uniqueIdKey = decode("");
    private static final String permissionsKey = decode("");
    private static final String languageKey = decode("");
    private static final String mediaTypeKey = decode("");
    private static final String charsetKey = decode("");
    /**
     * One-letter permission flags. formatPermissions writes them in the order declared here, and
     * parsePermissions accepts them in any order.
     */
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
    private static final char spaceChar = ' ';
    private static final char equalsChar = '=';
    /**
     * Used as the type prefix when the type has no OS name, so only the bare type name is written.
     */
    private static final String emptyString = "";
    private static final String factSeparator = ";";
    /**
     * Pattern used when a date falls on a whole second.
     */
    private static final String shortDateFormat = decode("");

    // Reverses the XOR encoding of the string constants.
    private static String decode(String value) {
        // Each character is XORed with one of five fixed keys, picked by its index modulo 5. For
        // example, index 7 gives 7 % 5 = 2 and uses the third key. XOR undoes itself, so applying
        // the same keys again returns the input.
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning lets equal decoded constants share one String instance.
        return new String(chars).intern();
    }

    public String storeEntry(MLSEntry entry) {
        ArgChecks.checkNotNull(entry);
        // Facts are appended as the standard fields are checked. A null getter skips its fact
        // entirely rather than writing an empty value.
        StringBuffer facts = new StringBuffer();
        if (entry.getSize() != null) {
            appendField(sizeKey, entry.getSize().toString(), facts);
        }
        if (entry.getLastModificationDate() != null) {
            appendField(modifyKey, formatDate(entry.getLastModificationDate()), facts);
        }
        if (entry.getCreationDate() != null) {
            appendField(createKey, formatDate(entry.getCreationDate()), facts);
        }
        if (entry.getType() != null) {
            MLSEntry.Type type = entry.getType();
            // A type with a non-empty OS name is written as osName=name, which parseType later
            // splits at the first '='. Otherwise only the name is written.
            String value = (type.getOsName().length() > 0 ? type.getOsName() + equalsChar : emptyString) + type.getName();
            appendField(typeKey, value, facts);
        }
        if (entry.getUniqueId() != null) {
            appendField(uniqueIdKey, entry.getUniqueId(), facts);
        }
        if (entry.getPermissions() != null) {
            MLSEntry.Permissions permissions = entry.getPermissions();
            appendField(permissionsKey, formatPermissions(permissions), facts);
        }
        if (entry.getLanguage() != null) {
            appendField(languageKey, entry.getLanguage(), facts);
        }
        if (entry.getMediaType() != null) {
            appendField(mediaTypeKey, entry.getMediaType(), facts);
        }
        if (entry.getCharset() != null) {
            appendField(charsetKey, entry.getCharset(), facts);
        }
        // Additional facts follow the standard ones, in the map's iteration order. The map must
        // not be null, because it is iterated directly.
        appendFacts(entry.getAdditionalFacts(), facts);
        // Every fact ends with the separator, so the space comes straight after the last
        // semicolon. With no facts at all, the result begins with the space.
        facts.append(spaceChar);
        facts.append(entry.getPathname());
        return facts.toString();
    }

    private void appendField(String name,
                             String value,
                             StringBuffer buffer) {
        // Writes name=value; with no escaping, so a value containing the separator or a space
        // changes how the line splits later.
        buffer.append(name).append(equalsChar).append(value).append(factSeparator);
    }

    private void appendFacts(Map facts,
                             StringBuffer buffer) {
        // Entries whose value is null are skipped, so they produce no fact.
        for (Iterator i = facts.keySet().iterator(); i.hasNext();) {
            String name = (String) i.next();
            String value = (String) facts.get(name);
            if (value != null) {
                appendField(name, value, buffer);
            }
        }
    }

    /**
     * Pattern for dates that carry milliseconds. parseDate tries it first.
     */
    private static final String preciseDateFormat = decode("");
    /**
     * Index 1 is used when no space separates the facts from the pathname. Index 0 is used for a
     * fact, date or type that cannot be split or parsed.
     */
    private static final String[] errorMessages = {
        decode(""),
        decode("")
    };

    public MLSEntry restoreEntry(String entry) {
        ArgChecks.checkNotEmpty(entry);
        // Only the first space counts, so the pathname may contain more spaces. The check that
        // follows rejects a line that starts with a space or has none.
        int facts = entry.indexOf(spaceChar);
        ArgChecks.checkGreaterThan(facts, 0, errorMessages[1]);
        String fact = entry.substring(0, facts);
        String pathname = entry.substring(facts + 1);
        MLSEntry mlsEntry = new MLSEntry(pathname);
        String[] factArray = ByteStrings.split(fact, factSeparator, false);
        for (int i = 0; i < factArray.length; i++) {
            String field = factArray[i];
            int equals = field.indexOf(equalsChar);
            // Each fact needs an '='. The split is at the first one, so a value may itself contain
            // '='.
            ArgChecks.checkNotLessThan(equals, 0, errorMessages[0]);
            String name = field.substring(0, equals);
            String value = field.substring(equals + 1);
            if (sizeKey.equalsIgnoreCase(name)) {
                // A non-numeric size makes the Long constructor throw NumberFormatException.
                mlsEntry.setSize(new Long(value));
            } else if (modifyKey.equalsIgnoreCase(name)) {
                mlsEntry.setLastModificationDate(parseDate(value));
            } else if (createKey.equalsIgnoreCase(name)) {
                mlsEntry.setCreationDate(parseDate(value));
            } else if (typeKey.equalsIgnoreCase(name)) {
                mlsEntry.setType(parseType(value));
            } else if (uniqueIdKey.equalsIgnoreCase(name)) {
                mlsEntry.setUniqueId(value);
            } else if (permissionsKey.equalsIgnoreCase(name)) {
                // The flags are lowercased before parsing, so uppercase letters match the
                // lowercase flag constants.
                mlsEntry.setPermissions(parsePermissions(value.toLowerCase()));
            } else if (languageKey.equalsIgnoreCase(name)) {
                mlsEntry.setLanguage(value);
            } else if (mediaTypeKey.equalsIgnoreCase(name)) {
                mlsEntry.setMediaType(value);
            } else if (charsetKey.equalsIgnoreCase(name)) {
                mlsEntry.setCharset(value);
            } else {
                // Any name not recognised is kept as an additional fact, which storeEntry writes
                // back after the standard facts.
                mlsEntry.setAdditionalFact(name, value);
            }
        }
        return mlsEntry;
    }

    private String formatDate(Date date) {
        // The format depends on whether the time has a millisecond part. A time of 2000 ms gives
        // 2000 % 1000 = 0 and uses the short format; 1500 ms gives 500 and uses the precise
        // format. No time zone is set, so the JVM default is used.
        SimpleDateFormat format = new SimpleDateFormat(date.getTime() % 1000 == 0 ? shortDateFormat : preciseDateFormat);
        return format.format(date);
    }

    private Date parseDate(String date) {
        Date result = null;
        try {
            // Only a ParseException from the precise pattern falls back to the short pattern. If
            // both fail, an IllegalArgumentException is thrown.
            result = new SimpleDateFormat(preciseDateFormat).parse(date);
        } catch (ParseException pe) {
            try {
                result = new SimpleDateFormat(shortDateFormat).parse(date);
            } catch (ParseException ex) {
                throw new IllegalArgumentException(errorMessages[0]);
            }
        }
        return result;
    }

    private MLSEntry.Type parseType(String type) {
        // Each of the four predefined types is matched by name, ignoring case, and the shared
        // constant is returned.
        if (MLSEntry.Type.FILE.getName().equalsIgnoreCase(type)) {
            return MLSEntry.Type.FILE;
        } else if (MLSEntry.Type.CURRENT_DIRECTORY.getName().equalsIgnoreCase(type)) {
            return MLSEntry.Type.CURRENT_DIRECTORY;
        } else if (MLSEntry.Type.PARENT_DIRECTORY.getName().equalsIgnoreCase(type)) {
            return MLSEntry.Type.PARENT_DIRECTORY;
        } else if (MLSEntry.Type.DIRECTORY.getName().equalsIgnoreCase(type)) {
            return MLSEntry.Type.DIRECTORY;
        } else {
            // Any other value must be osName=name and becomes a new Type. A value without '=' is
            // rejected with the first error message.
            int equals = type.indexOf(equalsChar);
            ArgChecks.checkNotLessThan(equals, 0, errorMessages[0]);
            String osName = type.substring(0, equals);
            String name = type.substring(equals + 1);
            return new MLSEntry.Type(osName, name);
        }
    }

    private String formatPermissions(MLSEntry.Permissions permissions) {
        StringBuffer result = new StringBuffer();
        if (permissions.isFileAppendingAllowed()) {
            result.append(appendFlag);
        }
        if (permissions.isFileCreationAllowed()) {
            result.append(createFlag);
        }
        if (permissions.isDeletionAllowed()) {
            result.append(deleteFlag);
        }
        if (permissions.isDirectoryEnteringAllowed()) {
            result.append(enterFlag);
        }
        if (permissions.isRenamingAllowed()) {
            result.append(renameFlag);
        }
        if (permissions.isListingAllowed()) {
            result.append(listFlag);
        }
        if (permissions.isDirectoryCreationAllowed()) {
            result.append(mkdirFlag);
        }
        if (permissions.isDirectoryPurgingAllowed()) {
            result.append(purgeFlag);
        }
        if (permissions.isFileReadingAllowed()) {
            result.append(readFlag);
        }
        if (permissions.isFileWritingAllowed()) {
            result.append(writeFlag);
        }
        return result.toString();
    }

    private MLSEntry.Permissions parsePermissions(String value) {
        MLSEntry.Permissions result = new MLSEntry.Permissions();
        // Letters that are not flags are ignored, and a repeated letter just sets the same
        // permission again. An empty value gives a Permissions object with nothing set.
        for (int i = 0, length = value.length(); i < length; i++) {
            char c = value.charAt(i);
            if (appendFlag == c) {
                result.setFileAppendingAllowed(true);
            } else if (createFlag == c) {
                result.setFileCreationAllowed(true);
            } else if (deleteFlag == c) {
                result.setDeletionAllowed(true);
            } else if (enterFlag == c) {
                result.setDirectoryEnteringAllowed(true);
            } else if (renameFlag == c) {
                result.setRenamingAllowed(true);
            } else if (listFlag == c) {
                result.setListingAllowed(true);
            } else if (mkdirFlag == c) {
                result.setDirectoryCreationAllowed(true);
            } else if (purgeFlag == c) {
                result.setDirectoryPurgingAllowed(true);
            } else if (readFlag == c) {
                result.setFileReadingAllowed(true);
            } else if (writeFlag == c) {
                result.setFileWritingAllowed(true);
            }
        }
        return result;
    }
}
