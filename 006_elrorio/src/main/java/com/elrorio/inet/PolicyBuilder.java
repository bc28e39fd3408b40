/*
 * Converts a FileInfoBuilder to and from a single text line of name=value pairs followed by a
 * space and a file name. format2 writes each non-null field in a fixed order, then the extras,
 * then the name. parse2 splits at the first space, splits the pair part on the same separator that
 * appendPair writes, and routes each pair by name, ignoring case; unknown names become extras.
 * Dates, cookies and permission flags have their own formatting and parsing helpers, which mirror
 * each other.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class PolicyBuilder {


    /**
     * Field order is length, date, last modified, cookie, name, flags, token, referer, owner, then
     * extras; null fields are left out entirely.
     */
    public String format2(FileInfoBuilder policy) {
        Assert.notNull(policy);
        StringBuffer buff = new StringBuffer();
        if (policy.getLength() != null) {
            appendPair(lengthKey, policy.getLength().toString(), buff);
        }
        if (policy.getDate() != null) {
            appendPair(dateKey, formatDate(policy.getDate()), buff);
        }
        if (policy.getLastModified() != null) {
            appendPair(lastModifiedKey, formatDate(policy.getLastModified()), buff);
        }
        if (policy.getCookie() != null) {
            TaggedString cookie = policy.getCookie();
            StringBuffer cookieBuff = new StringBuffer();
            // A cookie with an empty namespace is written as its local part alone; otherwise it is
            // written as namespace=local.
            if (cookie.getNamespace().length() > 0) {
                cookieBuff.append(cookie.getNamespace()).append(equalsChar);
            }
            cookieBuff.append(cookie.getLocalPart());
            appendPair(cookieKey, cookieBuff.toString(), buff);
        }
        if (policy.getName() != null) {
            appendPair(nameKey, policy.getName(), buff);
        }
        if (policy.getPermissions() != null) {
            FilePermissions permissions = policy.getPermissions();
            appendPair(flagsKey, formatFlags(permissions), buff);
        }
        if (policy.getToken() != null) {
            appendPair(tokenKey, policy.getToken(), buff);
        }
        if (policy.getReferer() != null) {
            appendPair(refererKey, policy.getReferer(), buff);
        }
        if (policy.getOwner() != null) {
            appendPair(ownerKey, policy.getOwner(), buff);
        }
        // Extras come last and entries with null values are skipped; getExtras must not return
        // null.
        appendMap(policy.getExtras(), buff);
        // parse2 splits at the first space, so the file name may contain spaces but no pair may.
        buff.append(spaceChar);
        buff.append(policy.getFileName());
        return buff.toString();
    }

    private void appendPair(String name, String value, StringBuffer buff) {
        // Each pair is followed by the separator that parse2 splits on.
        buff.append(name).append(equalsChar).append(value).append(emptyString);
    }

    private void appendMap(Map map, StringBuffer buff) {
        Set names = map.keySet();
        // Pairs appear in the key set's iteration order, which depends on the map type.
        for (Iterator i = names.iterator(); i.hasNext();) {
            String name = (String)i.next();
            String value = (String)map.get(name);
            if (value != null) {
                appendPair(name, value, buff);
            }
        }
    }

    public FileInfoBuilder parse2(String name) {
        Assert.isValidString(name);
        int index = name.indexOf(spaceChar);
        // A line with no space fails the assertion. For "k=v f.txt" the pair part is "k=v" and the
        // file name is "f.txt".
        Assert.greaterOrEqual(index, 0L, strings[1]);
        String fileKey = name.substring(0, index);
        String fileName = name.substring(index + 1);
        FileInfoBuilder policy = new FileInfoBuilder(fileName);
        String[] pairs = StringTools.split(fileKey, emptyString, false);
        for (int i = 0; i < pairs.length; i++) {
            String pair = pairs[i];
            index = pair.indexOf(equalsChar);
            // The name before '=' must be non-empty, so "=x" is rejected; an empty value such as
            // "k=" is accepted.
            Assert.greater(index, 0L, strings[0]);
            String pairName = pair.substring(0, index);
            // Splitting at the first '=' lets a value contain further '=' characters, which cookie
            // values with a namespace rely on.
            String pairValue = pair.substring(index + 1);
            if (lengthKey.equalsIgnoreCase(pairName)) {
                // A non-numeric value throws NumberFormatException from the Long constructor.
                Long length = new Long(pairValue);
                policy.setLength(length);
            } else if (dateKey.equalsIgnoreCase(pairName)) {
                Date date = parseDate(pairValue);
                policy.setDate(date);
            } else if (lastModifiedKey.equalsIgnoreCase(pairName)) {
                Date date = parseDate(pairValue);
                policy.setLastModified(date);
            } else if (cookieKey.equalsIgnoreCase(pairName)) {
                TaggedString cookie = parseCookie(pairValue);
                policy.setCookie(cookie);
            } else if (nameKey.equalsIgnoreCase(pairName)) {
                policy.setName(pairValue);
            } else if (flagsKey.equalsIgnoreCase(pairName)) {
                // Lowercasing makes the flag letters case-insensitive.
                String flags = pairValue.toLowerCase();
                FilePermissions permissions = parseFlags(flags);
                policy.setPermissions(permissions);
            } else if (tokenKey.equalsIgnoreCase(pairName)) {
                policy.setToken(pairValue);
            } else if (refererKey.equalsIgnoreCase(pairName)) {
                policy.setReferer(pairValue);
            } else if (ownerKey.equalsIgnoreCase(pairName)) {
                policy.setOwner(pairValue);
            } else {
                // Unrecognised names are kept as extras, so format2 writes them back out.
                policy.setExtra(pairName, pairValue);
            }
        }
        return policy;
    }

    private String formatDate(Date date) {
        // Picks the short pattern when the time is a whole second: 2000 ms gives the short form,
        // 1500 ms the long form.
        SimpleDateFormat formater = (date.getTime() % 1000L) == 0 ?
                new SimpleDateFormat(shortDateFormat) :
                new SimpleDateFormat(longDateFormat);
        return formater.format(date);
    }

    private Date parseDate(String date) {
        Date parsed;
        try {
            // Tries the long pattern first and falls back to the short one, matching both outputs
            // of formatDate; if both fail, an IllegalArgumentException is thrown.
            SimpleDateFormat formater = new SimpleDateFormat(longDateFormat);
            parsed = formater.parse(date);
        } catch (ParseException e) {
            try {
                SimpleDateFormat formater = new SimpleDateFormat(shortDateFormat);
                parsed = formater.parse(date);
            } catch (ParseException e2) {
                throw new IllegalArgumentException(strings[0]);
            }
        }
        return parsed;
    }

    private TaggedString parseCookie(String value) {
        // The four predefined cookies are matched on their local part, ignoring case, and returned
        // as the shared instances.
        if (TaggedString.PRIMARY.getLocalPart().equalsIgnoreCase(value)) {
            return TaggedString.PRIMARY;
        }
        if (TaggedString.SECONDARY.getLocalPart().equalsIgnoreCase(value)) {
            return TaggedString.SECONDARY;
        }
        if (TaggedString.TERTIARY.getLocalPart().equalsIgnoreCase(value)) {
            return TaggedString.TERTIARY;
        }
        if (TaggedString.QUATERNARY.getLocalPart().equalsIgnoreCase(value)) {
            return TaggedString.QUATERNARY;
        }
        // Any other value must be name=content: "ns=x" gives name "ns" and content "x", while a
        // value with no '=' or a leading '=' fails the assertion.
        int index = value.indexOf(equalsChar);
        Assert.greater(index, 0L, strings[0]);
        String name = value.substring(0, index);
        String content = value.substring(index + 1);
        return new TaggedString(name, content);
    }

    private String formatFlags(FilePermissions permissions) {
        // Letters are appended in the fixed order a c d e f l m p r w, so read plus write gives
        // "rw".
        StringBuffer buff = new StringBuffer();
        if (permissions.canAppend()) {
            buff.append(flagA);
        }
        if (permissions.canCreate()) {
            buff.append(flagC);
        }
        if (permissions.canDelete()) {
            buff.append(flagD);
        }
        if (permissions.canEnter()) {
            buff.append(flagE);
        }
        if (permissions.canRename()) {
            buff.append(flagF);
        }
        if (permissions.canList()) {
            buff.append(flagL);
        }
        if (permissions.canMakeDir()) {
            buff.append(flagM);
        }
        if (permissions.canPurge()) {
            buff.append(flagP);
        }
        if (permissions.canRead()) {
            buff.append(flagR);
        }
        if (permissions.canWrite()) {
            buff.append(flagW);
        }
        return buff.toString();
    }

    private FilePermissions parseFlags(String flags) {
        // Letters outside the known set are skipped, and a repeated letter only sets the same
        // permission again.
        FilePermissions permissions = new FilePermissions();
        int length = flags.length();
        for (int i = 0; i < length; i++) {
            char flag = flags.charAt(i);
            if (flagA == flag) {
                permissions.setAppend(true);
            } else if (flagC == flag) {
                permissions.setCreate(true);
            } else if (flagD == flag) {
                permissions.setDelete(true);
            } else if (flagE == flag) {
                permissions.setEnter(true);
            } else if (flagF == flag) {
                permissions.setRename(true);
            } else if (flagL == flag) {
                permissions.setList(true);
            } else if (flagM == flag) {
                permissions.setMakeDir(true);
            } else if (flagP == flag) {
                permissions.setPurge(true);
            } else if (flagR == flag) {
                permissions.setRead(true);
            } else if (flagW == flag) {
                permissions.setWrite(true);
            }
        }
        return permissions;
    }

    /**
     * These keys and patterns are computed when the class loads, through the helpers below.
     */
    private static final String lengthKey = xorDecode(toXorChars(""));
    private static final String dateKey = xorDecode(toXorChars(""));
    private static final String lastModifiedKey = xorDecode(toXorChars(""));
    private static final String cookieKey = xorDecode(toXorChars(""));
    private static final String nameKey = xorDecode(toXorChars(""));
    private static final String flagsKey = xorDecode(toXorChars(""));
    private static final String tokenKey = xorDecode(toXorChars(""));
    private static final String refererKey = xorDecode(toXorChars(""));
    private static final String ownerKey = xorDecode(toXorChars(""));
    private static final char flagA = 'a';
    private static final char flagC = 'c';
    private static final char flagD = 'd';
    private static final char flagE = 'e';
    private static final char flagF = 'f';
    private static final char flagL = 'l';
    private static final char flagM = 'm';
    private static final char flagP = 'p';
    private static final char flagR = 'r';
    private static final char flagW = 'w';
    private static final char spaceChar = '\u0020';
    private static final char equalsChar = '=';
    private static final String emptyString = "";
    private static final String shortDateFormat = xorDecode(toXorChars(""));
    private static final String longDateFormat = xorDecode(toXorChars(""));
    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    /**
     * Only a one-character input is masked here.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x41;
        }
        return chars;
    }

    /**
     * Each character is XORed with a key chosen by its index mod 5, so indices 0 and 5 share a
     * key; the result is interned.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
