package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CertificateMap {
    public CertificateMap() {
        this.entries = new HashMap();
    }

    public synchronized String[] getAliases() {
        final Collection collection = this.entries.keySet();
        return (String[])(Object)collection.toArray(new String[collection.size()]);
    }

    public synchronized boolean contains(final String s) {
        return this.entries.containsKey(s);
    }

    public synchronized CertificateRecord get(final String s) {
        Assert.isTrue(this.contains(s), CertificateMap.strings[1]);
        return (CertificateRecord) this.entries.get(s);
    }

    public synchronized void set(final String s, final CertificateRecord certificateRecord) {
        Assert.notNull(s);
        Assert.notNull(certificateRecord);
        Assert.isFalse(this.contains(s), CertificateMap.strings[0]);
        this.entries.put(s, certificateRecord);
    }

    public synchronized void remove(final String s) {
        this.entries.remove(s);
    }

    public synchronized void clear() {
        this.entries.clear();
    }

    private static char[] prepare(String s) {
        final char[] toCharArray = s.toCharArray();
        if (toCharArray.length == 1) {
            final int n = 0;
            toCharArray[n] ^= '\b';
        }
        return toCharArray;
    }

    private static String decode(char[] value) {
        for (int i = 0, length = value.length; length > i; ++i) {
            value[i] ^= (char)(int)((i % 5 != 0) ? ((i % 5 != 1) ? ((i % 5 != 2) ? ((i % 5 != 3) ? 8 : 65) : '=') : '\u0018') : '\u000f');
        }
        return new String(value).intern();
    }

    private final Map entries;
    private static final String[] strings = {decode(prepare("")), decode(prepare(""))};
}
