/*
 * Resolves a name to a filename through a round trip on a session. setName must be called first.
 * resolve clears any earlier result, sends a PathMessage built from the name, and accepts the
 * reply only if its class is exactly the name-list class and it holds at least one entry. In that
 * case the first entry's filename is stored. A reply of the error class is mapped through
 * ErrorMapper, and any other reply is wrapped with its request in a MessagePair. The protected
 * steps let a subclass change the request, the check or what is stored.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.ErrorBase;
import com.elrorio.inet.session.ErrorMapper;
import com.elrorio.inet.session.Message;
import com.elrorio.inet.session.MessagePair;
import com.elrorio.inet.session.Session;
import com.elrorio.util.Assert;

public class NameLookupRequest implements NameResolver {
    protected String name;
    protected String resolvedName;
    /**
     * Both reply classes are loaded by name on first use and then reused from these fields.
     */
    static Class namesResultClass;
    static Class errorResultClass;
    private static final String[] strings;
    static {
        String string = "";
        String string2 = "";
        String string3 = "";
        strings = new String[]{NameLookupRequest.xorDecode(NameLookupRequest.toXorChars(string)),
                               NameLookupRequest.xorDecode(NameLookupRequest.toXorChars(string2)),
                               NameLookupRequest.xorDecode(NameLookupRequest.toXorChars(string3))};
    }

    public String getName() {
        return name;
    }

    public void setName(String str) {
        Assert.isValidString(str);
        name = str;
    }

    public String getResolvedName() {
        return resolvedName;
    }

    /**
     * hasName is false only until a setName call succeeds.
     */
    public boolean hasName() {
        return name != null;
    }

    public void resolve(Session session) throws ErrorBase {
        Assert.isValidState(hasName(), strings[0]);

        // Cleared first, so a failed resolve leaves getResolvedName at null rather than at an
        // earlier result.
        resolvedName = null;
        Message request = createRequest();
        Message result = session.execute(request);
        if (!isValidResponse(result)) {
            throw createError(request, result);
        }
        storeResolvedName(result);
    }

    protected Message createRequest() {
        return new PathMessage(name);
    }

    protected boolean isValidResponse(Message result) {
        Class msgType2 = (namesResultClass == null) ? (namesResultClass = loadClass(strings[1])) : namesResultClass;
        boolean isNameList = result.getClass().equals(msgType2);

        // An empty name list counts as invalid, because storeResolvedName reads element 0.
        return (isNameList) && (((NameList) result).getNames().length > 0);
    }

    protected void storeResolvedName(Message result) {
        // Relies on isValidResponse having passed; otherwise the cast or the index 0 would fail.
        resolvedName = (((NameList) result).getNames()[0]).getFilename();
    }

    protected ErrorBase createError(Message request, Message result) {
        // The class test is an exact equals, so a subclass of the error reply falls through to
        // MessagePair.
        if (result.getClass().equals((errorResultClass == null) ? (errorResultClass = loadClass(strings[2])) : errorResultClass)) {
            return ErrorMapper.fromResponse((ReplyCode) result, name);
        }
        return new MessagePair(request, result);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class becomes an unchecked NoClassDefFoundError, with the
            // ClassNotFoundException kept as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0]^18);
        }
        return chars;
    }
    private static String xorDecode(char[] chars) {
        int i = 0;
        int j = chars.length; for (char[] cArr = chars; j > i; i++) {
            cArr[i] = (char) (cArr[i]^ ".A$\u0016\u0012".charAt(i%5));
        }
        return new String(chars).intern();
    }
}
