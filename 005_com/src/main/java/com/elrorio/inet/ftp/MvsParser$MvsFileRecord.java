package com.elrorio.inet.ftp;

public class MvsParser$MvsFileRecord {
    public final String line;
    public final String volume;
    public final String unit;
    public final String referred;
    public final String ext;
    public final String used;
    public final String recfm;
    public final String lrecl;
    public final String blksize;
    public final String dsorg;
    public final String dsname;

    public MvsParser$MvsFileRecord(String line,
                                   String volume,
                                   String unit,
                                   String referred,
                                   String ext,
                                   String used,
                                   String recfm,
                                   String lrecl,
                                   String blksize,
                                   String dsorg,
                                   String dsname) {
        this.line = line;
        this.volume = volume;
        this.unit = unit;
        this.referred = referred;
        this.ext = ext;
        this.used = used;
        this.recfm = recfm;
        this.lrecl = lrecl;
        this.blksize = blksize;
        this.dsorg = dsorg;
        this.dsname = dsname;
    }

    public FtpFile asFile() {
        long size = parseBlockSize();
        return new FtpFile(dsname,
            size,
            "", "", "", "", "",
            false, false, "",
            0, line);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(labels[1]).append(volume).append('\'').append(labels[5]).append(unit).append('\'')
              .append(labels[9]).append(referred).append('\'').append(labels[3]).append(ext).append('\'').append(labels[0])
              .append(used).append('\'').append(labels[4]).append(recfm).append('\'').append(labels[8]).append(lrecl)
              .append('\'').append(labels[6]).append(blksize).append('\'').append(labels[2]).append(dsorg)
              .append('\'').append(labels[7]).append(dsname).append('\'').append('}');
        return builder.toString();
    }

    private long parseBlockSize() {
        try {
            return Long.parseLong(blksize);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static final String[] labels;

    // Decodes the class's string constants.
    static {
        String[] decoded = new String[10];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\b';
        int position = -1;
        outer:
        while (true) {
            int key = 52;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 45;
                            break;
                        case 1:
                            mask = 60;
                            break;
                        case 2:
                            mask = 8;
                            break;
                        case 3:
                            mask = 84;
                            break;
                        case 4:
                            mask = 51;
                            break;
                        case 5:
                            mask = 99;
                            break;
                        default:
                            mask = 18;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (mode) {
                    case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        labels = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            continue outer;
                        }
                        encoded = "";
                        encodedLength = encoded.length();
                        chunkLength = '\t';
                        position = -1;
                        break;
                }
                key = 107;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                mode = 0;
            }
        }
    }
}
