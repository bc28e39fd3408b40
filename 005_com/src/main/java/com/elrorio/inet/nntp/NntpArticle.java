package com.elrorio.inet.nntp;

import com.elrorio.inet.mime.MimeException;

public class NntpArticle extends NntpArticleHeader {

    private static final String[] headerNames2;

    // Decodes the string table
    static {
        String[] decoded = new String[3];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '\u0007';
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, Math.min(pos + partLength, data.length())).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 122;
                        break;
                    case 1:
                        mask = 60;
                        break;
                    case 2:
                        mask = 124;
                        break;
                    case 3:
                        mask = 5;
                        break;
                    case 4:
                        mask = 19;
                        break;
                    case 5:
                        mask = 49;
                        break;
                    default:
                        mask = 36;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (124 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += partLength) >= dataLength) {
                break;
            }
            partLength = data.charAt(pos);
        }
        headerNames2 = decoded;
    }

    public NntpArticle() {
    }

    public NntpArticle(String from, String newsgroups, String subject) throws MimeException {
        this();
        this.setFrom(from);
        this.setNewsgroups(newsgroups);
        this.setSubject(subject);
    }

    public NntpArticle(byte[] data) throws MimeException {
        super(data);
    }

    @Override
    public void setFrom(String value) throws MimeException {
        this.addHeader(headerNames2[2], value);
    }

    public void setNewsgroups(String value) throws MimeException {
        this.addHeader(headerNames2[1], value);
    }

    @Override
    public void setSubject(String value) throws MimeException {
        this.addHeader(headerNames2[0], value);
    }

}
