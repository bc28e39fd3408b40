package com.elrorio.util.keystore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Writes and reads the creation dates of the records of a
 * <code>KeyPairMap</code> to and from data streams.
 */
public class KeyPairMapAssembler$DateAssembler {
    public static void write(KeyPairMap map, OutputStream out) throws IOException {
        int guard = KeyPairRecord.loopGuard;
        String[] aliases = map.getAliases();
        for (int i = 0; i < aliases.length; i++) {
            KeyPairRecord record = map.get(aliases[i]);
            long date = record.getCreationDate().getTime();
            Int64.writeValue(date, out);
            if (guard != 0) {
                break;
            }
        }
    }

    public static void read(KeyPairRecord[] records, InputStream in) throws IOException {
        int guard = KeyPairRecord.loopGuard;
        // data without dates keeps the records' default creation dates
        if (in.available() == 0) {
            return;
        }
        for (int i = 0; i < records.length; i++) {
            long date = Int64.readValue(in);
            records[i].setCreationDate(new Date(date));
            if (guard != 0) {
                break;
            }
        }
    }

    private KeyPairMapAssembler$DateAssembler() {
    }
}
