/*
 * Converts MLSEntry objects to and from the single-line fact list of an FTP MLS listing.
 * storeEntry writes each non-null property as a name=value fact ended by a semicolon, followed by
 * a space and the pathname. restoreEntry splits such a line back apart and hands each fact to the
 * matching setter, or to the additional facts when the name is not recognised. Fact names, date
 * patterns and error messages are masked constants, unmasked by decode in the static initializer
 * before any method can run. Dates, types and permissions each have a paired format and parse
 * helper, and every call builds its own buffers and date formatters.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.Flags;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * The MLSEntryAssembler class provides methods to store {@link MLSEntry}
 * instances and split FTP MLS line into {@link MLSEntry} instances.
 *
 * @see MLSEntry
 */
public final class MLSEntryAssembler {

    /**
     * Fact names used both as the written name in storeEntry and as the case-insensitive match
     * keys in restoreEntry; they are assigned in the static initializer.
     */
    private static final String sizeFact;
    private static final String modifyFact;
    private static final String createFact;
    private static final String typeFact;
    private static final String uniqueIdFact;
    private static final String permissionsFact;
    private static final String languageFact;
    private static final String mediaTypeFact;
    private static final String charsetFact;

    /**
     * One character per permission. formatPermissions writes them in the order declared here, and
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

    private static final String emptyString = "";
    private static final String factSeparator = ";";

    /**
     * formatDate picks between these two patterns by whether the time has a millisecond part, and
     * parseDate tries them in reverse order.
     */
    private static final String wholeSecondFormat;
    private static final String fractionalSecondFormat;

    /**
     * Index 0 is the message for a malformed fact, date or type, and index 1 is the message for a
     * line with no space before the pathname.
     */
    private static final String[] errorMessages;

    static {
        // The messages are gathered in a local array and assigned to the final field once they are
        // filled.
        String[] messages = new String[2];
        fractionalSecondFormat = decode("");
        uniqueIdFact = decode("");
        typeFact = decode("");
        sizeFact = decode("");
        charsetFact = decode("");
        mediaTypeFact = decode("");
        createFact = decode("");
        languageFact = decode("");
        permissionsFact = decode("");
        modifyFact = decode("");
        wholeSecondFormat = decode("");
        messages[0] = decode("");
        messages[1] = decode("");
        errorMessages = messages;
    }

    // Constant strings are kept XOR-masked and unmasked when the class is loaded.
    private static String decode(String encoded) {
        char[] cs = encoded.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            // The mask key depends on the character position modulo 5, so it repeats every five
            // characters, and positions 0 and 4 share the same key.
            switch (i % 5) {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 98;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        // Interning makes equal decoded constants share one String instance.
        return new String(cs).intern();
    }

    /**
     * Creates a string representation of the specified <code>MLSEntry</code> object.
     *
     * @param entry <code>MLSEntry</code> instance
     * @return string presentation of the specified <code>MLSEntry</code> instance
     * @throws NullPointerException if the specified <code>entry</code> is <code>null</code>
     */
    public String storeEntry(MLSEntry entry) {
        ArgChecks.requireNonNull(entry);

        // Facts are written in a fixed order: size, modify, create, type, unique id, permissions,
        // language, media type, charset, then additional facts. For example, an entry with only a
        // size of 10 and pathname a.txt becomes sizeFact followed by "=10; a.txt".
        StringBuffer buffer = new StringBuffer();
        if (entry.getSize() != null) {
            appendFact(sizeFact, entry.getSize().toString(), buffer);
        }

        if (entry.getLastModificationDate() != null) {
            appendFact(modifyFact, formatDate(entry.getLastModificationDate()), buffer);
        }

        if (entry.getCreationDate() != null) {
            appendFact(createFact, formatDate(entry.getCreationDate()), buffer);
        }

        if (entry.getType() != null) {
            MLSEntry.Type entryType = entry.getType();
            String osName = entryType.getOsName();
            // getOsName must not be null, because its length is read. A non-empty OS name yields
            // "os=name", and an empty one yields only the type name.
            osName = (osName.length() > 0) ? entryType.getOsName() + equalsChar : emptyString;
            appendFact(typeFact, osName + entryType.getName(), buffer);
        }

        if (entry.getUniqueId() != null) {
            appendFact(uniqueIdFact, entry.getUniqueId(), buffer);
        }
        if (entry.getPermissions() != null) {
            MLSEntry.Permissions permissions = entry.getPermissions();
            String permissionsString = formatPermissions(permissions);
            appendFact(permissionsFact, permissionsString, buffer);
        }

        if (entry.getLanguage() != null) {
            appendFact(languageFact, entry.getLanguage(), buffer);
        }

        if (entry.getMediaType() != null) {
            appendFact(mediaTypeFact, entry.getMediaType(), buffer);
        }

        if (entry.getCharset() != null) {
            appendFact(charsetFact, entry.getCharset(), buffer);
        }

        // This runs unconditionally, so getAdditionalFacts must return a map even when there are
        // no additional facts.
        appendFacts(entry.getAdditionalFacts(), buffer);

        // The pathname always follows a single space. An entry with no facts therefore produces a
        // line that starts with that space.
        buffer.append(spaceChar);
        buffer.append(entry.getPathname());

        return buffer.toString();
    }

    /**
     * Every fact, including the last one, ends with the separator, which is why no separator
     * handling is needed before the space.
     */
    private void appendFact(String fact, String value, StringBuffer buffer) {
        buffer.append(fact).append(equalsChar).append(value).append(factSeparator);
    }

    private void appendFacts(Map facts, StringBuffer buffer) {
        // Keys are cast to String, so a non-String key or value throws ClassCastException. Facts
        // come out in the map's own key iteration order.
        for (Object o : facts.keySet()) {
            String factName = (String) o;
            String factValue = (String) facts.get(factName);
            // Additional facts whose value is null are skipped rather than written as empty
            // values.
            if (factValue != null) {
                appendFact(factName, factValue, buffer);
            }
        }
    }

    /**
     * Retrieves a new object <code>MLSEntry</code> based on the data from the specified
     * FTP MLS line ( or FTP MLST response ).
     *
     * @param mlsEntry FTP MLS line ( or FTP MLST response )
     * @return an new instance of {@link MLSEntry} initialized by data presented in the specified
     * FTP MLS line
     * @throws IllegalArgumentException if the way facts written are incorrect
     * @throws NullPointerException     if the specified string is <code>null</code>
     */
    public MLSEntry restoreEntry(String mlsEntry) {
        ArgChecks.requireNonNull(mlsEntry);
        // Only the first space splits the line, so the pathname may itself contain spaces.
        int pos = mlsEntry.indexOf(spaceChar);
        ArgChecks.checkState(pos, 0L, errorMessages[1]);
        String factsString = mlsEntry.substring(0, pos);
        String pathname = mlsEntry.substring(pos + 1);

        MLSEntry entry = new MLSEntry(pathname);
        // Facts are split on the semicolon, and each fact is then split at its first equals sign,
        // so a value may contain further equals signs.
        String[] factsArray = Flags.split(factsString, factSeparator, false);

        for (int i = 0; i < factsArray.length; i++) {
            String factEntry = factsArray[i];
            pos = factEntry.indexOf(equalsChar);

            ArgChecks.checkArgument(pos, 0L, errorMessages[0]);
            String factName = factEntry.substring(0, pos);
            String factValue = factEntry.substring(pos + 1);

            // Names are compared case-insensitively. If a known fact appears more than once, its
            // setter is called again, so the last occurrence is the one the entry keeps.
            if (sizeFact.equalsIgnoreCase(factName)) {
                // A size value that is not a valid long throws NumberFormatException.
                entry.setSize(new Long(factValue));
            } else if (modifyFact.equalsIgnoreCase(factName)) {
                entry.setLastModificationDate(parseDate(factValue));
            } else if (createFact.equalsIgnoreCase(factName)) {
                entry.setCreationDate(parseDate(factValue));
            } else if (typeFact.equalsIgnoreCase(factName)) {
                entry.setType(parseType(factValue));
            } else if (uniqueIdFact.equalsIgnoreCase(factName)) {
                entry.setUniqueId(factValue);
            } else if (permissionsFact.equalsIgnoreCase(factName)) {
                // The permission value is lowercased before parsing, so "RW" and "rw" grant the
                // same flags.
                entry.setPermissions(parsePermissions(factValue.toLowerCase()));
            } else if (languageFact.equalsIgnoreCase(factName)) {
                entry.setLanguage(factValue);
            } else if (mediaTypeFact.equalsIgnoreCase(factName)) {
                entry.setMediaType(factValue);
            } else if (charsetFact.equalsIgnoreCase(factName)) {
                entry.setCharset(factValue);
            } else {
                // Any fact name that matches none of the known names is stored verbatim as an
                // additional fact.
                entry.setAdditionalFact(factName, factValue);
            }
        }

        return entry;
    }

    private String formatDate(Date date) {
        // For example, 2000 ms uses the whole-second pattern and 1500 ms uses the fractional one.
        // A negative time such as -1500 ms leaves a remainder of -500, so it also takes the
        // fractional pattern.
        String formatString = (date.getTime() % 1000 == 0) ? wholeSecondFormat : fractionalSecondFormat;
        return new SimpleDateFormat(formatString).format(date);
    }

    /**
     * The fractional pattern is tried first and the whole-second pattern second. Only when both
     * throw ParseException does the method raise IllegalArgumentException with message 0.
     */
    private Date parseDate(String value) {
        try {
            return new SimpleDateFormat(fractionalSecondFormat).parse(value);
        } catch (ParseException ex) {
            // fall back to the whole-second format
        }
        try {
            return new SimpleDateFormat(wholeSecondFormat).parse(value);
        } catch (ParseException ex) {
            // neither format matched
        }

        throw new IllegalArgumentException(errorMessages[0]);
    }

    private MLSEntry.Type parseType(String value) {
        // The four predefined types are matched by name, ignoring case. Any other value must
        // contain an equals sign and is split at the first one into a new Type.
        if (MLSEntry.Type.FILE.getName().equalsIgnoreCase(value)) {
            return MLSEntry.Type.FILE;
        }
        if (MLSEntry.Type.CURRENT_DIRECTORY.getName().equalsIgnoreCase(value)) {
            return MLSEntry.Type.CURRENT_DIRECTORY;
        }
        if (MLSEntry.Type.PARENT_DIRECTORY.getName().equalsIgnoreCase(value)) {
            return MLSEntry.Type.PARENT_DIRECTORY;
        }
        if (MLSEntry.Type.DIRECTORY.getName().equalsIgnoreCase(value)) {
            return MLSEntry.Type.DIRECTORY;
        }
        int pos = value.indexOf(equalsChar);
        ArgChecks.checkArgument(pos, 0L, errorMessages[0]);
        String typeName = value.substring(0, pos);
        String typeValue = value.substring(pos + 1);
        return new MLSEntry.Type(typeName, typeValue);
    }

    /**
     * Flags are appended in declaration order, so an entry that allows only reading and writing
     * produces "rw".
     */
    private String formatPermissions(MLSEntry.Permissions entryPermissions) {
        StringBuffer buffer = new StringBuffer();

        if (entryPermissions.isFileAppendingAllowed()) {
            buffer.append(appendFlag);
        }
        if (entryPermissions.isFileCreationAllowed()) {
            buffer.append(createFlag);
        }
        if (entryPermissions.isDeletionAllowed()) {
            buffer.append(deleteFlag);
        }
        if (entryPermissions.isDirectoryEnteringAllowed()) {
            buffer.append(enterFlag);
        }
        if (entryPermissions.isRenamingAllowed()) {
            buffer.append(renameFlag);
        }
        if (entryPermissions.isListingAllowed()) {
            buffer.append(listFlag);
        }
        if (entryPermissions.isDirectoryCreationAllowed()) {
            buffer.append(mkdirFlag);
        }
        if (entryPermissions.isDirectoryPurgingAllowed()) {
            buffer.append(purgeFlag);
        }
        if (entryPermissions.isFileReadingAllowed()) {
            buffer.append(readFlag);
        }
        if (entryPermissions.isFileWritingAllowed()) {
            buffer.append(writeFlag);
        }

        return buffer.toString();
    }

    /**
     * Unknown characters are ignored and repeated flags simply set the same permission again. An
     * empty string calls no setter, so the new Permissions object is returned unchanged.
     */
    private MLSEntry.Permissions parsePermissions(String permissionsString) {
        MLSEntry.Permissions permissions = new MLSEntry.Permissions();
        int i = 0;
        int l = permissionsString.length();
        while (i < l) {
            char ch = permissionsString.charAt(i++);

            if (appendFlag == ch) {
                permissions.setFileAppendingAllowed(true);
            } else if (createFlag == ch) {
                permissions.setFileCreationAllowed(true);
            } else if (deleteFlag == ch) {
                permissions.setDeletionAllowed(true);
            } else if (enterFlag == ch) {
                permissions.setDirectoryEnteringAllowed(true);
            } else if (renameFlag == ch) {
                permissions.setRenamingAllowed(true);
            } else if (listFlag == ch) {
                permissions.setListingAllowed(true);
            } else if (mkdirFlag == ch) {
                permissions.setDirectoryCreationAllowed(true);
            } else if (purgeFlag == ch) {
                permissions.setDirectoryPurgingAllowed(true);
            } else if (readFlag == ch) {
                permissions.setFileReadingAllowed(true);
            } else if (writeFlag == ch) {
                permissions.setFileWritingAllowed(true);
            }
        }

        return permissions;
    }
}
