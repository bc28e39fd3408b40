/*
 * Converts between RawRecord objects and one line of text made of key=value attributes, a single
 * space and the entry name. formatRecord writes the known fields in a fixed order and then any
 * extra attributes. parseRecord reverses this by splitting at the first space and sending each
 * recognized key to its setter, keeping unknown keys as extra attributes. Dates, entry types and
 * permission letters each have a paired format and parse helper. All keys, messages and date
 * patterns are static and are restored once at class load.
 */
package com.elrorio.inet.format;

import com.elrorio.inet.fs.Permissions;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;

public final class RecordCodec {

    /**
     * These are the attribute keys. Parsing matches them without regard to case, and a key that
     * matches none of them is stored as an extra attribute.
     */
    private static final String sizeKey;
    private static final String firstDateKey;
    private static final String secondDateKey;
    private static final String typeKey;
    private static final String targetKey;
    private static final String permissionsKey;
    private static final String ownerKey;
    private static final String groupKey;
    private static final String linkKey;
    private static final char FLAG_CHAR_A = 'a';
    private static final char FLAG_CHAR_C = 'c';
    private static final char FLAG_CHAR_D = 'd';
    private static final char FLAG_CHAR_E = 'e';
    private static final char FLAG_CHAR_F = 'f';
    private static final char FLAG_CHAR_L = 'l';
    private static final char FLAG_CHAR_M = 'm';
    private static final char FLAG_CHAR_P = 'p';
    private static final char FLAG_CHAR_R = 'r';
    private static final char FLAG_CHAR_W = 'w';
    private static final char SPACE = ' ';
    private static final char EQUALS = '=';
    private static final String EMPTY = "";
    /**
     * The two date formats differ in whether milliseconds are written. formatDate picks one per
     * value, and parseDate tries the millisecond one first.
     */
    private static final DateFormat secondsDateFormat;
    private static final DateFormat millisDateFormat;
    /**
     * messages[0] is reported when a record has no space before its name. messages[1] is reported
     * for a malformed attribute, type or date.
     */
    private static final String[] messages;

    /**
     * Each field is written only when non-null, in this order: size, first date, second date,
     * type, target, permissions, owner, group, link, then the extra attributes. The name comes
     * last, after one space.
     */
    public String formatRecord(RawRecord aRecord) {
        Assert.notNull(aRecord);
        StringBuffer sb = new StringBuffer();
        if(aRecord.getSize() != null) {
            this.appendAttribute(sizeKey, aRecord.getSize().toString(), sb);
        }

        if(aRecord.getFirstDate() != null) {
            this.appendAttribute(firstDateKey, this.formatDate(aRecord.getFirstDate()), sb);
        }

        if(aRecord.getSecondDate() != null) {
            this.appendAttribute(secondDateKey, this.formatDate(aRecord.getSecondDate()), sb);
        }

        if(aRecord.getType() != null) {
            // A custom type is written as key=value inside the attribute value. A predefined type
            // has an empty key and is written as its bare value.
            EntryType perms = aRecord.getType();
            StringBuffer sb1 = new StringBuffer();
            if(perms.getKey().length() > 0) {
                sb1.append(perms.getKey()).append('=');
            }

            sb1.append(perms.getValue());
            this.appendAttribute(typeKey, sb1.toString(), sb);
        }

        if(aRecord.getTarget() != null) {
            this.appendAttribute(targetKey, aRecord.getTarget(), sb);
        }

        if(aRecord.getPermissions() != null) {
            Permissions perms1 = aRecord.getPermissions();
            this.appendAttribute(permissionsKey, this.formatPermissions(perms1), sb);
        }

        if(aRecord.getOwner() != null) {
            this.appendAttribute(ownerKey, aRecord.getOwner(), sb);
        }

        if(aRecord.getGroup() != null) {
            this.appendAttribute(groupKey, aRecord.getGroup(), sb);
        }

        if(aRecord.getLink() != null) {
            this.appendAttribute(linkKey, aRecord.getLink(), sb);
        }

        // Extra attributes follow the known fields. Because parseRecord tests the known keys
        // first, an extra attribute whose key equals a known key, ignoring case, is read back as
        // that known field.
        this.appendAttributes(aRecord.getAttributes(), sb);
        sb.append(' ');
        // A name may contain spaces, because parseRecord splits only at the first space and takes
        // everything after it as the name. This holds as long as no attribute value contains a
        // space.
        sb.append(aRecord.getName());
        return sb.toString();
    }

    private void appendAttribute(String key, String value, StringBuffer sb) {
        sb.append(key).append('=').append(value).append("");
    }

    /**
     * The key set is iterated with an unchecked cast to String keys and values, in the map's own
     * iteration order. Entries with null values are skipped and so do not appear in the output.
     */
    private void appendAttributes(Map aMap, StringBuffer sb) {
        for (String key : (Set<String>) aMap.keySet()) {
            String value = (String)aMap.get(key);
            if(value != null) {
                this.appendAttribute(key, value, sb);
            }
        }

    }

    public RawRecord parseRecord(String aRecord) {
        Assert.isValidString(aRecord);
        // A space is required: its index must be at least 0, or the Assert fails with messages[0].
        // For example, in "k=v name" start is 3, so attrData is "k=v" and name is "name".
        int start = aRecord.indexOf(32);
        Assert.greaterOrEqual(start, 0L, messages[0]);
        String attrData = aRecord.substring(0, start);
        String name = aRecord.substring(start + 1);
        RawRecord rec = new RawRecord(name);
        String[] tokens = StringTools.split(attrData, "", false);

        for(int i = 0; i < tokens.length; ++i) {
            String token = tokens[i];
            // The '=' must follow at least one key character, so "=v" or a token without '=' fails
            // with messages[1]. The value is everything after the first '=', so "k=a=b" gives key
            // "k" and value "a=b".
            int p = token.indexOf(61);
            Assert.greater(p, 0L, messages[1]);
            String key = token.substring(0, p);
            String value = token.substring(p + 1);
            if(sizeKey.equalsIgnoreCase(key)) {
                // A non-numeric size makes the Long constructor throw NumberFormatException, which
                // is not caught here.
                rec.setSize(new Long(value));
            } else if(firstDateKey.equalsIgnoreCase(key)) {
                rec.setFirstDate(this.parseDate(value));
            } else if(secondDateKey.equalsIgnoreCase(key)) {
                rec.setSecondDate(this.parseDate(value));
            } else if(typeKey.equalsIgnoreCase(key)) {
                rec.setType(this.parseType(value));
            } else if(targetKey.equalsIgnoreCase(key)) {
                rec.setTarget(value);
            } else if(permissionsKey.equalsIgnoreCase(key)) {
                // Permission letters are lowercased first, so upper-case flags are accepted too.
                rec.setPermissions(this.parsePermissions(value.toLowerCase()));
            } else if(ownerKey.equalsIgnoreCase(key)) {
                rec.setOwner(value);
            } else if(groupKey.equalsIgnoreCase(key)) {
                rec.setGroup(value);
            } else if(linkKey.equalsIgnoreCase(key)) {
                rec.setLink(value);
            } else {
                rec.putAttribute(key, value);
            }
        }

        return rec;
    }

    private String formatDate(Date aDate) {
        // Whole-second times use the shorter pattern. For example, 2000 ms gives 2000 % 1000 = 0
        // and the seconds format, while 1500 ms gives 500 and the millisecond format.
        DateFormat fmt = aDate.getTime() % 1000L == 0L?secondsDateFormat:millisDateFormat;
        return fmt.format(aDate);
    }

    private Date parseDate(String aFormattedDate) {
        try {
            // If the millisecond pattern fails, the seconds pattern is tried. Only when both fail
            // is the ParseException turned into an IllegalArgumentException.
            return millisDateFormat.parse(aFormattedDate);
        } catch (ParseException e) {
            try {
                return secondsDateFormat.parse(aFormattedDate);
            } catch (ParseException e1) {
                throw new IllegalArgumentException(messages[1]);
            }
        }
    }

    private EntryType parseType(String aType) {
        // Known values return the shared constants themselves rather than new objects, so callers
        // can compare types with ==.
        if(EntryType.TYPE_FILE.getValue().equalsIgnoreCase(aType)) {
            return EntryType.TYPE_FILE;
        } else if(EntryType.TYPE_DIRECTORY.getValue().equalsIgnoreCase(aType)) {
            return EntryType.TYPE_DIRECTORY;
        } else if(EntryType.TYPE_SYMLINK_DIR.getValue().equalsIgnoreCase(aType)) {
            return EntryType.TYPE_SYMLINK_DIR;
        } else if(EntryType.TYPE_MOUNT_DIR.getValue().equalsIgnoreCase(aType)) {
            return EntryType.TYPE_MOUNT_DIR;
        } else {
            // Any other value must be key=value with a non-empty key. It is split at the first
            // '=', as in parseRecord.
            int p = aType.indexOf(61);
            Assert.greater(p, 0L, messages[1]);
            String key = aType.substring(0, p);
            String value = aType.substring(p + 1);
            return new EntryType(key, value);
        }
    }

    /**
     * Each set permission adds one letter, in the fixed order a, c, d, e, f, l, m, p, r, w. For
     * example, append, list and retrieve give "alr", and no flags give an empty string.
     */
    private String formatPermissions(Permissions aPerms) {
        StringBuffer sb = new StringBuffer();
        if(aPerms.isAppend()) {
            sb.append('a');
        }

        if(aPerms.isCreate()) {
            sb.append('c');
        }

        if(aPerms.isDelete()) {
            sb.append('d');
        }

        if(aPerms.isEnter()) {
            sb.append('e');
        }

        if(aPerms.isRename()) {
            sb.append('f');
        }

        if(aPerms.isList()) {
            sb.append('l');
        }

        if(aPerms.isMakeDir()) {
            sb.append('m');
        }

        if(aPerms.isPurge()) {
            sb.append('p');
        }

        if(aPerms.isRetrieve()) {
            sb.append('r');
        }

        if(aPerms.isStore()) {
            sb.append('w');
        }

        return sb.toString();
    }

    /**
     * Each known letter sets its flag, the order of letters does not matter, repeats are harmless
     * and unknown characters are ignored. For example, "rla" sets the same three flags that "alr"
     * does.
     */
    private Permissions parsePermissions(String aPerms) {
        Permissions perms = new Permissions();
        int length = aPerms.length();

        for(int i = 0; i < length; ++i) {
            char c = aPerms.charAt(i);
            if('a' == c) {
                perms.setAppend(true);
            } else if('c' == c) {
                perms.setCreate(true);
            } else if('d' == c) {
                perms.setDelete(true);
            } else if('e' == c) {
                perms.setEnter(true);
            } else if('f' == c) {
                perms.setRename(true);
            } else if('l' == c) {
                perms.setList(true);
            } else if('m' == c) {
                perms.setMakeDir(true);
            } else if('p' == c) {
                perms.setPurge(true);
            } else if('r' == c) {
                perms.setRetrieve(true);
            } else if('w' == c) {
                perms.setStore(true);
            }
        }

        return perms;
    }

    static {
        // All constants are assigned in this block, and messages is filled through a local array
        // of two entries before being published.
        String[] values = new String[2];
        permissionsKey = xorDecode(xorChars(""));
        firstDateKey = xorDecode(xorChars(""));
        ownerKey = xorDecode(xorChars(""));
        groupKey = xorDecode(xorChars(""));
        secondDateKey = xorDecode(xorChars(""));
        typeKey = xorDecode(xorChars(""));
        targetKey = xorDecode(xorChars(""));
        linkKey = xorDecode(xorChars(""));
        sizeKey = xorDecode(xorChars(""));
        values[0] = xorDecode(xorChars(""));
        values[1] = xorDecode(xorChars(""));
        messages = values;
        secondsDateFormat = new SimpleDateFormat(xorDecode(xorChars("")));
        millisDateFormat = new SimpleDateFormat(xorDecode(xorChars("")));
    }

    /**
     * Only a one-character string is changed, by XOR with 76. Strings of other lengths pass
     * through unchanged.
     */
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 76;
        }

        return chars;
    }

    // Undoes the XOR scrambling of the stored string constants.
    private static String xorDecode(char[] chars) {
        char[] buffer = chars;
        int length = chars.length;

        // Each character is XORed in place with a key that cycles by index modulo 5. For example,
        // index 6 gives 6 % 5 = 1 and key 93.
        for(int index = 0; length > index; ++index) {
            char[] target = buffer;
            int position = index;
            char current = buffer[index];
            int key;
            switch(index % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 76;
            }

            target[position] = (char)(current ^ key);
        }

        return new String(buffer).intern();
    }
}
