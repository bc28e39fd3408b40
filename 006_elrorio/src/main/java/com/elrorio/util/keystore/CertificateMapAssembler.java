package com.elrorio.util.keystore;

import com.elrorio.util.IOTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Date;

public class CertificateMapAssembler {
    public static void write(CertificateMap map, OutputStream stream) throws IOException {
        int flowState = KeyPairRecord.flowState;
        try {
            String[] aliases;
            int alias_idx;
            String alias;

            aliases = map.getAliases();

            Uint32.writeValue((long) aliases.length, stream);

            for (alias_idx = 0; aliases.length > alias_idx; ++alias_idx) {
                alias = aliases[alias_idx];

                Data.writeValue(alias, strings[0], stream);
                Data.writeValue(map.get(alias).getCertificate().getEncoded(), stream);
                if (flowState != 0) {
                    break;
                }
            }

            DateAssembler.write(map, stream);
        } catch (Throwable throwable) {
            throw new IOException(throwable.getMessage());
        } finally {
            IOTools.close(stream);
        }
    }

    public static CertificateMap read(InputStream stream) throws IOException {
        int flowState = KeyPairRecord.flowState;
        try {
            int n;
            int i;
            String s;
            byte[] value;
            Certificate c;
            CertificateFactory inst;
            n = (int) Uint32.readValue(stream);
            CertificateMap map = new CertificateMap();
            CertificateRecord[] records = new CertificateRecord[n];
            inst = CertificateFactory.getInstance(CertificateMapAssembler.strings[1]);

            for (i = 0; i < n; ++i) {
                s = Data.readValue(stream, CertificateMapAssembler.strings[0]);
                value = Data.readValue(stream);
                c = inst.generateCertificate(new ByteArrayInputStream(value));

                records[i] = new CertificateRecord(c);
                map.set(s, records[i]);
                if (flowState != 0) {
                    break;
                }
            }

            CertificateMapAssembler.DateAssembler.read(records, stream);

            return map;
        } catch (Throwable throwable) {
            throw new IOException(throwable.getMessage());
        } finally {
            IOTools.close(stream);
        }
    }

    private CertificateMapAssembler() {
    }

    private static char[] prepare(String s) {
        final char[] toCharArray = s.toCharArray();
        if (toCharArray.length == 1) {
            final int n = 0;
            toCharArray[n] ^= ':';
        }
        return toCharArray;
    }

    private static String decode(char[] value) {
        for (int i = 0, length = value.length; length > i; ++i) {
            value[i] ^= (char)(int)((i % 5 != 0) ? ((i % 5 != 1) ? ((i % 5 != 2) ? ((i % 5 != 3) ? ':' : '{') : '\013') : '\u0005') : 'e');
        }
        return new String(value).intern();
    }

    private static final String[] strings = {decode(prepare("")), decode(prepare(""))};

    public static class DateAssembler {
        public static void write(CertificateMap map, OutputStream stream) throws IOException {
            int flowState = KeyPairRecord.flowState;
            String[] aliases;
            int alias_idx;

            aliases = map.getAliases();
            for (alias_idx = 0; alias_idx < aliases.length; ++alias_idx) {
                Int64.writeValue(map.get(aliases[alias_idx]).getCreationDate().getTime(), stream);
                if (flowState != 0) {
                    break;
                }
            }
        }

        public static void read(CertificateRecord[] certs, InputStream stream) throws IOException {
            int flowState = KeyPairRecord.flowState;
            int c;
            long date;

            if (stream.available() == 0) /* no creation dates stored */
                return;
            for (c = 0; c < certs.length; ++c) {
                date = Int64.readValue(stream);
                certs[c].setCreationDate(new Date(date));
                if (flowState != 0) {
                    break;
                }
            }
        }

        private DateAssembler() {
        }
    }
}
