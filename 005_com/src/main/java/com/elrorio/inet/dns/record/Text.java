/*
 * Holds the character strings of a DNS text record. decode reads strings from a DnsInputStream
 * into a vector until readString returns null, getTexts exposes them as an Enumeration, and
 * toString joins them after the record name using two separators built once in the static block.
 * When the shared DnsRecord.toggle flag is set, decoding keeps only the first string and toString
 * emits only the first one.
 */
package com.elrorio.inet.dns.record;

import com.elrorio.inet.dns.DnsInputStream;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The Text class represents a standard text record.
 */
public class Text extends DnsRecord {

    /**
     * Strings in the order read; Vector keeps insertion order, so getTexts and toString show them
     * as decoded.
     */
    private Vector texts = new Vector();
    /**
     * Slot 0 follows the record name in toString and slot 1 goes between texts.
     */
    private static final String[] strings;
    static {
        String[] strings0 = new String[2];
        String[] strings1 = strings0;
        int i0 = 0;
        String s = "";
        int i1 = -1;
        // Each pass turns one source string into one slot: i1 starts at -1, so the default branch
        // fills slot 0 and moves on to slot 1, and case 0 fills slot 1 and ends the loop.
        while (true) {
            String s2 = s;
            char[] chars = s2.toCharArray();
            int i = 0;

            int length = chars.length;
            while ((length = length) > i) {
                char[] chars1 = chars;
                int i2 = i;
                char c = chars1[i2];

                // get the xor key for this loop
                int key;
                // The key cycles with position modulo 5, so characters 0 and 5 share the same key.
                switch (i % 5) {
                    case 0:
                        key = 69;
                        break;
                    case 1:
                        key = 74;
                        break;
                    case 2:
                        key = 42;
                        break;
                    case 3:
                        key = 74;
                        break;
                    default:
                        key = 79;
                }

                // store the decrypted char
                chars1[i2] = (char) (c ^ key);
                i++;
            }
            // intern returns the pooled instance of the result.
            String s3 = (new String(chars)).intern();
            switch (i1) {
                case 0:
                    strings1[i0] = s3;
                    break;
                default:
                    strings1[i0] = s3;
                    strings1 = strings0;
                    i0 = 1;
                    s = "";
                    i1 = 0;
                    continue;
            }
            break;
        }
        strings = strings0;
    }

    /**
     * Decodes a text record from an input stream.
     *
     * @param in The input stream.
     */
    @Override
    protected void decode (DnsInputStream in) throws IOException {
        boolean toggle = DnsRecord.toggle;
        String s;

        // The loop ends when readString returns null, or after the first string when toggle is
        // set.
        while ((s = in.readString()) != null) {

            texts.addElement(s);

            if (toggle) break;
        }
    }

    public Enumeration getTexts() {
        return texts.elements();
    }

    @Override
    public String toString() {

        boolean toggle = DnsRecord.toggle;

        StringBuffer buff = new StringBuffer();

        // The separator goes before every text but the first, so texts a, b, c give a, separator,
        // b, separator, c.
        for(int x = 0; x < texts.size(); x++) {
            if(x > 0) buff.append(strings[1]);
            buff.append(texts.elementAt(x));
            if(toggle) break;
        }

        return getRecordName() + strings[0] + buff.toString();
    }
}
